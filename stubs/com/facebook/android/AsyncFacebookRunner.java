/*
 * Stand-in for the Facebook Android SDK's background Graph API runner (com.facebook.android.AsyncFacebookRunner),
 * which cannot be had: each request asks the stand-in Facebook service on a thread of its own and hands
 * the answer (JSON text) or the service's error to the listener on that thread.
 */
package com.facebook.android;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response);
		void onFacebookError(FacebookError error);
	}

	private final Facebook m_facebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		m_facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener)
	{
		new Thread()
		{
			public void run()
			{
				final String response;
				try
				{
					response = m_facebook.request(graphPath);
				}
				catch (FacebookError error)
				{
					listener.onFacebookError(error);
					return;
				}
				listener.onComplete(response);
			}
		}.start();
	}
}
