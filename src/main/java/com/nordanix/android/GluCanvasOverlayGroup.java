package com.nordanix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nordanix.android.ckcn.R;

import java.util.Vector;

/**
 * The views drawn over the game view, each in a numbered slot with its own rect and visibility:
 * 0 the IAP view, 1 to 4 the ads (small ad, dark backdrop, large ad, its close button), 5 the web
 * view, 6 the non-modal alert, 10 and 11 the virtual home and back buttons, 12 the cursor. The
 * engine moves and shows them from the GL thread, so changes to the views reach the UI thread
 * through a handler.
 */
public class GluCanvasOverlayGroup extends ViewGroup
{
	public static final int NUM_VIEWS = 13;

	public static GluCanvasOverlayGroup instance = null;

	public static class CanvasView
	{
		public View m_view = null;
		public Rect m_rect = new Rect();
		public boolean m_visible = false;
	}

	public Vector<CanvasView> m_views = new Vector<CanvasView>();

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public GluCanvasOverlayGroup(Context context)
	{
		super(context);
		setId(GluUtil.GLU_VIEW_ID_GCOG);
	}

	public void init()
	{
		instance = this;
		m_views.setSize(NUM_VIEWS);

		addCanvasView(0, new IAP.IAPView(getContext()));
		addCanvasView(1, GluAds.getSmallInGameAdView());

		final View blackBackground = new View(getContext());
		blackBackground.setId(GluUtil.GLU_VIEW_ID_GCOG_BLACK_BG);
		blackBackground.setBackgroundColor(0xC0000000);
		addCanvasView(2, blackBackground);

		addCanvasView(3, GluAds.getLargeInGameAdView());

		final Button adClose = new Button(getContext());
		adClose.setId(GluUtil.GLU_VIEW_ID_GCOG_AD_CLOSE);
		adClose.setText(GluUtil.getString(R.string.IDS_CLOSE));
		adClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GluAds.setAdState(GluAds.AD_STATE_HIDE);
			}
		});
		addCanvasView(4, adClose);
		setViewWH(4, GluUtil.scaleRelativeToG1(80), GluUtil.scaleRelativeToG1(40));
		setViewXY(4, GluUtil.getScreenWidth() - m_views.elementAt(4).m_rect.width(), 0);

		final GluWebView webView = new GluWebView(getContext(), null);
		webView.setId(GluUtil.GLU_VIEW_ID_GCOG_WEBVIEW);
		addCanvasView(5, webView);

		addCanvasView(NonModalAlertView.OVERLAY_VIEW_ID, new NonModalAlertView(getContext()));

		addCanvasView(10, createVirtualButton(GluUtil.GLU_VIEW_ID_GCOG_HONEYCOMB_HOME, R.drawable.hchome, true));
		addCanvasView(11, createVirtualButton(GluUtil.GLU_VIEW_ID_GCOG_HONEYCOMB_BACK, R.drawable.hcback, false));
		// Until the engine places them, home sits in the bottom left corner and back in the bottom
		// right one.
		setVirtualButtonLocation(10, (GluUtil.ANDROID_ANCHOR_BOTTOM_LEFT << 28) | GluUtil.getScreenHeight());
		setVirtualButtonLocation(11, (GluUtil.ANDROID_ANCHOR_BOTTOM_RIGHT << 28) | (GluUtil.getScreenWidth() << 14) | GluUtil.getScreenHeight());

		final GluCursor cursor = new GluCursor(getContext());
		cursor.setId(GluUtil.GLU_VIEW_ID_GCOG_CURSOR);
		addCanvasView(12, cursor);
		setViewWH(12, cursor.getX2() - cursor.getX1() + 1, cursor.getY2() - cursor.getY1() + 1);
		setViewXY(12, cursor.getX1(), cursor.getY1());
	}

	/**
	 * Puts a view in a slot, hidden and covering the screen until its callers place it. Slots are
	 * added in order, so a higher slot draws over a lower one.
	 */
	private void addCanvasView(final int viewIdx, final View view)
	{
		final CanvasView cv = new CanvasView();
		cv.m_view = view;
		cv.m_rect.set(0, 0, GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
		m_views.setElementAt(cv, viewIdx);

		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		addView(view);
		applyCanvasView(cv);
	}

	private View createVirtualButton(final int id, final int drawableId, final boolean home)
	{
		final ImageView button = new ImageView(getContext());
		button.setId(id);
		button.setImageDrawable(GluUtil.getDrawable(drawableId));
		button.setImageAlpha(GluUtil.getVirtualButtonAlpha());
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (home)
					GameLet.instance.handlerSimulateHomeKey();
				else
					GameLet.instance.handlerSimulateBackKey();
			}
		});
		return button;
	}

	private void applyCanvasView(final CanvasView cv)
	{
		final View v = cv.m_view;
		final Rect r = cv.m_rect;
		v.setVisibility(cv.m_visible ? View.VISIBLE : View.INVISIBLE);
		v.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		v.layout(r.left, r.top, r.right, r.bottom);
	}

	private void applyCanvasViewOnUiThread(final CanvasView cv)
	{
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				applyCanvasView(cv);
			}
		});
	}

	public void setViewVisibility(final int viewIdx, final boolean visible)
	{
		final CanvasView cv = m_views.elementAt(viewIdx);
		cv.m_visible = visible;
		applyCanvasViewOnUiThread(cv);
	}

	public boolean isViewVisible(final int viewIdx)
	{
		return m_views.elementAt(viewIdx).m_visible;
	}

	public void setViewXY(final int viewIdx, final int x, final int y)
	{
		final CanvasView cv = m_views.elementAt(viewIdx);
		cv.m_rect.offsetTo(x, y);
		applyCanvasViewOnUiThread(cv);
	}

	public void setViewWH(final int viewIdx, final int w, final int h)
	{
		final CanvasView cv = m_views.elementAt(viewIdx);
		cv.m_rect.right = cv.m_rect.left + w;
		cv.m_rect.bottom = cv.m_rect.top + h;
		applyCanvasViewOnUiThread(cv);
	}

	/**
	 * Puts another view in a slot, keeping the slot's rect, visibility and drawing order.
	 */
	public void changeTrueView(final int viewIdx, final View view)
	{
		((Activity) getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				final CanvasView cv = m_views.elementAt(viewIdx);
				if (cv.m_view == view)
					return;

				final int childIdx = indexOfChild(cv.m_view);
				removeView(cv.m_view);
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				cv.m_view = view;
				addView(view, childIdx);
				applyCanvasView(cv);
			}
		});
	}

	public void handlerShowSmallAd()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				GluAds.handledShowSmallAd();
			}
		});
	}

	public void handlerShowLargeAd()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				GluAds.handledShowLargeAd();
			}
		});
	}

	/**
	 * Places virtual button 10 (home) or 11 (back). xyanchor packs the anchor, x and y as
	 * GluUtil.xyanchorTo* read them; the anchor tells which point of the button lands on x, y.
	 * The buttons show only on devices without hardware home and back keys.
	 */
	public void setVirtualButtonLocation(final int viewIdx, final int xyanchor)
	{
		final int anchor = GluUtil.xyanchorToAnchor(xyanchor);
		final Rect r = m_views.elementAt(viewIdx).m_rect;
		final Drawable d = ((ImageView) m_views.elementAt(viewIdx).m_view).getDrawable();
		int x = GluUtil.xyanchorToX(xyanchor);
		int y = GluUtil.xyanchorToY(xyanchor);

		if ((anchor & 0x3) == GluUtil.ANDROID_ANCHOR_HCENTER)
			x -= d.getIntrinsicWidth() / 2;
		else if ((anchor & 0x3) == GluUtil.ANDROID_ANCHOR_RIGHT)
			x -= d.getIntrinsicWidth();
		if ((anchor & 0xC) == GluUtil.ANDROID_ANCHOR_VCENTER)
			y -= d.getIntrinsicHeight() / 2;
		else if ((anchor & 0xC) == GluUtil.ANDROID_ANCHOR_BOTTOM)
			y -= d.getIntrinsicHeight();

		r.set(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
		setViewVisibility(viewIdx, GluUtil.deviceNeedsVirtualCoreButtons());
	}

	/**
	 * Keys go to the web view while it is shown, and no further.
	 */
	public boolean handleKeyDown(final int keyCode, final KeyEvent event)
	{
		if (!isViewVisible(5))
			return false;
		GluWebView.instance.onKeyDown(keyCode, event);
		return true;
	}

	public boolean handleKeyUp(final int keyCode, final KeyEvent event)
	{
		if (!isViewVisible(5))
			return false;
		GluWebView.instance.onKeyUp(keyCode, event);
		return true;
	}

	/**
	 * The topmost shown view under the screen point x, y, leaving out the cursor itself, or -1.
	 */
	public int findCursorClickableView(final int x, final int y)
	{
		for (int i = m_views.size() - 1; i >= 0; --i)
		{
			final CanvasView cv = m_views.elementAt(i);
			if (i != 12 && cv != null && cv.m_visible && cv.m_rect.contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Sends a press or release at the screen point x, y to the view in a slot. Returns whether
	 * that view used it; false with no view (-1).
	 */
	public boolean sendFakeTouchEvent(final int viewIdx, final boolean pressed, final int x, final int y)
	{
		if (viewIdx < 0)
			return false;

		final CanvasView cv = m_views.elementAt(viewIdx);
		final MotionEvent event = GluUtil.createFakeMotionEvent(pressed ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x - cv.m_rect.left, y - cv.m_rect.top);
		final boolean used = cv.m_view.dispatchTouchEvent(event);
		event.recycle();
		return used;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		setMeasuredDimension(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		for (int i = 0; i < m_views.size(); ++i)
		{
			if (m_views.elementAt(i) != null)
				applyCanvasView(m_views.elementAt(i));
		}
	}
}
