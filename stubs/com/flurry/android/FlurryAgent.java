/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), an outside analytics service
 * that cannot be had: it keeps what it is told, the open session's key, the events logged with their
 * parameters, and the errors reported.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent
{
	public static boolean logEnabled = true;
	/** The key of the open session, null while none is open. */
	public static String sessionKey = null;
	/** Each event as its name and its parameters, e.g. "EVENT_JAVA_START {long=0, string=}". */
	public static final List<String> events = new ArrayList<String>();
	/** Each error as "id: message (class)". */
	public static final List<String> errors = new ArrayList<String>();

	public static void setLogEnabled(boolean enabled)
	{
		logEnabled = enabled;
	}

	public static void onStartSession(Context context, String key)
	{
		sessionKey = key;
	}

	public static void onEndSession(Context context)
	{
		sessionKey = null;
	}

	public static synchronized void logEvent(String event, Map<String, String> parameters)
	{
		events.add(event + " " + new TreeMap<String, String>(parameters));
	}

	public static synchronized void onError(String errorId, String message, String errorClass)
	{
		errors.add(errorId + ": " + message + " (" + errorClass + ")");
	}
}
