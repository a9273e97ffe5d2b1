/*
 * Shows a single banner ad slot that either draws a featured-app offer (icon plus two text
 * columns) or a downloaded banner image, and rotates it on a timer. The outer class is the ad
 * controller: setAdState switches the overlay slots, and tick, driven with elapsed milliseconds,
 * runs the pending-state delay, the rotation countdown and queued featured-app requests. The
 * nested view owns the ad data, filled in through its setters, setBannerAd and a background icon
 * download; its validity checks decide what onDraw paints and what a tap opens. The controller and
 * the view share state directly: tick reads and clears view fields, and a banner tap writes the
 * controller's rotation timer through the static instance.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.ckcn.R;

import java.net.HttpURLConnection;

/**
 * Ad-network adapter whose only real content is the small banner view; the resource-view and
 * interstitial hooks are stubs returning fixed values.
 */
public class FeaturedAppAd extends GluAds.Abstraction
{
	/**
	 * Set by the constructor so the view's touch handler can reach the controller's rotation
	 * timer.
	 */
	public static FeaturedAppAd instance = null;
	/**
	 * Milliseconds left before the next rotation; it only counts down while the state is
	 * AD_STATE_SHOW_BANNER, and zero or less means no rotation is running.
	 */
	private int m_smallAdRotationTimer = 0; 
	private int m_currentAdState = -1;
	private int m_adHeight = 0;
	/**
	 * Set from any thread by queueFeaturedAdRotation and consumed once on the next tick.
	 */
	private boolean m_rotateFeaturedAd = false;
	private static final int SMALL_AD_ROTATION_TIMER = 30000; // 30 seconds
	private static final boolean NO_FEATURED_ADS_IN_BANNER_ROTATION = true;

	private static final int VIEW_TEXT_COLOR = Color.BLACK;
	private static final int VIEW_TEXT_SHADOW_COLOR = 0x80000000; // translucent black
	private static final int VIEW_BG_COLOR = Color.WHITE;
	private static final int VIEW_HIGHLIGHT_COLOR = 0x60ffffff;

	/**
	 * Needs GameLet.instance to exist already, since it is the view's context.
	 */
	public FeaturedAppAd()
	{
		instance = this;
		m_view = new FeaturedAppAdView(GameLet.instance);
		id = GluAds.AD_NETWORK_TAPJOY_BANNER;
	}
	
	public void queueFeaturedAdRotation()
	{
		m_rotateFeaturedAd = true;
	}
	
	public void onAppStart() {}
	public void onAppStop() {}
	public boolean isResAdViewSupported(){ return false; }
	public void createResViewAds() {}
	public void createGameViewAds() {}
	public View getSmallInGameAdView()
	{
		return m_view;
	}
	private View m_largeGameAd = null; 
	/**
	 * Created lazily once and then reused, so every caller gets the same empty view.
	 */
	public View getLargeInGameAdView()
	{
		if (m_largeGameAd == null)
			m_largeGameAd = new View(GameLet.instance);
		return m_largeGameAd;
	}
	public View getResDLAdView()
	{
		Debug.devDie("no res view for tapjoy feature");
		return null;
	}
	public int getResDLAdViewWidth(){ return 1; }
	public int getResDLAdViewHeight(){ return 1; }
	public void handledShowSmallAd(){}
	public void handledShowLargeAd(){}
	public int getAdWidth(){ return m_view.getDesiredWidth(); }
	/**
	 * The argument is ignored; the stored state is always returned.
	 */
	public int getAdState(int getRealValue){ return m_currentAdState; }
	
	/**
	 * Ads switched off in Settings force the hidden state and zero height, whatever was requested.
	 * While the base delay timer is running, the request is only recorded and tick applies it when
	 * the timer runs out, so the last request wins.
	 */
	public void setAdState(final int _newState)
	{
		if(!Settings.ADS_ENABLED){
			m_currentAdState = GluAds.AD_STATE_HIDE;
			m_adHeight = 0;
			return;
		}
		if (m_currentAdState != _newState)
			Debug.log("Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(_newState));
		
		if (GluView.instance == null)
			return;
		
		if (m_delayTimer > 0)
		{
			m_pendingAdState = _newState;
		}
		else
		{
			if (m_currentAdState != _newState)
			{
				// Only the hide and banner states change overlay visibility; any other state falls
				// through the switch, yet is still stored as the current state below.
				switch (_newState)
				{
				case GluAds.AD_STATE_HIDE:
					{
						GluCanvasOverlayGroup.instance.setViewVisibility(1, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(4, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(3, false);
						m_smallAdRotationTimer = 0;
					} break;

				case GluAds.AD_STATE_SHOW_BANNER:
					{
						GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(4, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(3, false);
						GluCanvasOverlayGroup.instance.setViewVisibility(1, true);
						GluCanvasOverlayGroup.instance.setViewWH(1, getAdWidth(), getAdBannerHeight());
						GluCanvasOverlayGroup.instance.handlerShowSmallAd();
						// Starting the timer only when it has run out keeps a re-shown banner from
						// resetting a countdown already in progress.
						if (m_smallAdRotationTimer <= 0)
							startAdTimer();
					} break;
				}
				
				m_currentAdState = _newState;
			}
			
		}
	}
	
	/**
	 * Always returns 1, including when there is no game view yet and nothing is advanced.
	 */
	public int tick(final int _dtMS)
	{
		if (GluView.instance == null)
			return 1;
			
		m_tickCount++;
		m_totalTickMS += _dtMS;

		if (m_delayTimer > 0)
		{
			m_delayTimer -= _dtMS;
			if (m_delayTimer <= 0)
			{
				if (m_pendingAdState == 0)
				{
					Debug.log("===========================================================================\n" +
							"AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
				}
				setAdState(m_pendingAdState);
				m_pendingAdState = 0;
			}
		}
		
		if(m_interpolationTimer > 0){
			m_interpolationTimer -= _dtMS;
		}
		
		if (m_rotateFeaturedAd)
		{
			m_rotateFeaturedAd = false;
			GluTapjoy.instance.internalShowFeaturedApp();
		}
		
		// Example: with 20 ms left and a 50 ms tick the timer reaches -30, so one rotation step
		// runs on this tick.
		if (m_smallAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_BANNER)
		{		
			m_smallAdRotationTimer -= _dtMS;
			if (m_smallAdRotationTimer <= 0)
			{
				// While NO_FEATURED_ADS_IN_BANNER_ROTATION is true this test is false, so only the
				// banner branch can run.
				if (m_view.isFeaturedAdValidForBanners())
				{
					// Each expiry spends one iteration; at zero a new featured app is requested
					// instead of restarting the timer.
					m_view.m_adIterations--;
					if (m_view.m_adIterations == 0)
					{
						GluTapjoy.instance.internalShowFeaturedApp();
					}
					else
						startAdTimer();
				}
				else if (m_view.isBannerAdValid())
				{
					Debug.log("Rotating TJ ad...");
					// Rotation is two-phase. The first expiry marks the banner for replacement,
					// requests a new one and restarts the timer; if setBannerAd delivers within 30
					// seconds it clears the mark. If the mark is still set at the next expiry, the
					// banner is dropped, which makes the view invalid, and the timer is left at
					// zero.
					if (m_view.m_standardAdPendingDestruction)
					{
						m_view.m_standardAdReady = false;
						m_view.m_standardAdURL = null;
						m_view.m_standardAdDrawable = null;
					}
					else
					{
						m_view.m_standardAdPendingDestruction = true;
						GluTapjoy.instance.requestNewBannerAd();
						startAdTimer();
					}
				}
			}
				
		}
		
		return 1;
	}

	public boolean isInterstitialFinished(){ return true; }
	
	public boolean didInterstitialDisplaySuccessfully(){ return false; }
	
	public int getAdBannerHeight()
	{
		return m_view.getDesiredHeight();
	}	
	public boolean canAdsBeFilled()
	{
		return m_view.isValid();
	}
	
	/**
	 * Starting the timer does not check the state; the countdown in tick only moves while the
	 * banner is shown.
	 */
	public void startAdTimer()
	{
		m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
	}
	/**
	 * Holds the current featured offer and banner image and paints whichever is valid. Setters run
	 * on the caller's thread; setBannerAd, resetDrawInformation and onDraw are synchronized on the
	 * view.
	 */
	public static class FeaturedAppAdView extends View
	{		
		Thread m_getIconThread = null;
		private int m_defaultTextSize = 0;
		private int m_smallerDefaultTextSize = 0;
		
		Drawable m_icon = null;
		private String m_cost = null;
		private String m_storeId = null;
		private String m_appName = null;
		private String m_appDescription = null;
		private int m_amount = -1;
		private String m_targetURL = null;
		/**
		 * Number of rotation periods the featured offer stays up; it must be above zero for the
		 * offer to count as valid.
		 */
		private int m_adIterations = 0;
		private String m_fullscreenURL = null;
		private String m_iconURL = null;
		private String m_currency = null;
		
		private int m_textMargin = -1;
		private boolean m_adPressed = false;
		
		private Drawable m_background = null;
		/**
		 * Display strings built lazily on the first featured draw and cached; null means they must
		 * be rebuilt.
		 */
		private String m_buyStringPrettyWhatYouGet = null;
		private String m_buyStringPrettyWhatYouDownload = null;
		private String m_buyStringPrettyInstallFor = null;
		private String m_buyStringPrettyCost = null;
		private Paint m_whatYouGetPaint = null;
		private Paint m_whatYouDownloadPaint = null;
		private Paint m_installForPaint = null;
		private Paint m_pricePaint = null;
		
		private boolean m_standardAdReady = false;
		private String m_standardAdURL = null;
		private Drawable m_standardAdDrawable = null;
		private boolean m_standardAdPendingDestruction = false;
		
		
		/**
		 * All three copied paints start with the same settings as the first one; the smaller size
		 * for the install label is applied only when resetDrawInformation runs.
		 */
		public FeaturedAppAdView(Context c)
		{
			super(c);
			
			m_defaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(14);
			m_smallerDefaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(8);
			
			m_background = SoftwareImageFactory.createPrettyTapjoyBackground(getDesiredWidth(), getDesiredHeight());
			m_background.setBounds(0, 0, getDesiredWidth(), getDesiredHeight());

			m_whatYouGetPaint = new Paint();
			m_whatYouGetPaint.setAntiAlias(true);
			m_whatYouGetPaint.setFilterBitmap(true);
			m_whatYouGetPaint.setTextSize(m_defaultTextSize);
			m_whatYouGetPaint.setColor(VIEW_BG_COLOR);
			m_whatYouGetPaint.setTextAlign(Paint.Align.CENTER);
			m_whatYouGetPaint.setFakeBoldText(true);
			
			m_whatYouDownloadPaint = new Paint(m_whatYouGetPaint);
			m_installForPaint = new Paint(m_whatYouGetPaint);
			m_pricePaint = new Paint(m_whatYouGetPaint);

			m_textMargin = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
		}
		
		/**
		 * Clearing the pending-destruction mark is what stops the next timer expiry in tick from
		 * dropping this banner.
		 */
		public synchronized void setBannerAd(Bitmap img, String url)
		{
			Debug.log("Setting normal TJ banner ad. URL=" + url);
			m_standardAdDrawable = new BitmapDrawable(img);
			m_standardAdReady = true;
			m_standardAdURL = url;
			m_standardAdPendingDestruction = false;
		}
		
		/**
		 * Only setAmount calls this, so changing the name, cost or currency alone keeps the old
		 * cached strings until the amount is set again.
		 */
		public synchronized void resetDrawInformation()
		{
			m_whatYouGetPaint.setTextSize(m_defaultTextSize);
			m_whatYouDownloadPaint.setTextSize(m_defaultTextSize);
			m_installForPaint.setTextSize(m_smallerDefaultTextSize);
			m_pricePaint.setTextSize(m_defaultTextSize);
			m_buyStringPrettyWhatYouGet = null;
			m_buyStringPrettyWhatYouDownload = null;
			m_buyStringPrettyInstallFor = null;
			m_buyStringPrettyCost = null;
		}

		public boolean isFeaturedAdValidForBanners()
		{
			return (NO_FEATURED_ADS_IN_BANNER_ROTATION ? false : isFeaturedAdValid());
		}
		
		/**
		 * Every field shown here must be present, the icon included, which arrives asynchronously
		 * from setIcon.
		 */
		public boolean isFeaturedAdValid()
		{
			return m_icon != null &&
				m_amount > 0 &&
				m_cost != null &&
				m_currency != null &&
				m_appName != null &&
				m_targetURL != null &&
				m_adIterations > 0;
		}
		
		public boolean isBannerAdValid()
		{
			return m_standardAdReady && m_standardAdURL != null && m_standardAdDrawable != null;
		}
		
		public boolean isValid()
		{
			return isFeaturedAdValidForBanners() || isBannerAdValid();
		}
		
		/**
		 * A tap counts only when both the press and the release fall strictly inside the view; an
		 * invisible or invalid view does not consume the event.
		 */
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean retval = false;
			if (!isValid())
				return retval;
			if(getVisibility() != View.VISIBLE)
				return retval;
			
			retval = true;
			
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				{
					if (x > 0 && y > 0 && x < getWidth() && y < getHeight())
					{
						m_adPressed = true;
					}
				} break;
			case MotionEvent.ACTION_UP:
				{
					if (m_adPressed)
					{
						m_adPressed = false;
						if (x > 0 && y > 0 && x < getWidth() && y < getHeight())
						{
							if (isFeaturedAdValidForBanners())
								GameLet.instance.platformRequest(m_targetURL, false, true);
							else if (isBannerAdValid())
							{
								// Force a rotation on the next tick after the banner was clicked.
								FeaturedAppAd.instance.m_smallAdRotationTimer = 1;
								GameLet.instance.platformRequest(m_standardAdURL, false, true);
							}
						}
					}
				} break;
			}
			
			return retval;
		}
		
		/**
		 * Dropping the pressed flag on focus change stops a release after the window comes back
		 * from opening a link.
		 */
		public void onWindowFocusChanged(boolean hasWindowFocus)
		{
			m_adPressed = false;
			super.onWindowFocusChanged(hasWindowFocus);
		}
		
		/**
		 * invalidate runs on every path after the null check, so the view keeps redrawing each
		 * frame and picks up an ad as soon as one becomes valid.
		 */
		public synchronized void onDraw(android.graphics.Canvas g){
			if(!isValid())
				invalidate();
			else
			{
				if(GameLet.instance == null)
					return;
				
				final int w = getWidth();
				final int h = getHeight();
				
				
				if (isFeaturedAdValidForBanners())
				{
					m_background.draw(g);
					if (m_buyStringPrettyWhatYouGet == null)
					{
						m_buyStringPrettyWhatYouGet = String.format(GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_EARN), m_amount, m_currency);
						m_buyStringPrettyWhatYouDownload = String.format(GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_WHAT_TO_GET), m_appName);
						m_buyStringPrettyInstallFor = GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_INSTALL_FOR);
						// The price may or may not already start with a $, so only add one when missing.
						m_buyStringPrettyCost = m_cost.startsWith("$") ? m_cost : "$" + m_cost;
						// Example: a cost of "0.00" becomes "$0.00" and is replaced by the
						// localized free string, while "1.99" shows as "$1.99".
						if(m_buyStringPrettyCost.equals("$0.00") || m_buyStringPrettyCost.equals("$Free") || m_buyStringPrettyCost.equals("$FREE"))
							m_buyStringPrettyCost = GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_FREE);
						GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouGet, m_whatYouGetPaint, SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
						GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouDownload, m_whatYouDownloadPaint, SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
						GluUtil.scalePaintToFitText(m_buyStringPrettyInstallFor, m_installForPaint, SoftwareImageFactory.TJ_PRICE_AREA.right - SoftwareImageFactory.TJ_PRICE_AREA.left);
						GluUtil.scalePaintToFitText(m_buyStringPrettyCost, m_pricePaint, SoftwareImageFactory.TJ_PRICE_AREA.right - SoftwareImageFactory.TJ_PRICE_AREA.left);
					}
					
					int diff = GluUtil.scaleRelativeToG1(2);
					// The icon is a square inset from the top-left corner; with h = 50 and diff =
					// 2 its side is 46 minus twice the border size.
					m_icon.setBounds(diff + SoftwareImageFactory.TJ_BORDER_SIZE, diff + SoftwareImageFactory.TJ_BORDER_SIZE, h - diff - SoftwareImageFactory.TJ_BORDER_SIZE, h - diff - SoftwareImageFactory.TJ_BORDER_SIZE);
					m_icon.draw(g);
				
					// The first line's baseline sits above the vertical centre by the margin plus
					// the descent, the second below it by the margin plus the ascent. Example: h =
					// 50, margin 4, descent 3, size 14 gives baselines at 18 and 36.
					drawTextNice(g, m_buyStringPrettyWhatYouGet, (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right) >> 1, (h >> 1) - m_textMargin - (int)m_whatYouGetPaint.descent(), m_whatYouGetPaint);
					drawTextNice(g, m_buyStringPrettyWhatYouDownload, (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right) >> 1, (h >> 1) + m_textMargin + (int)(m_whatYouDownloadPaint.getTextSize() - m_whatYouDownloadPaint.descent()), m_whatYouDownloadPaint);
					
					drawTextNice(g, m_buyStringPrettyInstallFor, (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.right) >> 1, (h >> 1) - m_textMargin - (int)m_installForPaint.descent(), m_installForPaint);
					drawTextNice(g, m_buyStringPrettyCost, (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.right) >> 1, (h >> 1) + m_textMargin + (int)(m_pricePaint.getTextSize() - m_pricePaint.descent()), m_pricePaint);
				}
				else if (isBannerAdValid())
				{
					m_standardAdDrawable.setBounds(0, 0, w, h);
					m_standardAdDrawable.draw(g);
				}
				
				invalidate();
			}
		}
		
		/**
		 * Draws the shadow first at a diagonal offset, then the text on top; it leaves the paint's
		 * color set to VIEW_BG_COLOR.
		 */
		private void drawTextNice(final android.graphics.Canvas g, final String str, final int x, final int y, final Paint paint)
		{
			final int OFFSET = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);
			
			paint.setColor(VIEW_TEXT_SHADOW_COLOR);
			g.drawText(str, x + OFFSET, y + OFFSET, paint);
			paint.setColor(VIEW_BG_COLOR);
			g.drawText(str, x, y, paint);
		}
		
	
		private int getDesiredWidth()
		{
			return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
		}
		
		private int getDesiredHeight()
		{
			return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
		}
		
		public void setCost(String m_cost) {
			this.m_cost = m_cost;
		}

		public void setStoreId(String m_storeId) {
			this.m_storeId = m_storeId;
		}

		public void setAppName(String m_appName) {
			this.m_appName = m_appName;
		}

		public void setAppDescription(String m_appDescription) {
			this.m_appDescription = m_appDescription;
		}

		/**
		 * Resetting first makes the next draw rebuild every cached string with the new amount.
		 */
		public void setAmount(int m_amount) {
			this.resetDrawInformation();
			this.m_amount = m_amount;
		}

		public void setTargetURL(String m_targetURL) {
			this.m_targetURL = m_targetURL;
		}

		public void setAdIterations(int m_adIterations) {
			this.m_adIterations = m_adIterations;
		}

		public void setFullScreenAdURL(String m_fullscreenURL) {
			this.m_fullscreenURL = m_fullscreenURL;
		}

		/**
		 * Only one download can be running; a call made meanwhile is logged and dropped without
		 * recording its URL. The thread clears m_getIconThread when it finishes, so a later call
		 * can start again.
		 */
		public void setIcon(final String url)
		{
			if (m_getIconThread != null)
				Debug.log("Attempted to get featured app icon while thread is active.");
			else
			{
				m_iconURL = url;
				m_getIconThread = new Thread(){
					public void run() {
						HttpURLConnection huc = null;
						try
						{
							Debug.log("Getting icon from: " + url);
							
							huc = GluUtil.createURLConnection(url, 0);

							final int result = huc.getResponseCode();
							// On any other response code m_icon keeps its previous value.
							if (result == HttpURLConnection.HTTP_OK)
							{
								Debug.log("creating icon...");
								// Decode the icon directly from the connection's input stream.
								Drawable tmp = Drawable.createFromStream(huc.getInputStream(), url);
								Debug.log("done creating icon...");
								// Assigned from the worker thread; onDraw reads it on the UI
								// thread on later frames.
								m_icon = tmp;
							}
							else
								Debug.log("Failed to get featured app icon with response code: " + result);
						}
						catch (Exception ex)
						{
							Debug.log("Failed to get featured app icon", ex);
							if (huc != null)
								huc.disconnect();
							m_getIconThread = null;
							return;
						}
						
						try
						{
							huc.disconnect();
						}
						catch (Exception ex)
						{
							// ignored
						}
						m_getIconThread = null;
					}
				};
				m_getIconThread.start();
			}
		}

		public void setCurrencyName(String currencyName) {
			this.m_currency = currencyName;
		}

		public String getCost() {
			return m_cost;
		}

		public String getStoreId() {
			return m_storeId;
		}

		public String getAppName() {
			return m_appName;
		}

		public String getAppDescription() {
			return m_appDescription;
		}

		public int getAmount() {
			return m_amount;
		}

		public String getTargetURL() {
			return m_targetURL;
		}

		public int getAdIterations() {
			return m_adIterations;
		}

		public String getFullScreenAdURL() {
			return m_fullscreenURL;
		}

		public String getIcon() {
			return m_iconURL;
		}

		public String getCurrencyName() {
			return m_currency;
		}
	
	}
	
	
	/**
	 * Created by the controller's constructor and read directly by tick, which reaches into its
	 * private fields.
	 */
	public FeaturedAppAdView m_view = null;
}
