package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the sign-in options of Google Sign-In (play-services-auth), a service not rebuilt
 * here. It records whether the e-mail address and which scopes are asked for; only the members the
 * app calls exist.
 */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, new LinkedHashSet<Scope>());

	final boolean email;
	final Set<Scope> scopes;

	private GoogleSignInOptions(boolean email, Set<Scope> scopes) {
		this.email = email;
		this.scopes = scopes;
	}

	public static final class Builder {
		private boolean email;
		private final Set<Scope> scopes;

		public Builder(GoogleSignInOptions options) {
			email = options.email;
			scopes = new LinkedHashSet<Scope>(options.scopes);
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			this.scopes.add(scope);
			this.scopes.addAll(Arrays.asList(scopes));
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(email, scopes);
		}
	}
}
