package com.nordanix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start (README): runs the app in Robolectric with the stub server up, walks it through its
 * first screens (resource menu, download, play, game view) and prints what each shows, the log and
 * the calls that reached the engine. Left out of the test run; started with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	private static void screen(String name, GameLet game) throws Exception
	{
		System.out.println("=== " + name + " ===");
		System.out.println(TestApp.describe(TestApp.content(game)));
		ResFileDownloadView menu = ResFileDownloadView.instance;
		if (menu != null && menu.isShown())
			System.out.println("menu: " + (menu.m_title == null ? "" : menu.m_title + ": ") + menu.m_prompt + " " + Arrays.toString(menu.m_buttonLabels));
		System.out.println("engine: " + TestApp.engineCalls());
	}

	@Test
	public void launch() throws Exception
	{
		ShadowLog.stream = System.out;
		GameLet game = TestApp.start();
		screen("Resource download menu", game);

		ResDownloadTest.tap(0); // phone memory
		screen("After choosing phone memory", game);
		if (ResFileDownloadView.instance.m_state == ResFileDownloadView.STATE_WIFI_WARNING)
			ResDownloadTest.tap(0); // download anyway
		ResDownloadTest.waitForState(ResFileDownloadView.STATE_PLAY_OR_DELETE);
		screen("Download done and checked", game);

		ResDownloadTest.tap(0); // play
		GameViewTest.playSurface();
		screen("Game view", game);
	}
}
