/*
 * Stand-in for the AdSense for Mobile Apps SDK's ad view (com.google.ads.GoogleAdView), which cannot be
 * had: showAds fills the view with a plain placeholder text ad in the spec's colours, its format and one
 * of its keywords, counting the ads it has shown.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class GoogleAdView extends TextView
{
	private int m_adsShown = 0;

	public GoogleAdView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	/** Requests and shows a new ad for the spec; a null spec is refused as the SDK would. */
	public void showAds(AdSenseSpec spec)
	{
		if (spec == null)
			throw new NullPointerException("AdSenseSpec is null");
		m_adsShown++;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#" + spec.colorBackground));
		shape.setStroke(2, Color.parseColor("#" + spec.colorBorder));
		setBackground(shape);
		setTextColor(Color.parseColor("#" + spec.colorText));
		setText("Ad " + m_adsShown + " (" + spec.adFormat + "): " + spec.keywords);
	}
}
