/*
 * Stand-in for the AdMarvel SDK's helper class (com.admarvel.android.ads.Utils), which cannot be had:
 * only the reasons a stand-in AdMarvelView gives when it cannot fill a request.
 */
package com.admarvel.android.ads;

public class Utils
{
	public enum ErrorReason
	{
		SITE_ID_OR_PARTNER_ID_NOT_PRESENT, SDK_NOT_INITIALIZED
	}
}
