/*
 * Stand-in for the Facebook Android SDK's service error (com.facebook.android.FacebookError), which
 * cannot be had: what the stand-in service answers when it refuses a request or a post.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
