/*
 * Checks the offline notifications the engine schedules through GluJNICallback.notificationEvent:
 * that each one is posted to the status bar when its time comes, and that the queue and the
 * enabled flag survive a restart, a reboot broadcast and a shutdown. freshProcess clears the
 * manager's statics before each test so each begins as a new process would. Due notifications are
 * posted either when the manager processes its queue for a given time or when the screen-on
 * broadcast arrives. Tests count posted notifications through Robolectric's shadow
 * NotificationManager.
 */
package com.nordanix.android;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** J12: the engine's offline notifications, posted to the status bar at their time. */
@RunWith(RobolectricTestRunner.class)
public class OfflineNotificationTest
{
	private Application m_app;
	/**
	 * Shadow of the system notification manager, used to count and read what was posted.
	 */
	private ShadowNotificationManager m_notifications;

	@Before
	public void freshProcess()
	{
		// Statics outlive a test; a new process starts with the service not loaded.
		OfflineNotificationManager.instance = null;
		OfflineNotificationManager.m_onmEnabled = -1;
		m_app = RuntimeEnvironment.getApplication();
		m_notifications = shadowOf((NotificationManager) m_app.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	private static int schedule(long seconds, String message)
	{
		// The message is sent NUL-terminated as a char array, with "Play" as the second text,
		// which the posted notification shows as its ticker.
		return GluJNICallback.notificationEvent(OfflineNotificationManager.NOTIFICATION_EVENT_SCHEDULE, seconds, 0, (message + "\0").toCharArray(), "Play".toCharArray());
	}

	@Test
	public void engineNotificationIsPostedAtItsTimeAndSurvivesARestart() throws Exception
	{
		TestApp.start();
		// A schedule of 0 s is due at once and is posted after the looper idles; the one at 3600 s
		// stays queued.
		assertEquals(1, schedule(0, "Your bounty is waiting"));
		assertEquals(1, schedule(3600, "Come back tomorrow"));
		ShadowLooper.idleMainLooper();

		assertEquals(1, m_notifications.size());
		Notification posted = m_notifications.getAllNotifications().get(0);
		assertEquals("Your bounty is waiting", shadowOf(posted).getContentText().toString());
		assertEquals("Play", posted.tickerText.toString());
		// Tapping the notification must open the game's activity.
		assertEquals(CK.GluActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// The game quits and the process goes; the next load reads the saved queue.
		TestApp.sm_controller.pause().stop().destroy();
		// Clearing the instance and loading again stands in for a new process, which must read the
		// queue back from storage.
		OfflineNotificationManager.instance = null;
		OfflineNotificationManager.loadONMService(m_app);
		// At 3599 s the second notification is not yet due; at 3601 s it is, bringing the count to
		// 2.
		OfflineNotificationManager.instance.processNotificationQueue(System.currentTimeMillis() + 1000L * 3599);
		assertEquals(1, m_notifications.size());
		OfflineNotificationManager.instance.processNotificationQueue(System.currentTimeMillis() + 1000L * 3601);
		assertEquals(2, m_notifications.size());
	}

	@Test
	public void disablingStopsThemAcrossRestartsAndEnablingBringsThemBack() throws Exception
	{
		TestApp.start();
		assertEquals(1, schedule(3600, "Later"));
		// The test expects event 11 to unload the service.
		GluJNICallback.notificationEvent(11, 0, 0, null, null);
		assertNull(OfflineNotificationManager.instance);

		// A reboot: the saved flag keeps the service off, whatever starts it.
		OfflineNotificationManager.m_onmEnabled = -1;
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(m_app.getPackageName()));
		ShadowLooper.idleMainLooper();
		TestApp.start();
		assertFalse(OfflineNotificationManager.getONMEnabled());
		assertNull(OfflineNotificationManager.instance);
		// While disabled, scheduling returns 0 and queues nothing.
		assertEquals(0, GluJNICallback.notificationEvent(OfflineNotificationManager.NOTIFICATION_EVENT_SCHEDULE, 0, 0, "x".toCharArray(), null));

		// Event 10 brings the service back, and the notification queued before disabling is still
		// there at 3601 s.
		GluJNICallback.notificationEvent(10, 0, 0, null, null);
		assertNotNull(OfflineNotificationManager.instance);
		OfflineNotificationManager.instance.processNotificationQueue(System.currentTimeMillis() + 1000L * 3601);
		assertEquals(1, m_notifications.size());
	}

	@Test
	public void bootReloadsAndScreenOnPostsWhatFellDue() throws Exception
	{
		TestApp.start();
		assertEquals(1, schedule(1, "Due in a second"));
		// Unloading first lets the boot broadcast show that it loads the service again.
		OfflineNotificationManager.unloadONMService();
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(m_app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertNotNull(OfflineNotificationManager.instance);
		assertEquals(0, m_notifications.size());

		// Real time passes while the looper's clock stands, so only the screen-on receiver can post it.
		Thread.sleep(1100);
		// This broadcast has no package set, as the system sends screen-on.
		m_app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(1, m_notifications.size());

		// Shutdown unloads the service, leaving no instance.
		m_app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN).setPackage(m_app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertNull(OfflineNotificationManager.instance);
	}

	@Test
	public void cancelAllEmptiesTheQueue() throws Exception
	{
		TestApp.start();
		schedule(0, "Soon");
		assertEquals(1, GluJNICallback.notificationEvent(OfflineNotificationManager.NOTIFICATION_EVENT_CANCEL_ALL, 0, 0, null, null));
		ShadowLooper.idleMainLooper();
		// Long.MAX_VALUE makes everything still queued due, so a count of 0 shows the queue was
		// emptied.
		OfflineNotificationManager.instance.processNotificationQueue(Long.MAX_VALUE);
		assertEquals(0, m_notifications.size());
	}
}
