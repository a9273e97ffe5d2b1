/*
 * Stand-in for the AdMarvel SDK's analytics session (com.admarvel.android.ads.AdMarvelAnalytics), which
 * cannot be had: it keeps the key of the open session, null while none is open.
 */
package com.admarvel.android.ads;

import android.content.Context;

public class AdMarvelAnalytics
{
	public static String sessionKey = null;

	public static void onStartSession(Context context, String key)
	{
		sessionKey = key;
	}

	public static void onEndSession(Context context)
	{
		sessionKey = null;
	}
}
