/*
 * Stand-in for the Tapjoy SDK's featured app callback (com.tapjoy.TapjoyFeaturedAppNotifier), which
 * cannot be had.
 */
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier
{
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);
	void getFeaturedAppResponseFailed(String error);
}
