/*
 * Serves as a web view that, while the first tab of the global nav is selected, paints its own
 * settings page instead of web content: a tiled background, the widget collection, then an about
 * header and a rounded box of wrapped about text. Layout sizes are scaled in the constructor, and
 * setAboutText must run before the settings page is measured or drawn, since both read the wrapped
 * lines. On platform version 9 and above, scrolling of that page is tracked by hand from touch
 * moves and applied by translating the canvas. Other tabs get normal page rendering plus a
 * progress bar, and the inner client hands some links to outside apps.
 */
package com.nordanix.android;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.nordanix.android.ckcn.R;

import java.util.Vector;

//**************************************************************************************
//* GlobalNavMainView class declaration
//*
//*
//**************************************************************************************
public class GlobalNavMainView extends BaseWebView {
	/**
	 * ********************************************************************************************
	 * CONSTANTS
	 * *********************************************************************************************
	 */
	// layout constants
	// settings widgets
	public static final int g1_ROUND_RECT_PADDING = 9;
	public static final int g1_ROUND_RECT_MARGIN = 18;
	public static final int g1_ROUND_EDGE_RADIUS = 6;
	// TODO: Remove FONT_SIZE. Put font size and font face into
	// a single Paint instance.
	public static final int g1_FONT_SIZE = 15;
	public static final int g1_SECTION_TOP_MARGIN = 20;
	// remeasured using scaleLayoutConstants()
	public static int ROUND_RECT_PADDING = g1_ROUND_RECT_PADDING;
	public static int ROUND_RECT_MARGIN = g1_ROUND_RECT_MARGIN;
	public static int ROUND_EDGE_RADIUS = 18;
	public static int SECTION_TOP_MARGIN = g1_SECTION_TOP_MARGIN;
	// TODO: Remove FONT_SIZE see above
	public static int FONT_SIZE = 18;

	/**
	 * ********************************************************************************************
	 * MEMBERS
	 * *********************************************************************************************
	 */
	// paint used to draw text 
	public Paint m_textPaint = null;
	public Paint m_headerPaint = null;
	public Paint m_headerShadowPaint = null;
	
	public String m_aboutText = null;
	public Vector<String> m_wrappedAboutText = null;
	public Paint m_roundRectPaint = null;
	
	public String m_aboutHeader = null;
	
	public int m_scrollOffset = 0;
	
	// Used in the hack to make scrolling work on some Gingerbread devices
	private int m_visibleViewHeight = 1;
	/**
	 * Together with the visible height, this bounds the manual scroll at full minus visible; both
	 * start at 1, so the bound is 0 until they are measured.
	 */
	private int m_fullSettingsViewHeight = 1;
	/**
	 * Manual scroll offset in pixels, kept within 0 and full height minus visible height by
	 * onTouchEvent.
	 */
	private int m_gingerbreadHackScroll = 0;
	private int m_hackScrollLastY = 0;

	/**
	 * ********************************************************************************************
	 * PUBLIC METHODS
	 * *********************************************************************************************
	 */
	public GlobalNavMainView()	{
		super(GameLet.instance);
		Debug.log("~~ GlobalNavMainView created");
		setId(1201);
		// set up web view client
		this.setWebViewClient(new GNWebViewClient());
		// Scaling must come before the paints read FONT_SIZE and before the widget collection is
		// sized from ROUND_RECT_PADDING.
		scaleLayoutConstants();
		// paint used to draw text
		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setTextSize(FONT_SIZE);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setColor(0xFF000000);
		
		m_headerPaint = new Paint(m_textPaint);
		m_headerPaint.setColor(0xFF303030);
		m_headerPaint.setTextAlign(Paint.Align.LEFT);
		m_headerPaint.setFakeBoldText(true);
		
		m_headerShadowPaint = new Paint(m_headerPaint);
		m_headerShadowPaint.setColor(0xFFFFFFFF);
		
		m_roundRectPaint = new Paint();
		m_roundRectPaint.setAntiAlias(true);
		m_roundRectPaint.setColor(0xa0ffffff);
		
		m_aboutHeader = GluUtil.getString(R.string.IDS_GNS_ABOUT);
		// The width is the dialog width minus padding on both sides; with the unscaled padding of
		// 9, that is DIALOG_WIDTH minus 18.
		new GNSWidgetCollection(GlobalNav.DIALOG_WIDTH - (ROUND_RECT_PADDING << 1), SECTION_TOP_MARGIN);
		
	}
	
	private void scaleLayoutConstants() {
		ROUND_RECT_PADDING = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_PADDING);
		ROUND_RECT_MARGIN = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_MARGIN);
		ROUND_EDGE_RADIUS = GluUtil.scaleRelativeToG1(g1_ROUND_EDGE_RADIUS);
		FONT_SIZE = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
		SECTION_TOP_MARGIN = GluUtil.scaleRelativeToG1(g1_SECTION_TOP_MARGIN);
	}
	
	@Override
	protected void handleBackWithEmptyHistory() {
		GlobalNav.instance.handleBackKey();
	}
	
	public void setAboutText(String s) {
		m_aboutText = s;
		// Wraps to the text area width; with unscaled padding 9 and margin 18, that is
		// DIALOG_WIDTH minus 54.
		m_wrappedAboutText = GluUtil.wrapText(m_aboutText, getTextAreaWidth(), m_textPaint);
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		// The settings page height replaces the web content range only while the settings tab is
		// shown and the nav is open.
		if (!isSettings() || !GameLet.instance.m_gnsIsOpen) {
			return super.computeVerticalScrollRange();
		}
		else {
			return calculateSettingsViewHeight();
		}
	}
	
	@Override
	protected int computeVerticalScrollOffset() {
		m_scrollOffset = super.computeVerticalScrollOffset();
		
		// On newer platforms the web view's own offset is replaced by the manual one; onDraw
		// translates by the cached m_scrollOffset.
		if (shouldFixBrokenSettingsScroll() && isSettings()) 
			m_scrollOffset = m_gingerbreadHackScroll;
		
		return m_scrollOffset;
	}
	
	@Override
	protected int computeVerticalScrollExtent() {
		// Cached so onTouchEvent can clamp the manual scroll.
		m_visibleViewHeight = super.computeVerticalScrollExtent();
		return m_visibleViewHeight;
	}
	
	public int calculateSettingsViewHeight() {
		// Unscaled, the fixed part is 18 + 36 + 40 = 94; three wrapped lines at font 15 add 45,
		// giving 139 before the widget height is added.
		int ret = (ROUND_RECT_PADDING << 1)  // padding above and below the text area
				  + (ROUND_RECT_MARGIN << 1) // margins above and below the text area
				  + (SECTION_TOP_MARGIN << 1)
				  + getTextAreaHeight();
		
		ret += GNSWidgetCollection.instance.calculateHeight();
		
		// Safety:
		// The view is always at least as high as the screen.
		m_fullSettingsViewHeight = Math.max(ret, getHeight());
		return m_fullSettingsViewHeight;
	}
	
	private final int getTextAreaHeight() {
		return FONT_SIZE * m_wrappedAboutText.size();
	}
	
	private final int getTextAreaWidth() {
		return GlobalNav.DIALOG_WIDTH - (ROUND_RECT_PADDING << 1) - (ROUND_RECT_MARGIN << 1);
	}
	
	protected final boolean isSettings() {
		// Tab index 0 is the settings page; with no nav instance this is false.
		return GlobalNav.instance == null ? false : GlobalNav.instance.m_tabView.getSelectedTab() == 0;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isSettings() ) {
			// Touch y is moved into page coordinates by adding the scroll offset; if the widgets
			// consume the touch, nothing else sees it.
			if (GNSWidgetCollection.instance.touchReceived(event.getAction(), 
					(int)event.getX(), (int)event.getY() + computeVerticalScrollOffset()))
				return true;
			else if (shouldFixBrokenSettingsScroll()) {
				final int action = event.getAction();
				final int x = (int)event.getX();
				final int y = (int)event.getY();
		
				// A down records the start y; each move or up subtracts twice the finger delta, so
				// dragging up 10 pixels scrolls 20 further down.
				if (action == MotionEvent.ACTION_DOWN) {
					m_hackScrollLastY = y;
				}
				else if (action == MotionEvent.ACTION_MOVE 
					  || action == MotionEvent.ACTION_UP)
				{
					// Scale the scroll by 2. 1 didn't feel like enough. This makes
					// it so you don't have to make ridiculous scrolls to reach the
					// bottom.
					m_gingerbreadHackScroll -= ((y - m_hackScrollLastY) << 1);
					
					m_hackScrollLastY = y;
					
					// Clamps to the page; with full height 800 and visible 480 the offset stays
					// within 0 to 320.
					if (m_gingerbreadHackScroll < 0)
						m_gingerbreadHackScroll = 0;
					else if (m_gingerbreadHackScroll > (m_fullSettingsViewHeight - m_visibleViewHeight))
						m_gingerbreadHackScroll = m_fullSettingsViewHeight - m_visibleViewHeight;
				}
			}
		}
		
		// Reached unless the widgets consumed the event, so the web view still handles its own
		// touches.
		return super.onTouchEvent(event);
	}
	
	private boolean shouldFixBrokenSettingsScroll() {
		// Manual scrolling is used only when the platform version is 9 or above.
		return GameLet.instance.m_platformVersionI >= 9;
	}

	public void drawHeader(Canvas g, String str, int y) {
		// The white shadow is drawn one pixel lower first, so the header paints over it; the
		// baseline sits half a font size below y.
		g.drawText(str, ROUND_RECT_PADDING + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN, (FONT_SIZE >> 1) + y + 1, m_headerShadowPaint);
		g.drawText(str, ROUND_RECT_PADDING + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN, (FONT_SIZE >> 1) + y, m_headerPaint);
	}
	
	@Override
	public void onDraw(Canvas g) {
		if (isSettings()) {
			// Shifts the page up by the scroll offset; the matching translate after painting
			// restores the canvas.
			if (shouldFixBrokenSettingsScroll())
				g.translate(0f, -m_scrollOffset);
			
			// Change the width to accommodate padding left and right.
			GNSWidgetCollection.instance.setCollectionWidth(getWidth() - (ROUND_RECT_PADDING << 1));

			int trueHeight = calculateSettingsViewHeight();
			
			int yPos = 0;
			
			Drawable tileImg = GlobalNav.instance.GNS_IMAGES[8];
			
			// The about section starts below all widgets plus one top margin.
			final int aboutSectionY = GNSWidgetCollection.instance.calculateHeight() + SECTION_TOP_MARGIN;
			
			// Draw bkground
			GluUtil.drawImageTiled(g,
								   tileImg,
								   0,
								   0,
								   getWidth(),
								   calculateSettingsViewHeight());
			
			// Draw settings
			yPos += aboutSectionY;
				
			// Draw header
			yPos += ROUND_RECT_MARGIN;
			drawHeader(g, m_aboutHeader, yPos);
			// Leaves one line of height for the header before the about box.
			yPos += FONT_SIZE;
			
			// Draw about rect
			g.drawRoundRect(new RectF(ROUND_RECT_PADDING,
									  yPos,
									  getWidth() - ROUND_RECT_PADDING,
									  trueHeight - (ROUND_RECT_PADDING << 1)),
									  ROUND_EDGE_RADIUS,
									  ROUND_EDGE_RADIUS,
									  m_roundRectPaint);
			
			// Draw about txt
			yPos += ROUND_RECT_PADDING - (int)m_textPaint.ascent();
			// The text paint is centre aligned, so every line is centred on half the view width.
			final int textX = getWidth() >> 1;
			// The first baseline is offset by the padding minus the ascent, which is negative;
			// later lines are one FONT_SIZE apart.
			for (int i = 0; i < m_wrappedAboutText.size(); i++) {
				g.drawText(m_wrappedAboutText.elementAt(i),
						   textX,
						   yPos + FONT_SIZE * i,
						   m_textPaint);
			}
			
			GNSWidgetCollection.instance.paint(g);
			if (shouldFixBrokenSettingsScroll())
				g.translate(0f, m_scrollOffset);
			
			// Requests another draw, so the settings page keeps repainting and manual scroll
			// changes show up.
			invalidate();
		} // Pass on to normal page rendering
		else {
			super.onDraw(g);
			drawProgressBar(g);
		}
	}	
	
	/**
	 * ********************************************************************************************
	 * INNER CLASSES
	 * *********************************************************************************************
	 */
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//*************************************************************************************
	//* Web view client
	//*
	//* 
	//*************************************************************************************
	private class GNWebViewClient extends BaseWebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	Debug.log("URL: " + url);
	    	// YouTube and market links open in an outside activity, and the current page is
	    	// reloaded so back navigation still works afterwards.
	    	if (url.startsWith("vnd.youtube") || url.contains("market.android.com")) {
	    		Uri uri = Uri.parse(url);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameLet.instance.startActivity(i);
	    		view.loadUrl(view.getUrl());
				// because we are using the view for the previous page
	    		// we need to try to re-load the page because it has
	    		// been changed to prematurely go forward, so after the
	    		// game returns, going backward would have trouble
	    	}
	    	else {
	    		((GlobalNavMainView)view).m_pageLoading = true;
	    		view.loadUrl(url);
	    	}
	        // Returning true means this client handles every URL itself, either by loading it or
	        // by passing it to another app.
	        return true;
	    }
	    
	    @Override
	    protected void handlePageFinished() {
			Debug.log("~~ handlePageFinished (GlobalNav web view)");
			// Conditionally destroy history.
			if (GlobalNav.instance != null && GlobalNav.instance.m_destroyHistory) {
				// History is cleared once per request; the flag is reset so later page loads keep
				// their history.
				GlobalNavMainView.this.clearHistory();
				GlobalNav.instance.m_destroyHistory = false;
			}
		}
	}
}
