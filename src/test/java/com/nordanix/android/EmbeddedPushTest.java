/*
 * Sends push broadcasts through the app and reads the outcome back through
 * GluJNICallback.pushEvent, whose first argument picks the query or action. Its answers are
 * compared with ONE, with null, or as NUL-padded UTF-8 text. ENABLED and the pending event are
 * static, so the @After method restores them for the next test.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.nordanix.android.ckcn.CK;
import com.urbanairship.push.IntentReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J13: a push from the push service reaches the engine and can launch the game. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedPushTest
{
	/**
	 * The single byte that several pushEvent queries return as their positive answer.
	 */
	private static final byte[] ONE = { 1 };

	/**
	 * The intent is limited to the app's package. Idling the main looper delivers it before the
	 * method returns.
	 */
	private static void push(Application app, String alert, String extra)
	{
		app.sendBroadcast(new Intent(IntentReceiver.ACTION_PUSH_RECEIVED).setPackage(app.getPackageName())
				.putExtra(IntentReceiver.EXTRA_ALERT, alert).putExtra(IntentReceiver.EXTRA_EXTRA, extra));
		ShadowLooper.idleMainLooper();
	}

	@After
	public void pushBackOn()
	{
		// A new process starts with push on until its saved setting is read.
		GluEmbeddedPush.ENABLED = true;
		// Drops any push a test left pending, so that the next test starts with none.
		GluEmbeddedPush.consumeEvent();
	}

	@Test
	public void pushReachesTheEngineAndItsNotificationLaunchesTheGame() throws Exception
	{
		TestApp.start();
		Application app = RuntimeEnvironment.getApplication();
		assertArrayEquals(ONE, GluJNICallback.pushEvent(8, 0, null));
		assertNotNull(GluJNICallback.pushEvent(9, 0, null));

		push(app, "A new bounty is posted", "bounty=7");
		assertArrayEquals(ONE, GluJNICallback.pushEvent(4, 0, null));
		// The text comes back as UTF-8 bytes with NUL characters, which are stripped before
		// comparing.
		assertEquals("A new bounty is posted", new String(GluJNICallback.pushEvent(5, 0, null), "UTF-8").replace("\0", ""));
		assertEquals("bounty=7", new String(GluJNICallback.pushEvent(6, 0, null), "UTF-8").replace("\0", ""));
		assertNull(GluJNICallback.pushEvent(10, 0, null));

		// The first notification posted for the push; sending its content intent starts
		// CK.GluActivity.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		shown.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(CK.GluActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(ONE, GluJNICallback.pushEvent(10, 0, null));

		// After the call with code 7, the queries with codes 4 and 10 both return null, so the
		// pending push is gone.
		GluJNICallback.pushEvent(7, 0, null);
		assertNull(GluJNICallback.pushEvent(4, 0, null));
		assertNull(GluJNICallback.pushEvent(10, 0, null));
	}

	@Test
	public void pushOffIsSavedAndDropsPushes() throws Exception
	{
		TestApp.start();
		Application app = RuntimeEnvironment.getApplication();
		GluJNICallback.pushEvent(3, 0, null);
		assertArrayEquals(ONE, GluJNICallback.pushEvent(2, 0, null));

		// ENABLED is set to true first, so reading false shows that the value came from the saved
		// setting.
		GluEmbeddedPush.ENABLED = true;
		GluEmbeddedPush.loadPushSettings();
		assertFalse(GluEmbeddedPush.ENABLED);

		// A push sent while push is off leaves nothing pending and posts no notification.
		push(app, "Ignored", "x=1");
		assertNull(GluJNICallback.pushEvent(4, 0, null));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
	}
}
