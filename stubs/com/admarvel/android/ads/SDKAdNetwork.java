/*
 * Stand-in for the AdMarvel SDK's list of mediated ad networks (com.admarvel.android.ads.SDKAdNetwork),
 * which cannot be had: the networks the app names.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork
{
	MILLENNIAL, ADMOB, GREYSTRIPE
}
