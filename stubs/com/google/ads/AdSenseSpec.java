/*
 * Stand-in for the AdSense for Mobile Apps SDK's ad request description (com.google.ads.AdSenseSpec),
 * which cannot be had: it keeps what the app sets so GoogleAdView can show a placeholder ad built from it.
 */
package com.google.ads;

public class AdSenseSpec
{
	public enum AdFormat
	{
		FORMAT_320x50, FORMAT_300x250
	}

	final String clientId;
	String companyName;
	String appName;
	AdFormat adFormat;
	String channel;
	String keywords;
	boolean adTestEnabled;
	String colorBorder = "000000";
	String colorBackground = "ffffff";
	String colorLink = "0000ff";
	String colorText = "000000";
	String colorUrl = "008000";

	public AdSenseSpec(String clientId)
	{
		this.clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) { this.companyName = companyName; return this; }
	public AdSenseSpec setAppName(String appName) { this.appName = appName; return this; }
	public AdSenseSpec setAdFormat(AdFormat adFormat) { this.adFormat = adFormat; return this; }
	public AdSenseSpec setChannel(String channel) { this.channel = channel; return this; }
	public AdSenseSpec setKeywords(String keywords) { this.keywords = keywords; return this; }
	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) { this.adTestEnabled = adTestEnabled; return this; }
	public AdSenseSpec setColorBorder(String color) { colorBorder = color; return this; }
	public AdSenseSpec setColorBackground(String color) { colorBackground = color; return this; }
	public AdSenseSpec setColorLink(String color) { colorLink = color; return this; }
	public AdSenseSpec setColorText(String color) { colorText = color; return this; }
	public AdSenseSpec setColorUrl(String color) { colorUrl = color; return this; }
}
