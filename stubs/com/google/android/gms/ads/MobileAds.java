package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads start-up call, which is a service not rebuilt here. It does
 * nothing.
 */
public class MobileAds {
	public static void initialize(Context context) {
	}
}
