/*
 * Stand-in for the AdMarvel SDK's ad view (com.admarvel.android.ads.AdMarvelView), which cannot be had.
 * While the SDK is initialized, requestNewAd fills the view with a plain placeholder text ad for the site
 * in the colours set on it and tells the listener on the main thread; without an initialized SDK, a
 * publisher or a site it reports the failure instead. Showing and hiding the view is the app's.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelView extends TextView
{
	public interface AdMarvelViewListener
	{
		void onClickAd(AdMarvelView view, String clickUrl);
		void onFailedToReceiveAd(AdMarvelView view, int errorCode, Utils.ErrorReason errorReason);
		void onClose();
		void onExpand();
		void onReceiveAd(AdMarvelView view);
		void onRequestAd(AdMarvelView view);
	}

	private static Map<SDKAdNetwork, String> sm_publisherIds = null;
	private static int sm_adsServed = 0;

	private AdMarvelViewListener m_listener = null;
	private int m_textBackgroundColor = 0xFFFFFFFF;
	private int m_borderColor = 0xFF000000;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void initialize(Context context, Map<SDKAdNetwork, String> publisherIds, Map<String, String> options)
	{
		sm_publisherIds = publisherIds;
	}

	public static void uninitialize(Context context, Map<SDKAdNetwork, String> publisherIds)
	{
		sm_publisherIds = null;
	}

	public AdMarvelView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setListener(AdMarvelViewListener listener) { m_listener = listener; }
	// The SDK takes colours as RGB; the view paints them opaque.
	public void setAdMarvelBackgroundColor(int rgb) { }
	public void setTextBackgroundColor(int rgb) { m_textBackgroundColor = 0xFF000000 | rgb; }
	public void setTextBorderColor(int rgb) { m_borderColor = 0xFF000000 | rgb; }
	public void setTextFontColor(int rgb) { setTextColor(0xFF000000 | rgb); }

	public void requestNewAd(final Map<String, String> targetParams, final String publisherId, final String siteId)
	{
		if (m_listener != null)
			m_listener.onRequestAd(this);
		m_handler.post(new Runnable()
		{
			public void run()
			{
				if (sm_publisherIds == null)
				{
					if (m_listener != null)
						m_listener.onFailedToReceiveAd(AdMarvelView.this, 1, Utils.ErrorReason.SDK_NOT_INITIALIZED);
					return;
				}
				if (publisherId == null || siteId == null)
				{
					if (m_listener != null)
						m_listener.onFailedToReceiveAd(AdMarvelView.this, 2, Utils.ErrorReason.SITE_ID_OR_PARTNER_ID_NOT_PRESENT);
					return;
				}
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(m_textBackgroundColor);
				shape.setStroke(2, m_borderColor);
				String keywords = targetParams == null ? null : targetParams.get("KEYWORDS");
				setText("AdMarvel ad " + (++sm_adsServed) + " for site " + siteId + (keywords == null ? "" : ": " + keywords));
				setBackground(shape);
				if (m_listener != null)
					m_listener.onReceiveAd(AdMarvelView.this);
			}
		});
	}
}
