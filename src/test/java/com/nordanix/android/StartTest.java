package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts to the resource download menu, on a fresh install and on a second launch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsToTheResourceMenuTwice() throws Exception
	{
		GameLet first = TestApp.start();
		assertTrue(TestApp.content(first).toString(), ((android.view.ViewGroup) TestApp.content(first)).getChildAt(0) instanceof ResDownloadViewGroup);
		assertNotNull(GluApplication.instance.m_nativeProperties.get("Glu-Res-File-URL"));
		assertNotNull(IAP.instance);
		assertTrue(TestApp.engineCalls().contains("initJNILink 0 " + GameLet.LIBRARY));
		TestApp.sm_controller.pause().stop().destroy();

		GameLet second = TestApp.start();
		assertEquals(second, GameLet.instance);
		assertTrue(((android.view.ViewGroup) TestApp.content(second)).getChildAt(0) instanceof ResDownloadViewGroup);
		// The second launch links the same library path, not one prefixed twice.
		assertTrue(TestApp.engineCalls().contains("initJNILink 0 " + GameLet.LIBRARY));
		assertTrue(GameLet.LIBRARY.endsWith("/lib/libgamelib.so") && GameLet.LIBRARY.indexOf("/lib/") == GameLet.LIBRARY.lastIndexOf("/lib/"));
	}
}
