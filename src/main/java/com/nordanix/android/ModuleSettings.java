package com.nordanix.android;

import java.util.Hashtable;

/**
 * The game's per-module tables: the IAP products with the providers that sell them, the ad
 * keywords, site ids and network usage, and the Tapjoy colours.
 */
public class ModuleSettings
{
	/**
	 * Every product the game sells, keyed by its id, with the IAP.IAP_MASK_* bits of the providers
	 * that may sell it.
	 */
	public static final Hashtable<String, Long> IAP_PROVIDER_MASKS = new Hashtable<String, Long>();
	static
	{
		final String[] products = { "SOFT_CASH_01", "SOFT_CASH_02", "SOFT_CASH_03", "SOFT_CASH_04", "SOFT_CASH_05", "HARD_SILVER_CARD", "HARD_STANDARD_CARD",
				"HARD_CLASSIC_CARD2", "HARD_PREMIUM_CARD", "HARD_GOLD_CARD", "HARD_PLATINUM_CARD" };
		for (int i = 0; i < products.length; ++i)
			IAP_PROVIDER_MASKS.put("com.nordanix.bounty." + products[i], Long.valueOf(IAP.IAP_MASK_ALL));
	}

	/**
	 * Comma-separated keyword groups; a '+' inside a keyword stands for a space.
	 */
	public static final String[] ADVERTISING_GAME_SPECIFIC_KEYWORDS = { "games,mobile+games,action+games", "bounty,bounty+hunter,western" };

	public static final String ADMARVEL_BANNER_SITE_ID = "YOUR_ADMARVEL_BANNER_SITE_ID";
	public static final String ADMARVEL_BANNER_SITE_ID_TABLETS = "YOUR_ADMARVEL_BANNER_SITE_ID_TABLETS";
	public static final String ADMARVEL_FULLSCREEN_SITE_ID = "YOUR_ADMARVEL_FULLSCREEN_SITE_ID";
	public static final String ADMARVEL_FULLSCREEN_SITE_ID_TABLETS = "YOUR_ADMARVEL_FULLSCREEN_SITE_ID_TABLETS";
	public static final String ADMARVEL_ANALYTICS_ID = "YOUR_ADMARVEL_ANALYTICS_ID";

	/**
	 * Each network's share of the in-game ad time and whether it is preferred, keyed by
	 * GluAds.AD_NETWORK_*.
	 */
	public static final Hashtable<Integer, GluAds.Spec> DEFAULT_AD_PROVIDER_USAGE_SPEC = new Hashtable<Integer, GluAds.Spec>();
	static
	{
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADMARVEL), new GluAds.Spec(40, true));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADSENSE), new GluAds.Spec(20, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADMOB), new GluAds.Spec(20, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_TAPJOY_BANNER), new GluAds.Spec(20, false));
	}

	/**
	 * The Tapjoy item background: the outer gradient as colour pairs, the inner one as start and
	 * end colour.
	 */
	public static final int[] TJ_OUTER_GRADIENT = { 0xff2d6da3, 0xff12395c };
	public static final int[] TJ_INNER_GRADIENT = { 0xfff2c12e, 0xffc7870f };
}
