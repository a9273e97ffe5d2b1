package com.nordanix.android;

/**
 * The voice chat module's singleton. GameLet creates it at start and drops it with the other
 * singletons.
 */
public class GluVOIP
{
	public static GluVOIP instance = null;

	public GluVOIP()
	{
		instance = this;
	}
}
