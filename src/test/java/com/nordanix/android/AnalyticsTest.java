/*
 * Sends analytics events in through GluJNICallback.analyticsEvent and checks FlurryAgent's
 * recorded events and session key as the activity stops and starts. The second test turns
 * analytics off by property and checks that resuming still returns. The tests share static state
 * in FlurryAgent and GluFlurry, so the first test clears the recorded events before it starts.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: analytics events from the app and the engine reach the analytics service. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	/**
	 * Encodes both strings with the platform charset and passes null as the last argument. The
	 * result is 1 while a session is open and 0 when there is none.
	 */
	static int engineEvent(String event, long value, String text)
	{
		return GluJNICallback.analyticsEvent(event.getBytes(), value, text.getBytes(), null);
	}

	@Test
	public void eventsReachTheServiceAndWaitInTheQueueWhileNoSessionIsOpen() throws Exception
	{
		FlurryAgent.events.clear();
		TestApp.start();
		assertNotNull(FlurryAgent.sessionKey);
		// Each event is recorded as "NAME {long=value, string=text}", so the engine call with 3
		// and "map1" becomes "LEVEL_DONE {long=3, string=map1}".
		assertTrue(FlurryAgent.events.toString(), FlurryAgent.events.contains("EVENT_JAVA_START {long=0, string=}"));
		assertEquals(1, engineEvent("LEVEL_DONE", 3, "map1"));
		assertTrue(FlurryAgent.events.contains("LEVEL_DONE {long=3, string=map1}"));

		TestApp.sm_controller.pause().stop();
		assertNull(FlurryAgent.sessionKey);
		// With no session, the event is kept in the queue instead of being recorded, and the next
		// start sends it.
		assertEquals(0, engineEvent("SHOP_OPENED", 0, "gold"));
		assertFalse(FlurryAgent.events.contains("SHOP_OPENED {long=0, string=gold}"));
		TestApp.sm_controller.start();
		assertNotNull(FlurryAgent.sessionKey);
		assertTrue(FlurryAgent.events.contains("SHOP_OPENED {long=0, string=gold}"));
		assertTrue(GluFlurry.sm_queuedEvents.isEmpty());
	}

	@Test
	public void withAnalyticsOffEventsStayQueuedAndResumingEnds() throws Exception
	{
		GluApplication.instance.m_nativeProperties.put("Glu-Flurry-Disabled", "true");
		TestApp.start();
		TestApp.sm_controller.pause().stop();
		engineEvent("LEVEL_DONE", 1, "map1");
		// What onStart runs, on a thread of its own so that a flush that never ends shows.
		Thread resume = new Thread(GluFlurry::resume);
		resume.setDaemon(true);
		resume.start();
		// This waits at most 5000 ms, so a resume that never returns fails the assertion below
		// instead of hanging the test.
		resume.join(5000);
		assertFalse(resume.isAlive());
		assertEquals("LEVEL_DONE", GluFlurry.sm_queuedEvents.lastElement().event);
	}
}
