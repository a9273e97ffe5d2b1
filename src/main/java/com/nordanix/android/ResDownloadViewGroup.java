package com.nordanix.android;

import android.view.View;
import android.view.ViewGroup;

/**
 * The content view while the resource file is downloaded: the download menu across the screen
 * and, where the ad network has one, the download view ad centred at the bottom.
 */
public class ResDownloadViewGroup extends ViewGroup
{
	public static ResDownloadViewGroup instance = null;

	public ResFileDownloadView m_downloadView = null;
	public View m_adView = null;

	/** How often the menu's ad is ticked while the menu is up, in milliseconds. */
	private static final int AD_TICK_MS = 1000;

	private final Runnable m_adTick = new Runnable()
	{
		public void run()
		{
			GluAds.tick(AD_TICK_MS);
			postDelayed(this, AD_TICK_MS);
		}
	};

	public ResDownloadViewGroup(GameLet context)
	{
		super(context);
		instance = this;
		setId(GluUtil.GLU_VIEW_ID_RDVG);
		GluUtil.doStandardViewGroupConfiguration(this);
	}

	public void init()
	{
		m_downloadView = new ResFileDownloadView(getContext());
		m_downloadView.setId(GluUtil.GLU_VIEW_ID_RES_DOWNLOAD_VIEW);
		addView(m_downloadView);

		if (GluAds.isResAdViewSupported())
		{
			GluAds.createResViewAds();
			m_adView = GluAds.getResDLAdView();
			addView(m_adView);
		}

		m_downloadView.init();
	}

	/** The menu's ad shows, and ticks, while the menu is up. */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (m_adView != null)
		{
			GluAds.setAdState(GluAds.AD_STATE_SHOW_FULLSCREEN);
			postDelayed(m_adTick, AD_TICK_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(m_adTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		final int width = right - left;
		final int height = bottom - top;
		m_downloadView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		m_downloadView.layout(0, 0, width, height);

		if (m_adView != null)
		{
			final int adWidth = GluAds.getResDLAdViewWidth();
			final int adHeight = GluAds.getResDLAdViewHeight();
			m_adView.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
			m_adView.layout((width - adWidth) / 2, height - adHeight, (width + adWidth) / 2, height);
		}
	}
}
