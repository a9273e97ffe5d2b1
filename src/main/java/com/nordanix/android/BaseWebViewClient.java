package com.nordanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of a BaseWebView: a finished page ends the view's loading state, then the subclass
 * gets handlePageFinished.
 */
public abstract class BaseWebViewClient extends WebViewClient
{
	protected BaseWebViewClient()
	{
		super();
	}

	protected abstract void handlePageFinished();

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		((BaseWebView)view).m_pageLoading = false;
		handlePageFinished();
	}
}
