package com.nordanix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs the app in Robolectric with the stub server up, walks it through its
 * first screens and prints what each shows and the log. Left out of the test run; started with
 * -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		ShadowLog.stream = System.out;
		GameLet game = TestApp.start();
		System.out.println("=== Resource download menu ===");
		System.out.println(TestApp.describe(TestApp.content(game)));
	}
}
