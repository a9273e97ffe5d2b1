/*
 * Stand-in for the Tapjoy SDK's featured app record (com.tapjoy.TapjoyFeaturedAppObject), which cannot be
 * had: the fields TapjoyConnect fills for the app it features.
 */
package com.tapjoy;

public class TapjoyFeaturedAppObject
{
	public String cost;
	public String storeID;
	public String name;
	public String description;
	public int amount;
	public String iconURL;
	public String redirectURL;
	public int maxTimesToDisplayThisApp;
	public String fullScreenAdURL;
}
