/*
 * Builds the game's root view stack and places the video view whenever the layout changes.
 * initGameLayout creates the game view, ads, overlay group and video view and adds them bottom to
 * top, with the global navigation view on top; it needs GameLet.instance to be set first. onLayout
 * then sizes the video view, or the device movie view, to an 854 by 480 aspect area or a
 * letterboxed band.
 */
package com.nordanix.android;

import android.content.Context;
import android.widget.FrameLayout;

public class GluFrameLayout extends FrameLayout
{
	//
	// Members.
	//
	public GluView m_gameView = null;
	public GluCanvasOverlayGroup m_gameOverlayGroup = null;
	public GluVideoView m_gameVideoView = null;
	
	
	
	//
	// Operations.
	//
	public GluFrameLayout(Context context)
	{
		super(context);
		GluUtil.doStandardViewGroupConfiguration(this);
	}
	
	public void initGameLayout()
	{
		// Create our views.
		// 		Game view
		m_gameView = new GluView(GameLet.instance);
		
		// 		Ads
		GluAds.createGameViewAds();
		
		//		Canvas overlay system
		m_gameOverlayGroup = new GluCanvasOverlayGroup(GameLet.instance);
		m_gameOverlayGroup.init();
		
		// 		Video view
		m_gameVideoView = new GluVideoView(GameLet.instance);

		// 		Set view properties
		m_gameView.init();
		
		// Add view hierarchy in Z order.
		addView(m_gameView);
		
		addView(m_gameVideoView);
			
		addView(m_gameOverlayGroup);		
		
		// Add the global nav last
		addView(GlobalNav.instance);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (GluVideoView.instance != null)
		{
			int height = GluUtil.getScreenHeight();
			int width = GluUtil.getScreenWidth();
			int x = 0;
			int y = 0;
			
			if (GluUtil.canVideoViewBeLargerThanScreen())
			{
				height = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
				// Height is the short side and width follows the 854:480 ratio. For example, an
				// 800x480 screen gives a width of 854, and when negative coordinates are allowed,
				// x becomes -27 to centre it.
				width = (height * 854) / 480;
				
				if (GluUtil.canVideoViewHaveNegativeCoordinates())
				{
					x = (GluUtil.getScreenWidth() - width) / 2;
				}
				
				if (GluUtil.canVideoViewSizeBeSlightlyInaccurate() == false)
				{
					// Fall back to full screen if the 854x480 aspect ratio is not exact.
					int widthFixed = GluUtil.intToLowFixed(width);
			        // Compares with fractional precision. At height 400 the width truncates to
			        // 711, but the exact value is about 711.7, so the view falls back to full
			        // screen.
			        int videoArAtFixedHeight = GluUtil.intToLowFixed(height * 854) / 480;
						
					if (videoArAtFixedHeight != widthFixed)
					{
						height = GluUtil.getScreenHeight();
						width = GluUtil.getScreenWidth();
					}
				}
			}
			else
			{
				// Letterboxes the view: for example, an 800x600 screen gives a 449 pixel band, so
				// y is 75 and height is 450.
				int identifiedMaxHeight = (GluUtil.getScreenWidth() * 480) / 854;
				y = (GluUtil.getScreenHeight() - identifiedMaxHeight) / 2;
				height = GluUtil.getScreenHeight() - y - y;
			}
			
			if (GluUtil.shouldUseDeviceMovieActivity())
			{
				if (DMAVideoView.instance != null)
				{
					// The view is laid out only while it is a child of this layout.
					if (indexOfChild(DMAVideoView.instance) != -1)
					{
						DMAVideoView.instance.layout(x, y, x + width, y + height);
					}	
				}
			}
			else if (GluVideoView.instance != null)
			{
				if (indexOfChild(GluVideoView.instance) != -1)
				{
					GluVideoView.instance.layout(x, y, x + width, y + height);
				}
			}
		}
	}
	
	
}
