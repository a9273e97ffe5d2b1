/*
 * Holds static on/off switches for ads, analytics, push, navigation, online play, SD backup and
 * each payment provider, filled from the application's properties table by one call. Before
 * determineSettingsFromPropertiesFile runs, every flag reads false, the Java default for a static
 * boolean, even where its listed default is true. Calling it again rereads the table and
 * overwrites every flag.
 */
package com.nordanix.android;

/**
 * The build's feature flags. Each flag has a key in the properties file (raw/properties, read
 * into GluApplication.instance.m_nativeProperties); determineSettingsFromPropertiesFile sets it
 * from "true"/"false" there, and a missing key gives the flag's default.
 */
public class Settings
{
	public static boolean ADS_ENABLED;
	public static boolean ADSENSE;
	public static boolean ADMARVEL;
	public static boolean ADMOB;
	public static boolean TAPJOY_ENABLED;
	public static boolean FLURRY_DISABLED;
	public static boolean PUSH_ENABLED;
	public static boolean GLOBALNAV_DISABLED;
	public static boolean ONLINE_PLAY_DISABLED;
	public static boolean NO_SD_BACKUP;

	public static boolean MARKET_ENABLED;
	public static boolean PAYPAL_ENABLED;
	public static boolean BOKU_ENABLED;
	public static boolean BANGO_ENABLED;
	public static boolean VODAFONE_IAP_ENABLED;
	public static boolean VERIZON_IAP_ENABLED;

	public static void determineSettingsFromPropertiesFile()
	{
		// When GluApplication.instance or its property table is null, props is null and each
		// getFlag below returns its default. Only the log line tells the two cases apart.
		final CaseInsensitiveHash<String, String> props = GluApplication.instance == null ? null : GluApplication.instance.m_nativeProperties;
		if (props == null)
			Debug.logSafe("Settings: no properties, using the defaults.");

		// Only ads, AdMarvel, Tapjoy and push default to on; every other flag defaults to off.
		ADS_ENABLED = getFlag(props, "Glu-Ads-Enabled", true);
		ADSENSE = getFlag(props, "Glu-AdSense", false);
		ADMARVEL = getFlag(props, "Glu-AdMarvel", true);
		ADMOB = getFlag(props, "Glu-AdMob", false);
		TAPJOY_ENABLED = getFlag(props, "Glu-Tapjoy-Enabled", true);
		FLURRY_DISABLED = getFlag(props, "Glu-Flurry-Disabled", false);
		PUSH_ENABLED = getFlag(props, "Glu-Push-Enabled", true);
		GLOBALNAV_DISABLED = getFlag(props, "Glu-GlobalNav-Disabled", false);
		ONLINE_PLAY_DISABLED = getFlag(props, "Glu-Online-Play-Disabled", false);
		NO_SD_BACKUP = getFlag(props, "Glu-No-SD-Backup", false);

		MARKET_ENABLED = getFlag(props, "Glu-Market-Enabled", false);
		PAYPAL_ENABLED = getFlag(props, "Glu-PayPal-Enabled", false);
		BOKU_ENABLED = getFlag(props, "Glu-Boku-Enabled", false);
		BANGO_ENABLED = getFlag(props, "Glu-Bango-Enabled", false);
		VODAFONE_IAP_ENABLED = getFlag(props, "Glu-Vodafone-IAP-Enabled", false);
		VERIZON_IAP_ENABLED = getFlag(props, "Glu-Verizon-IAP-Enabled", false);

		Debug.logSafe("Settings: ads=" + ADS_ENABLED + " adsense=" + ADSENSE + " admarvel=" + ADMARVEL + " admob=" + ADMOB + " tapjoy=" + TAPJOY_ENABLED
				+ " push=" + PUSH_ENABLED + " globalnav disabled=" + GLOBALNAV_DISABLED + " no sd backup=" + NO_SD_BACKUP);
	}

	private static boolean getFlag(CaseInsensitiveHash<String, String> props, String key, boolean defaultValue)
	{
		final String value = props == null ? null : props.get(key);
		// Any value other than "true" in some letter case gives false, not the default. For
		// example, "TRUE" gives true, while "yes" or "1" gives false.
		return value == null ? defaultValue : value.equalsIgnoreCase("true");
	}
}
