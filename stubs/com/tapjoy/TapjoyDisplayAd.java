/*
 * Stand-in for the Tapjoy SDK's display ad holder (com.tapjoy.TapjoyDisplayAd), which cannot be had: the
 * image and click address of the last display ad TapjoyConnect made.
 */
package com.tapjoy;

import android.graphics.Bitmap;

public class TapjoyDisplayAd
{
	public static Bitmap bitmapImage = null;
	public static String adClickURL = null;
}
