/*
 * Stand-in for the Facebook Android SDK's dialog error (com.facebook.android.DialogError), which cannot be
 * had: what the stand-in reports when a dialog cannot be shown.
 */
package com.facebook.android;

public class DialogError extends Exception
{
	public DialogError(String message)
	{
		super(message);
	}
}
