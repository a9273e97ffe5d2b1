package com.nordanix.android;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.nordanix.android.ckcn.R;

/**
 * PayPal payments. The PayPal service is not rebuilt: purchases run as in GluGoogleIAP and end
 * unpaid. The engine places the PayPal button, which IAP.IAPView draws as its button subview; a
 * touch on it goes through to the engine.
 */
public class GluPaypal extends GluGoogleIAP
{
	public static GluPaypal instance = null;

	public GluPaypal()
	{
		super(null);
		m_variant = IAP.IAP_PROVIDER_PAYPAL;
		m_serviceName = "PayPal";
		instance = this;
	}

	/**
	 * The PayPal checkout activity is not rebuilt, so no result for PAYPAL_ACTIVITY_REQUEST ever
	 * arrives here.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
	}

	public void setButtonVisible(int visible)
	{
		IAP.getIAPView().setSubviewVisible(IAP.IAP_SUBVIEW_PAYPAL_BUTTON, visible != 0);
	}

	/**
	 * xy packs the button's centre as GluUtil.xyToX / xyToY read it.
	 */
	public void setButtonCenterXY(int xy)
	{
		Drawable button = GluUtil.getDrawable(R.drawable.paypal_up);
		int x = GluUtil.xyToX(xy) - button.getIntrinsicWidth() / 2;
		int y = GluUtil.xyToY(xy) - button.getIntrinsicHeight() / 2;
		IAP.getIAPView().setSubviewBounds(IAP.IAP_SUBVIEW_PAYPAL_BUTTON, x, y, x + button.getIntrinsicWidth(), y + button.getIntrinsicHeight());
	}

	/**
	 * Draws the button at the origin of its subview.
	 */
	public void drawButton(Canvas canvas)
	{
		GluUtil.drawImage(canvas, GluUtil.getDrawable(R.drawable.paypal_up), 0, 0);
	}
}
