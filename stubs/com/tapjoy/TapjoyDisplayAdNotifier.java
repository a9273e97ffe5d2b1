/*
 * Stand-in for the Tapjoy SDK's display ad callback (com.tapjoy.TapjoyDisplayAdNotifier), which cannot
 * be had.
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier
{
	void getDisplayAdResponse(View adView);
	void getDisplayAdResponseFailed(String error);
}
