/*
 * Wraps analytics sessions and event logging, with a queue for events raised while no session is
 * open. init starts a session once unless Settings disables it, and pause and destroy end it.
 * resume starts it again and replays the queue in order. Every logged event carries two
 * parameters, "long" and "string", through one shared map that each call overwrites.
 */
package com.nordanix.android;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GluFlurry
{
	//
	// Defines, enums, typedefs, etc.
	//
	public static final String EVENT_APP_START = "EVENT_JAVA_START";
	public static final String EVENT_NATIVE_START = "EVENT_NATIVE_START";
	public static final String EVENT_OF_USER_AVOIDED_LOGIN = "EVENT_OPENFEINT_USER_DIDNT_LOGIN";
	public static final String EVENT_OF_LOGOUT = "EVENT_OPENFEINT_EXPLICIT_USER_LOGOUT";
	public static final String EVENT_OF_LOGIN = "EVENT_OPENFEINT_LOGIN";
	public static final String EVENT_DOWNLOAD_NETWORK = "EVENT_DOWNLOAD_NETWORK";
	
	public static final String PARAM_LONG = "long";
	public static final String PARAM_STRING = "string";

	
	
	//
	// Members.
	//
	public static final Map<String, String> PARAM_MAP = new HashMap<String, String>();
	
	/**
	 * True between a started and an ended session; it gates logging, error reports and queue
	 * flushing.
	 */
	public static boolean sm_isInit = false;

	public static class FlurryEvent
	{
		public String event;
		public long lValue;
		public String sValue;
		
		public FlurryEvent(String _event, long _lValue, String _sValue)
		{
			event = _event;
			lValue = _lValue;
			sValue = _sValue;
		}
	}
	
	public static Vector<FlurryEvent> sm_queuedEvents = new Vector<FlurryEvent>();

	
	//
	// Operations.
	//
	public static void init(Context context)
	{
		Debug.logSafe("Flurry init?");
		
		String packageToUse = context.getPackageName();
		String curKey = "YOUR_FLURRY_API_KEY";
		
		// Skips starting when a session is already open, so repeated init calls do not start a
		// second one.
		if ( (curKey != null) && (sm_isInit == false) && (Settings.FLURRY_DISABLED == false) )
		{
			Debug.logSafe("Yep, enabled!    package=" + packageToUse);
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.onStartSession(context, curKey);
			sm_isInit = true;
		}
		else
		{
			Debug.logSafe("Flurry disabled... (" + sm_isInit + ") set(" + Settings.FLURRY_DISABLED + ")" );
			Debug.logSafe("No flurry key for... " + packageToUse);
		}
	}
	
	public static void pause()
	{
		destroy();
	}
	
	public static void destroy()
	{
		Debug.logSafe("Flurry destroy?");
		
		if (sm_isInit)
		{
			Debug.logSafe("Yep, Flurry destroy!");
			// The session is ended against GameLet.instance, not the context that was passed to
			// init.
			FlurryAgent.onEndSession(GameLet.instance);
			sm_isInit = false;
		}
	}
	
	public static void resume()
	{
		// Flurry was destroyed in pause, so make sure we don't drop any events and re-init flurry.
		init(GameLet.instance);
		flushQueue();
	}
	
	public static int logEvent(String event)
	{
		return logEvent(event, 0l, null);
	}
	
	public static int logEvent(String event, long lValue, String sValue)
	{
		// Returns 1 when the event is sent now and 0 when it is queued for later.
		int result = 0;
		
		if (sm_isInit)
		{
			Debug.logSafe("Logging Flurry event: " + event + "   long: " + lValue + "   string: "  + GluUtil.safeString(sValue) );
			
			PARAM_MAP.put(PARAM_LONG, lValue + "");
			// A null string parameter is sent as an empty string.
			PARAM_MAP.put(PARAM_STRING, sValue == null ? "" : sValue);
			
			FlurryAgent.logEvent(event, PARAM_MAP);
			result = 1;
		}
		else
		{
			queueEvent(event, lValue, sValue);
		}
		
		return result;
	}
	
	public static void queueEvent(String event)
	{
		queueEvent(event, 0l, null);
	}
	
	public static void queueEvent(String event, long lValue, String sValue)
	{
		Debug.log("Not init: Queueing Flurry event.");
		sm_queuedEvents.addElement(new FlurryEvent(event, lValue, sValue));
	}
		
	public static void flushQueue()
	{
		Debug.log("Flushing Flurry event queue, size=" + sm_queuedEvents.size());
		
		// Oldest first, keeping the order the events were raised in. Without a session they stay
		// queued.
		while (sm_isInit && sm_queuedEvents.size() > 0)
		{
			FlurryEvent event = sm_queuedEvents.elementAt(0);
			sm_queuedEvents.removeElementAt(0);
			// Each event is removed before it is logged. logEvent would only queue it again if the
			// session had ended, and the loop condition rules that out.
			logEvent(event.event, event.lValue, event.sValue);
		}
	}
	
	public static void reportError(String message, Exception ex)
	{
		// Errors are dropped, not queued, when no session is open.
		if (sm_isInit)
		{
			FlurryAgent.onError(message, ex.toString(), ex.toString());
		}
	}
}
