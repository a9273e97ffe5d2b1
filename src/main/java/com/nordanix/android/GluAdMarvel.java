package com.nordanix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAnalytics;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMarvel back end that also listens to every view it creates. Only banners are requested
 * directly; large ads take the fullscreen request path, and the resource-view ad calls are
 * unsupported.
 */
public class GluAdMarvel extends GluAds.Abstraction implements AdMarvelView.AdMarvelViewListener
{
	// IMPORTANT DEV NOTE: Larger banners are for sale! If you need
	// expandable banner support, modify to sell larger banners and
	// change the interpolator code to animate the state along the full
	// height of the bigger banner.

	// Ad network publisher IDs (these get registered with the ad network)
	private static final String ADMARVEL_PUBLISHER_ID = "YOUR_ADMARVEL_PUBLISHER_ID";
	
	// Barely editable settings: Colors.
	private static final int ADMARVEL_BACKGROUND_COLOR = 0x00000000; // RGB for background color when an ad has text and background (currently not visible)
	private static final int ADMARVEL_TEXT_FONT_COLOR = 0x00000000; // default=black
	private static final int ADMARVEL_TEXT_BACKGROUND_COLOR = 0x00726D6D;
	private static final int ADMARVEL_TEXT_BORDER_COLOR = 0x00000000;
	
	/**
	 * Times are in milliseconds; tick counts m_smallAdRotationTimer down from 30 000 before
	 * refreshing the banner.
	 */
	private static final int SMALL_AD_ROTATION_TIMER = (30*1000);
	private static final int LARGE_AD_ROTATION_TIMER = (45*1000);
	private static final int LARGE_AD_ROTATION_TIMER_RFDV = (25*1000);
	
	/**
	 * Message codes for m_displayInterstitialHandler.
	 */
	private static final int INTERSTITIAL_FETCH = 0;
	private static final int INTERSTITIAL_SHOW = 1;
	
	// Used to cache the targeting keywords passed in at app init.
	// Rational is that it doesn't change. Right?
	private static String sm_gameSpecificKeywords = null;
		
	private int m_smallAdRotationTimer = 0;
	/**
	 * -1 matches no state, so the first setAdState always counts as a change.
	 */
	private int m_currentAdState = -1;
	private int m_adHeight = 0;
	
	private AdMarvelView m_resAdView = null;
	private AdMarvelView m_gameAdViewSmall = null;
	private AdMarvelView m_gameAdViewLarge = null;
	private Map<String, String> m_targetParams = new HashMap<String, String>();

	
	private Map<SDKAdNetwork, String> m_publisherIds = new HashMap<SDKAdNetwork, String>();
	
	// Supports landscape-only fullscreen overlays.
	private boolean m_fullscreenFetched = false;
	private boolean m_fullscreenShowing = false;
	private String m_adKey = null;
	private SDKAdNetwork m_adNetwork = SDKAdNetwork.MILLENNIAL;
	private AdMarvelView m_heldView = null;
	
	// AdMarvel lacks the ability to display interstitials landscape-only. So in the spirit of
	// "make it work," we have stored away the caching portions of the code and are patching
	// this one temporarily until they fulfill our request of having this ability. Then we will
	// want to resume usage of the full interstitial ad API.
	
	private Handler m_displayInterstitialHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds this object, so
		// fetches run there and not on the caller's thread.
		@Override
		public void handleMessage(Message msg) {
			// m_heldView is used once and then cleared, so a repeated fetch message without a new
			// request passes null and requests nothing.
			if (msg.what == INTERSTITIAL_FETCH) {
				handledRequestFullscreenAd(m_heldView);
				m_heldView = null;
			}
			else if (msg.what == INTERSTITIAL_SHOW) {
				Debug.log("ADMARVEL: Cannot display interstitial ad.");
			}
		}
	};
	
	/**
	 * -1 means no position has been saved; state 3 moves the banner only once both values are set.
	 */
	private int m_savedX = -1;
	private int m_savedY = -1;
	
	public GluAdMarvel() {
		initAdMarvelConstants();
		id = GluAds.AD_NETWORK_ADMARVEL;
	}
	
	private void resetFullscreenAdParams() {
		m_fullscreenFetched = false;
		m_fullscreenShowing = false;
		m_adKey = null;
		m_adNetwork = SDKAdNetwork.MILLENNIAL; // whatever, whichever, this must be reset somehow.
	}
	
	private void displayInterstitialAd() {
		if (m_adKey == null) {
			// A fullscreen ad key must be set before showing; the show message itself only logs.
			Debug.devDie("displayInterstitialAd() with key null.");
		} else {
			m_displayInterstitialHandler.sendEmptyMessage(INTERSTITIAL_SHOW);
		}
	}
	

private void requestNewAd(AdMarvelView adView, Map<String, String> targetParams, String publisherId, final String siteId) {  
    adView.requestNewAd(targetParams, publisherId, siteId);  	
}  


	private void requestBannerAd(AdMarvelView adView) {
		if (adView != null) {
			// If Debug.relDie returns, the request goes out with test placeholder IDs.
			if (ModuleSettings.ADMARVEL_BANNER_SITE_ID == null) {
				Debug.relDie("Turn off ModuleSettings.ADMARVEL_BANNER_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure banner site ID configured)");
				requestNewAd(adView, m_targetParams, "YOUR_ADMARVEL_TEST_PUBLISHER_ID", "YOUR_ADMARVEL_TEST_BANNER_SITE_ID"); // Hacks so it is not crazy.
			} else {
				// Tablet-sized screens use the separate tablet site ID.
				requestNewAd(adView, m_targetParams, ADMARVEL_PUBLISHER_ID, GluUtil.isTabletSizeForAds() ? ModuleSettings.ADMARVEL_BANNER_SITE_ID_TABLETS : ModuleSettings.ADMARVEL_BANNER_SITE_ID);
			}
		}
	}  
	
	private void requestFullscreenAd(AdMarvelView adView) {
		// Only one view can be held. A second call made before the handler runs replaces the
		// first.
		m_heldView = adView;
		m_displayInterstitialHandler.sendEmptyMessage(INTERSTITIAL_FETCH);
	}
	
	private void handledRequestFullscreenAd(AdMarvelView adView) {
		Debug.log("GluGame-AdMarvel", "Requesting fullscreen ad");
		if (adView != null) {
			if (ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID == null) {
				Debug.relDie("Turn off ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure fullscreen site ID configured)");
				requestNewAd(adView, m_targetParams, "YOUR_ADMARVEL_TEST_PUBLISHER_ID", "YOUR_ADMARVEL_TEST_FULLSCREEN_SITE_ID"); // Hacks so it is not crazy.
			} else {
				requestNewAd(adView, m_targetParams, ADMARVEL_PUBLISHER_ID, GluUtil.isTabletSizeForAds() ? ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID_TABLETS : ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID);
			}
		}
	}
	
	private void initAdMarvelConstants() {
		sm_gameSpecificKeywords = GluAds.adSenseKeywordsToString();
		if (!sm_gameSpecificKeywords.equals("")) {
			m_targetParams.put("KEYWORDS", sm_gameSpecificKeywords);
		}
		
		TelephonyManager tmgr = (TelephonyManager)GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE);
		if (tmgr != null) {
			String IMEI = tmgr.getDeviceId();
			// The device ID is lower-cased before being sent as a targeting parameter, and is
			// skipped when unavailable.
			if (IMEI != null) { m_targetParams.put("IMEI_ID", IMEI.toLowerCase()); }
		}
		
		m_publisherIds.put(SDKAdNetwork.ADMOB, "YOUR_ADMOB_PUBLISHER_ID");
		m_publisherIds.put(SDKAdNetwork.GREYSTRIPE, "YOUR_GREYSTRIPE_APP_ID");
		
	}
	
	private AdMarvelView createBasicAdMarvelView() {
		
		AdMarvelView ret;
		try {
			// Every view starts GONE and reports to this object.
			ret = new AdMarvelView(GameLet.instance);
			
			// Colors.
			ret.setAdMarvelBackgroundColor(ADMARVEL_BACKGROUND_COLOR);		// Background color for when AdMarvel returns text rather than an image
			ret.setTextBackgroundColor(ADMARVEL_TEXT_BACKGROUND_COLOR); 						// Text BG color - when AM returns a text-only creative
			ret.setTextBorderColor(ADMARVEL_TEXT_BORDER_COLOR);	 							// Text border color - when AM returns a text-only creative
			ret.setTextFontColor(ADMARVEL_TEXT_FONT_COLOR); // Font color
			ret.setVisibility(View.GONE);
			ret.setListener(this);
		} catch (Exception e) {
			Debug.devDie("createBasicAdMarvelView() AdMarvel tossed exception. Need to handle it if this happens.");
			// Callers receive null when AdMarvel throws during construction.
			ret = null;
		}
		
		return ret;
	}
	
	@Override
	public void onAppStart() {		
		if (ModuleSettings.ADMARVEL_ANALYTICS_ID != null) {
			try {
				// The session key is the publisher ID and the analytics ID joined by "_". An
				// analytics failure is only logged and does not block initialize below.
				AdMarvelAnalytics.onStartSession(GameLet.instance, ADMARVEL_PUBLISHER_ID + "_" + ModuleSettings.ADMARVEL_ANALYTICS_ID);
			} catch (Exception ex) {
				Debug.log("AdMarvel Analytics fail onStart()", ex);
			}
		}
		// Runs even when analytics is off; onAppStop uninitializes with the same publisher map.
		AdMarvelView.initialize(GameLet.instance, m_publisherIds, null); 
	}	
	
	@Override
	public void onAppStop() {
		if (ModuleSettings.ADMARVEL_ANALYTICS_ID != null) {
			try {
				AdMarvelAnalytics.onEndSession(GameLet.instance);
			} catch (Exception ex) {
				Debug.log("AdMarvel Analytics fail onStop()", ex);
			}
		}
		
		AdMarvelView.uninitialize(GameLet.instance, m_publisherIds);
	}
	
	@Override
	public void createResViewAds() {
		// This is not supported for GlobalNav, since AdMarvel does not provide expandable ads.
		Debug.devDie("createResViewAds() AdMarvel");
	}
	
	@Override
	public void createGameViewAds() {
		m_gameAdViewSmall = createBasicAdMarvelView();
		m_gameAdViewLarge = createBasicAdMarvelView();
		
		if (!Settings.ADS_ENABLED) {
			m_gameAdViewSmall.setVisibility(View.GONE);
			m_gameAdViewLarge.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getSmallInGameAdView() {
		return m_gameAdViewSmall;
	}
	
	@Override
	public View getLargeInGameAdView() {
		return m_gameAdViewLarge;
	}
	
	@Override
	public boolean isResAdViewSupported() {
		return false;
	}
	
	@Override
	public View getResDLAdView() {
		// This is not supported for GlobalNav, since AdMarvel does not provide expandable ads.
		Debug.devDie("getResDLAdView() AdMarvel");
		return null;
	}
	
	@Override
	public int getResDLAdViewWidth() {
		// This is not supported for GlobalNav, since AdMarvel does not provide expandable ads.
		Debug.devDie("getResDLAdViewWidth() AdMarvel");
		return -1;
	}
	
	@Override
	public int getResDLAdViewHeight() {
		// This is not supported for GlobalNav, since AdMarvel does not provide expandable ads.
		Debug.devDie("getResDLAdViewHeight() AdMarvel");
		return -1;
	}

	@Override
	public void handledShowSmallAd() {
		Debug.log("GluGame-AdMarvel", "Showing small ad...");
		requestBannerAd(m_gameAdViewSmall);
	}
	
	@Override
	public void handledShowLargeAd() {
		// Large ads are supplied by interstitial ads in the handler.
	}
	
	@Override
	public int getAdWidth() {
		// Banner width and height start from 320 x 50 baseline units, scaled for the screen.
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
	}
	
	@Override
	public int getAdState(int dummy) {
		// AdMarvel doesn't support expandable ads.
		return m_currentAdState;
	}	
	
	@Override
	public void setAdState(int adState) {
		Debug.log("SET ADMARVEL STATE:" + adState);
		
		// With ads disabled, the requested state is ignored and the state is forced to hidden (1)
		// with zero height.
		if (!Settings.ADS_ENABLED) {
			m_currentAdState = GluAds.AD_STATE_HIDE;
			m_adHeight = 0;
		} else {
			if (m_currentAdState != adState) {
				Debug.log("GluGame-AdMarvel", "Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(adState));
			}
	        
	        if (GluView.instance != null) {
		        // While a delay runs, the request is only stored; tick applies it when the delay
		        // expires.
		        if (m_delayTimer > 0) {
		        	// if we have a delay timer, then we want to set the delayed pending state
		        	// for now and let the timer set the state at the end of the delay
		        	
		        	m_pendingAdState = adState;
		        	
		        } else if (m_currentAdState != adState) {
		    
		            // m_currentAdState takes the new value after the switch, even for states this
		            // switch does nothing with.
		            switch (adState) {
		        	case GluAds.AD_STATE_HIDE: // hidden
		        		// Besides being hidden, the banner is parked off screen at 1.5 times the
		        		// screen size, e.g. (720, 1200) on a 480 x 800 screen.
		        		GluCanvasOverlayGroup.instance.setViewXY(1, GluUtil.getScreenWidth()*3/2, GluUtil.getScreenHeight()*3/2);
		        		GluCanvasOverlayGroup.instance.setViewVisibility(1, false);
		    			GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
		    			GluCanvasOverlayGroup.instance.setViewVisibility(4, false);
		    			GluCanvasOverlayGroup.instance.setViewVisibility(3, false);
		        		m_smallAdRotationTimer = 0; 
		        		break;
		        	
		        	case GluAds.AD_STATE_FETCH_EXPANDABLE:
		            case GluAds.AD_STATE_SHOW_EXPANDABLE:
		            	// Expandable ads are not currently supported.
		            	Debug.log("Expandable not implemented yet.");
		            	break;
		            	
		        	case GluAds.AD_STATE_SHOW_BANNER: // small ad available
		        		GluCanvasOverlayGroup.instance.setViewVisibility(1, true);
		        		if (m_savedX != -1 && m_savedY != -1) {
		        			GluCanvasOverlayGroup.instance.setViewXY(1, m_savedX, m_savedY);
		        		}
		        		GluCanvasOverlayGroup.instance.setViewWH(1, getAdWidth(), getAdBannerHeight());
		        		GluCanvasOverlayGroup.instance.handlerShowSmallAd();
		        		// Starts the countdown that tick uses to rotate the banner.
		        		m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
		        		break;
		                
		            case GluAds.AD_STATE_FETCH_FULLSCREEN: // large ad available
		    			if (!m_fullscreenFetched) {
		    				requestFullscreenAd(m_gameAdViewLarge);
		    			}
		            	break;
		    			
		        	case GluAds.AD_STATE_SHOW_FULLSCREEN: // interstitial
		    			if (m_fullscreenFetched) {
		    				displayInterstitialAd();
		    			} else {
		    				requestFullscreenAd(m_gameAdViewLarge);
		    			}
		    			break;
		        		
		        	default:
		                break;
		            }
		    
		            m_currentAdState = adState;
		        }
		    } else {
		    	Debug.devDie("setAdState() AdMarvel in download view.");
		    }
		}
	}
	

	@Override
	public int tick(int deltaMS)
	{
		if (GluView.instance != null) {  // This will be null if WE are in generic view mode.
			// A fullscreen ad marked as showing resets all fullscreen parameters on the next tick.
			if (m_fullscreenShowing) {
				resetFullscreenAdParams();
			}
			
			m_tickCount += 1;
			m_totalTickMS += deltaMS;
	        
			// DELAY TIMER
	        if (m_delayTimer > 0) {
	            m_delayTimer -= deltaMS;
	                    
	            // When the delay expires, the pending state is applied and then cleared to 0. A
	            // pending value of 0 at that point means nothing was queued, and that case is
	            // logged.
	            if (m_delayTimer <= 0) {
	            	if (m_pendingAdState == 0) Debug.log("===========================================================================\nAD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
	            	setAdState(m_pendingAdState);
	            	m_pendingAdState = 0;
	            }
	        }
	        
	        // INTERPOLATION
	        if (m_interpolationTimer > 0)
	        {
	            m_interpolationTimer -= deltaMS;
	        }
	        
	        // Rotation counts down only while the small banner is shown (state 3); at zero it
	        // refreshes and restarts at 30 seconds.
	        if (m_smallAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_BANNER){
	            m_smallAdRotationTimer -= deltaMS;
	            
	            if (m_smallAdRotationTimer <= 0) {
	            	Debug.log("admarvel rotating");
	            	GluCanvasOverlayGroup.instance.handlerShowSmallAd();
	            	m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
	            }
	        }
	    }
	    
	    return 1; // TODO: Analyze this return code.
	}
	
    @Override
    public boolean isInterstitialFinished() {
    	return true;  // Not implementing this for AdMarvel because we are not showing Large Ads
    }

    @Override
    public boolean didInterstitialDisplaySuccessfully() {
		return true;  // Not implementing this for AdMarvel because we are not showing Large Ads
    }

	@Override
	public int getAdBannerHeight() {
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
	}
	
	@Override
	public boolean canAdsBeFilled() {
		// TODO: If there is a failover or for tablet mode, check to make sure those are actually ads.
		return true;
	}
	
	// Sets the banner position, packed as (x << 16) | y.
	@Override
	public final void setBannerXY(final int xy) {
		// x sits in the high 16 bits and y in the low 16 bits. For example, x=100 and y=200 pack
		// to 6553800 and unpack back. y must fit in 0..65535.
		m_savedX = xy >> 16;
		m_savedY = xy & 0xFFFF;
		// While hidden, only the saved position changes; state 3 applies it when the banner is
		// shown.
		if (m_currentAdState != GluAds.AD_STATE_HIDE) {
			GluCanvasOverlayGroup.instance.setViewXY(1, m_savedX, m_savedY);
		}
	}
	
	
	@Override
	public void onClickAd(AdMarvelView view, String clickUrl) {
		Debug.log("admarvel/AdMarvelViewListener", "onClickAd " + clickUrl);
		//Not yet implemented.
	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView view, int errorCode,
			Utils.ErrorReason errorReason) {
		Debug.log("admarvel/AdMarvelViewListener", "onFailedToReceiveAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
		// Not yet implemented.
	}

	@Override
	public void onClose() {
		Debug.log("admarvel/AdMarvelViewListener", "onClose");
		//Not yet implemented.
	}

	@Override
	public void onExpand() {
		Debug.log("admarvel/AdMarvelViewListener", "onExpand");
		//Not yet implemented.
	}

	@Override
	public void onReceiveAd(AdMarvelView view) {
		Debug.log("admarvel/AdMarvelViewListener", "onReceiveAd");
		//Not yet implemented.
	}

	@Override
	public void onRequestAd(AdMarvelView view) {
		Debug.log("admarvel/AdMarvelViewListener", "onRequestAd");
		//Not yet implemented.
	}
}
