package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.nordanix.android.ckcn.R;

/**
 * The web view under GluWebView and GlobalNavMainView. Back goes back through the page history;
 * with no history left, the subclass decides what back does. While m_pageLoading is set the
 * progress image is drawn over the middle of the page.
 */
public abstract class BaseWebView extends WebView
{
	// Set when a load starts; BaseWebViewClient clears it when the page has finished.
	public boolean m_pageLoading = false;

	public BaseWebView(Context context)
	{
		super(context);
	}

	protected abstract void handleBackWithEmptyHistory();

	// Back is taken on release, so the release does not reach the view that gets the focus next.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		if (canGoBack())
			goBack();
		else
			handleBackWithEmptyHistory();
		return true;
	}

	public void drawProgressBar(Canvas g)
	{
		drawProgressBar(g, false);
	}

	/**
	 * With spin set the image turns with the clock, for views that redraw every frame.
	 */
	public void drawProgressBar(Canvas g, boolean spin)
	{
		if (!m_pageLoading)
			return;
		final Drawable img = GluUtil.getDrawable(R.drawable.progress);
		final int w = img.getIntrinsicWidth(), h = img.getIntrinsicHeight();
		final int x = getScrollX() + ((getWidth() - w) >> 1);
		final int y = getScrollY() + ((getHeight() - h) >> 1);
		g.save();
		if (spin)
			g.rotate((System.currentTimeMillis() >> 2) % 360, x + (w >> 1), y + (h >> 1));
		GluUtil.drawImage(g, img, x, y, x + w, y + h);
		g.restore();
	}
}
