package com.nordanix.android;

import android.view.View;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

public class GluAdSense extends GluAds.Abstraction
{
	
	public GluAdSense()
	{
		super();
		
		id = GluAds.AD_NETWORK_ADSENSE;
	}

	//-----------------------------------------------------------------------------
	private static final String ADS_GOOGLE_APP = "Contract Killer";
	private static final String ADS_GOOGLE_CHANNEL = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String ADS_GOOGLE_CLIENT_ID = "ca-mb-app-pub-YOUR_PUBLISHER_ID";
	private static final String ADS_GOOGLE_COMPANY = "Example Games";


	private static final String ADS_GOOGLE_COLOR_SMALL_BORDER = "ddbb55";
	private static final String ADS_GOOGLE_COLOR_SMALL_BACKGROUND = "ddbb55";
	private static final String ADS_GOOGLE_COLOR_SMALL_TEXT = "333333";
	private static final String ADS_GOOGLE_COLOR_SMALL_URL = "666666";
	private static final String ADS_GOOGLE_COLOR_SMALL_LINK = "000000";
	
	private static final String ADS_GOOGLE_COLOR_LARGE_BORDER = "cccccc";
	private static final String ADS_GOOGLE_COLOR_LARGE_BACKGROUND = "000000";
	private static final String ADS_GOOGLE_COLOR_LARGE_TEXT = "ece284";
	private static final String ADS_GOOGLE_COLOR_LARGE_URL = "999999";
	private static final String ADS_GOOGLE_COLOR_LARGE_LINK = "ffffff";

	
	private static final String ADS_GOOGLE_KEYWORDS[] = ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS;
	private static String sm_gameSpecificKeywords[] = null;
	// initialize array with game specific keywords from ModuleSettings
	private void initializeGameSpecificKeywords()
	{
		// The settings keywords are copied into a separate array.
		sm_gameSpecificKeywords = new String[ADS_GOOGLE_KEYWORDS.length];
		for (int ii=0; (ii < ADS_GOOGLE_KEYWORDS.length); ii++)
		{
			sm_gameSpecificKeywords[ii] = ADS_GOOGLE_KEYWORDS[ii];
		}
	}

	
	// 	Small: 320 x 50
	private static final int SMALL_AD_ROTATION_TIMER = 30000;
	private int m_smallAdRotationTimer = 0;
	
	// Large: 300 x 250
	private static final int LARGE_AD_ROTATION_TIMER = 45000;
	private int m_largeAdRotationTimer = 0;
		// rotation timer for the large ad shown in the resource view
		private static final int LARGE_AD_ROTATION_TIMER_RFDV = 25000;
		private int m_largeAdRotationTimerRFDV = 0;
	
	/**
	 * Starts at -1, so the first request always differs from the current state.
	 */
	private int	m_currentAdState = -1;
	private int m_adHeight = 0;
	
	private AdSenseSpec m_adSpecSmall= null;
	private AdSenseSpec m_adSpecLarge = null;
	
	// the resource view ad
	private GoogleAdView m_resAdView = null;
	// the two in - glSurfaceView views
	private GoogleAdView m_gameAdViewSmall = null;
	private GoogleAdView m_gameAdViewLarge = null;
	
	
	@Override
	public void onAppStart()
	{
	}
	@Override
	public void onAppStop()
	{
	}
	
	@Override
	public boolean isResAdViewSupported()	{ return true; }

	@Override
	public void createResViewAds()
	{
		Debug.log("~~ createAds()");
		
		m_resAdView = new GoogleAdView(GameLet.instance);
		// When disabled the specs are never built and stay null.
		if (Settings.ADS_ENABLED == false)
		{
			m_resAdView.setVisibility(View.GONE);
		}
		else
		{
			createAdSpecs();
		}
		
	}

	// The download view and the game view show the same specs, whichever creates its ads first.
	private void createAdSpecs()
	{
		// Must run before createAdSpec, which indexes sm_gameSpecificKeywords.
		initializeGameSpecificKeywords();
		
		// Small
		m_adSpecSmall = createAdSpec(	AdSenseSpec.AdFormat.FORMAT_320x50,
										ADS_GOOGLE_COLOR_SMALL_BORDER, ADS_GOOGLE_COLOR_SMALL_BACKGROUND,
										ADS_GOOGLE_COLOR_SMALL_TEXT, ADS_GOOGLE_COLOR_SMALL_LINK, ADS_GOOGLE_COLOR_SMALL_URL);
	    
		// Large
		m_adSpecLarge = createAdSpec(	AdSenseSpec.AdFormat.FORMAT_300x250,
										ADS_GOOGLE_COLOR_LARGE_BORDER, ADS_GOOGLE_COLOR_LARGE_BACKGROUND,
										ADS_GOOGLE_COLOR_LARGE_TEXT, ADS_GOOGLE_COLOR_LARGE_LINK, ADS_GOOGLE_COLOR_LARGE_URL);
	}

	@Override
	public void createGameViewAds()
	{
		m_gameAdViewSmall = new GoogleAdView(GameLet.instance);
		m_gameAdViewLarge = new GoogleAdView(GameLet.instance);
		if (Settings.ADS_ENABLED == false)
		{
			m_gameAdViewSmall.setVisibility(View.GONE);
			m_gameAdViewLarge.setVisibility(View.GONE);
		}
		else if (m_adSpecSmall == null)
		{
			createAdSpecs();
		}
	}
	

	@Override
	public View getSmallInGameAdView() { return m_gameAdViewSmall; }
	@Override
	public View getLargeInGameAdView() { return m_gameAdViewLarge; }
	@Override
	public View getResDLAdView() { return m_resAdView; }
	
	@Override
	public int getResDLAdViewWidth()	{ return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(300); 	}
	@Override
	public int getResDLAdViewHeight()	{ return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250);	}
	@Override
	public int getAdWidth()	{ return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);	}
	


	// builds an ad spec with a random game keyword; null colors are left unset
	private AdSenseSpec createAdSpec(AdSenseSpec.AdFormat adFormat,
									String colorBorder, String colorBackground, String colorText, String colorLink, String colorUrl)
	{
	    AdSenseSpec adSenseSpec = new AdSenseSpec(ADS_GOOGLE_CLIENT_ID)
	    								.setCompanyName(ADS_GOOGLE_COMPANY)
	    								.setAppName(ADS_GOOGLE_APP)
	    								.setAdFormat(adFormat)
	    								.setChannel(ADS_GOOGLE_CHANNEL)
	    								.setKeywords(sm_gameSpecificKeywords[GluUtil.getRandomInt(sm_gameSpecificKeywords.length)])
	    								.setAdTestEnabled(false);

	    // Only non-null colors override the spec's defaults; every caller here passes all five.
	    if( colorBorder     != null ) adSenseSpec.setColorBorder(colorBorder);
	    if( colorBackground != null ) adSenseSpec.setColorBackground(colorBackground);
	    if( colorLink       != null ) adSenseSpec.setColorLink(colorLink);
	    if( colorText       != null ) adSenseSpec.setColorText(colorText);
	    if( colorUrl        != null ) adSenseSpec.setColorUrl(colorUrl);
	    
	    return adSenseSpec;
	}
	
	
	@Override
	public void handledShowSmallAd()
	{
		Debug.log("Showing small ad...");
		// m_adSpecSmall stays null while ads are disabled.
		m_gameAdViewSmall.showAds(m_adSpecSmall);
	}
	@Override
	public void handledShowLargeAd()
	{
		Debug.log("Showing large ad...");
		m_gameAdViewLarge.showAds(m_adSpecLarge);
	}

	@Override
	public int getAdState(int accountForBannerVisibility)
	{
		return m_currentAdState;
	}
	
	@Override
	public void setAdState(int newState)
	{
		// With ads disabled every request ends in state 1 and height 0, whatever state was asked
		// for.
		if( Settings.ADS_ENABLED == false )
		{
			// disabled
			m_currentAdState = GluAds.AD_STATE_HIDE;
			m_adHeight = 0;
		}
		else
		{
			if (m_currentAdState != newState)
			{
				Debug.log("Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(newState));
			}
			// in game ad
			if (GluView.instance != null)
			{
				// While a delay is running the request is only queued; tick applies it when the
				// delay expires, and a later request overwrites an earlier queued one.
				if (m_delayTimer > 0)
				{
					m_pendingAdState = newState;
				}
				else if (m_gameAdViewSmall == null || m_gameAdViewLarge == null)
				{
					// nothing to do when no views added yet
				}
				else
				{
					GluView glView = GluView.instance;
					GluCanvasOverlayGroup overlayGroup = GluCanvasOverlayGroup.instance;
					// get the two views for later
					GoogleAdView smallView = m_gameAdViewSmall;
					GoogleAdView largeView = m_gameAdViewLarge;
					
					// Repeating the current state does nothing, so the rotation timers are not
					// restarted.
					if (m_currentAdState != newState)
					{
						switch (newState)
						{
							// Zeroing both timers stops tick from re-showing either ad while
							// hidden.
							case GluAds.AD_STATE_HIDE:
								overlayGroup.setViewVisibility(1, false);
								overlayGroup.setViewVisibility(2, false);
								overlayGroup.setViewVisibility(4, false);
								overlayGroup.setViewVisibility(3, false);
								// reset ad view time stamps
								m_smallAdRotationTimer = 0;
								m_largeAdRotationTimer = 0;
								break;
								
							case GluAds.AD_STATE_SHOW_BANNER:
							// small ad
								overlayGroup.setViewVisibility(2, false);
								overlayGroup.setViewVisibility(4, false);
								overlayGroup.setViewVisibility(3, false);
								overlayGroup.setViewVisibility(1, true);
								overlayGroup.setViewWH(1, getAdWidth(), getAdBannerHeight());
								overlayGroup.handlerShowSmallAd();
								m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
								break;
								
							case GluAds.AD_STATE_FETCH_EXPANDABLE:
							case GluAds.AD_STATE_SHOW_EXPANDABLE:
								// not using this
								Debug.log("Expandable not implemented yet.");
								break;

							case GluAds.AD_STATE_SHOW_FULLSCREEN:
							// large ad
								overlayGroup.setViewVisibility(1, false);
								overlayGroup.setViewVisibility(2, true);
								overlayGroup.setViewVisibility(4, true);
								overlayGroup.setViewVisibility(3, true);
								// Width is the 320 banner width scaled, not 300, while height is
								// 250 scaled.
								overlayGroup.setViewWH(3, getAdWidth(), GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250));
								overlayGroup.handlerShowLargeAd();
								m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
								break;
						}
						// capture state of ad
						m_currentAdState = newState;
					}
				}
			}
			// in resource view ads
			else
			{
				if (m_resAdView == null)
				{
					// nothing to do yet
				}
				else if (m_currentAdState != newState)
				{
					// need to manually use views, since this may get called when no GlSurfaceView exists
					AdSenseSpec adSpec = m_adSpecLarge;
					GoogleAdView view = m_resAdView;
					
					// Only 0, 1 and 7 touch the view; any other state is still recorded below
					// while the view stays as it was.
					switch (newState)
					{
						case GluAds.AD_STATE_INIT:
						case GluAds.AD_STATE_HIDE:
							// INVISIBLE keeps the view's layout space, unlike GONE.
							view.setVisibility(View.INVISIBLE);
							m_adHeight = 0;
							break;

						case GluAds.AD_STATE_SHOW_FULLSCREEN:
							// enable visibility so available ad loads correctly
							view.setVisibility(View.VISIBLE);
							view.showAds(adSpec);
							// Scale ad dimensions for screen density. 
							m_adHeight = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250);
							// start the timer that toggles the large ad again
							m_largeAdRotationTimerRFDV = LARGE_AD_ROTATION_TIMER_RFDV;
							break;
					}
					// capture state of ad
					m_currentAdState = newState;
				}
			}
			
		}
	}
	
	@Override
	public int tick(int deltaMS)
	{
		// in resource view ads
		if (GluView.instance == null)
		{
			// force toggle the large ad once more when its timer runs out
			if (m_largeAdRotationTimerRFDV > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN)
			{
				// This timer is set again only when setAdState enters state 7.
				m_largeAdRotationTimerRFDV -= deltaMS;
				if (m_largeAdRotationTimerRFDV <= 0)
				{
					// hide then show
					handledSetAdState(GluAds.AD_STATE_HIDE);
					handledSetAdState(GluAds.AD_STATE_SHOW_FULLSCREEN);
				}
			}
			
		}
		// in game ad
		else
		{
			// tick counter
			++m_tickCount;
			// tick time for averaging out
			m_totalTickMS += deltaMS;
			
			// process timers for delayed events, transitioning between states
			if (m_delayTimer > 0)
			{
				m_delayTimer -= deltaMS;
				// By the time setAdState runs here the delay is no longer positive, so the pending
				// state is applied at once rather than queued again.
				if (m_delayTimer <= 0)
				{
					if (m_pendingAdState == 0)
					{
						Debug.log("===========================================================================\n" +
								"AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n" +
								"===========================================================================");
					}
					// change state now
					setAdState(m_pendingAdState);
					// Cleared to 0 so that an expiry with nothing queued hits the flow-problem log
					// above.
					m_pendingAdState = 0;
				}
			}

			// process timers for interpolation
			if( m_interpolationTimer > 0 )
			{
				m_interpolationTimer -= deltaMS;
			}

			// check for launching the small ad
			if (m_smallAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_BANNER)
			{
				m_smallAdRotationTimer -= deltaMS;
					
				// The timer is reset to the full period, so any overshoot is dropped; with 16 ms
				// ticks a 30000 ms period re-shows after 1875 ticks.
				if (m_smallAdRotationTimer <= 0)
				{
					// allow 30 sec ad view display
					GluCanvasOverlayGroup.instance.handlerShowSmallAd();
					m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
				}
			}
			// check for launching the large ad
			if (m_largeAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN)
			{
				m_largeAdRotationTimer -= deltaMS;
					
				if (m_largeAdRotationTimer <= 0)
				{
					// allow 45 sec ad view display
					GluCanvasOverlayGroup.instance.handlerShowLargeAd();
					m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
				}
			}
			
		}
		
		// The same value is returned on every path.
		return 1;
	}
	
	/**
	 * Counts as finished whenever the state is anything but 7.
	 */
	@Override
	public boolean isInterstitialFinished()
	{
		// no predefined interstitials
		return (m_currentAdState != GluAds.AD_STATE_SHOW_FULLSCREEN);
	}
	
	@Override
	public boolean didInterstitialDisplaySuccessfully()
	{
		// no predefined interstitials
		return true;
	}

	@Override
	public int getAdBannerHeight()
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
	}
	@Override
	public boolean canAdsBeFilled()						{ return true;		}
}
