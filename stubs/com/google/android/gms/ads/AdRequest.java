package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which is a service not rebuilt here. It carries
 * nothing.
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
