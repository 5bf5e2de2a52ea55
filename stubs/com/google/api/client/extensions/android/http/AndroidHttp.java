package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

/**
 * Stand-in for AndroidHttp of the Google HTTP client library for Android: it hands out the
 * transport the Drive stand-in is built with (see HttpTransport).
 */
public class AndroidHttp {
	public static HttpTransport newCompatibleTransport() {
		return new HttpTransport();
	}
}
