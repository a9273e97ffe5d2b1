package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J20: Tapjoy points, the offers wall and the featured app, driven by the engine's events. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyTest
{
	static int tj(int type, int param) throws Exception
	{
		int ret = GluJNICallback.tapjoyEvent(type, param, null, null);
		ShadowLooper.idleMainLooper();
		waitForPoints();
		return ret;
	}

	/** Waits for the request of the points total from the Tapjoy service to end. */
	static void waitForPoints() throws Exception
	{
		Field f = GluTapjoy.class.getDeclaredField("m_getTapPointsThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(GluTapjoy.instance);
		if (t != null)
			t.join(5000);
	}

	static String featured(int type)
	{
		String s = new String(GluJNICallback.tapjoyGetString(type));
		return s.substring(0, s.indexOf(0));
	}

	@Test
	public void pointsAreEarnedOnTheOffersWallSpentAndKeptAcrossARestartAndTheFeaturedAppReachesTheEngine() throws Exception
	{
		AdsTest.startGame();
		assertEquals(0, tj(GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY, 0));
		for (int i = 0; i < 5; i++)
			tj(GluTapjoy.TAPJOY_EVENT_TICK, 16);
		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY, 0));
		int before = tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0);

		String name = featured(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_APP_NAME);
		assertTrue(name, name.startsWith("Featured App"));
		// A read queues one rotation, however many ad ticks follow.
		for (int i = 0; i < 3; i++)
			AdsTest.ad(GluAds.AD_EVENT_TICK, 16);
		int n = Integer.parseInt(name.substring("Featured App ".length()));
		assertEquals("Featured App " + (n + 1), featured(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_APP_NAME));
		int amount = tj(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_AMOUNT, 0);
		assertTrue(amount > 0);
		assertEquals(3, tj(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY, 0));
		assertTrue(featured(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_TARGET_URL).startsWith("market://"));
		for (int i = 0; i < 50 && tj(GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY, 0) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY, 0));

		// Installing the featured app from the offers wall earns its points once the app resumes.
		tj(GluTapjoy.TAPJOY_EVENT_OPEN_INTERFACE, 0);
		AlertDialog wall = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		shadowOf(wall).clickOnItem(0);
		tj(GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME, 0);
		assertEquals(before + amount, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0));

		assertEquals(0, tj(GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS, before + amount + 1));
		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS, amount));
		assertEquals(amount, tj(GluTapjoy.TAPJOY_EVENT_GET_LAST_CONSUMED, 0));
		assertEquals(before, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0));

		// The spent points stay spent after a restart: tapjoy.dat keeps the total already handled,
		// and one found in the old save location moves to the secure one.
		File old = new File(GluUtil.getLocalSaveDirectory() + GluTapjoy.TAPJOY_STATUS_FILENAME);
		File secure = new File(GluUtil.getSecureSaveDirectory() + GluTapjoy.TAPJOY_STATUS_FILENAME);
		TestApp.sm_controller.pause().stop().destroy();
		assertTrue(secure.renameTo(old));
		AdsTest.startGame();
		for (int i = 0; i < 5; i++)
			tj(GluTapjoy.TAPJOY_EVENT_TICK, 16);
		assertEquals(before, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0));
		assertEquals(before + amount, tj(GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL, 0));
		assertFalse(old.exists());

		// On another device the save is dropped, so its handled total counts for nothing there.
		TestApp.sm_controller.pause().stop().destroy();
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "another-device");
		AdsTest.startGame();
		for (int i = 0; i < 5; i++)
			tj(GluTapjoy.TAPJOY_EVENT_TICK, 16);
		assertEquals(before + amount, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0));

		// The featured app's shadow blends opaque colours with their alpha scaled, not overflowed.
		assertEquals(0x40000000, GluUtil.findMedianColorAndAlpha(64, 0, 128, 0x80000000, 0));
	}
}
