package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GnsTest
{
	static int gns(int type, int param, String ba, String ca)
	{
		return GluJNICallback.gnsEvent(type, param, ba == null ? null : ba.getBytes(), ca == null ? null : ca.toCharArray());
	}

	/**
	 * A back press on a web view, which has the focus on a device; Robolectric's web view takes
	 * no focus and hands key events to no handler, so they are given to its handlers here.
	 */
	static void back(View focused)
	{
		focused.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		focused.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** A tap on the control of a settings widget row, as the nav lays them out. */
	static void tapWidget(int row) throws Exception
	{
		TestApp.engineCalls();
		final int x = GlobalNav.DIALOG_WIDTH * 3 / 4;
		final int y = GlobalNavMainView.SECTION_TOP_MARGIN + GNSWidgetCollection.ROW_HEIGHT * row + GNSWidgetCollection.ROW_HEIGHT / 2;
		View v = GlobalNav.instance.m_mainView;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Whether the engine was handed this widget change since the last look. */
	static boolean engineGot(int id, int value) throws Exception
	{
		for (String call : TestApp.engineCalls())
			if (call.matches("gnsCallbackEvent \\d+ " + id + " " + value))
				return true;
		return false;
	}

	/** J7: the engine builds and opens the nav over the game; a widget change reaches it; back closes. */
	@Test
	public void engineOpensNavAndBackReturnsToGame() throws Exception
	{
		GameLet game = GameViewTest.startGame();
		gns(3, 0, "\1\1\1\1\1", null);
		gns(5, 0, null, "About this game");
		gns(6, 0, "4711", null);
		assertEquals(0, gns(12, 1, null, "Sound"));
		gns(1, 0, null, null);
		ShadowLooper.idleMainLooper();

		GlobalNav nav = GlobalNav.instance;
		assertEquals(View.VISIBLE, nav.getVisibility());
		assertTrue(game.m_gnsIsOpen && game.nativeSuspended());
		// Flag 3 is always cleared, and a request for tab 3 selects the settings tab.
		assertFalse(nav.m_tabView.m_validTabs[3]);
		gns(4, 3, null, null);
		assertEquals(0, nav.m_tabView.getSelectedTab());

		tapWidget(0);
		assertTrue(engineGot(0, 0));

		gns(4, 1, null, null);
		assertEquals("http://127.0.0.1:18080/gns/highscores?appid=4711", shadowOf(nav.m_mainView).getLastLoadedUrl());

		back(nav.m_mainView);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		assertFalse(game.m_gnsIsOpen || game.nativeSuspended());
	}

	/** A selector steps round its options; a button asks first and reaches the engine only when confirmed. */
	@Test
	public void selectorWrapsAndButtonAsksFirst() throws Exception
	{
		GameLet game = TestApp.start();
		int selector = gns(9, 0, null, "Difficulty");
		gns(13, selector, null, "Easy");
		gns(13, selector, null, "Hard");
		gns(14, 1, null, null);
		int button = gns(11, 0, null, "Reset");
		gns(15, button, null, "Erase your progress?");

		tapWidget(selector);
		assertTrue(engineGot(selector, 0));

		tapWidget(button);
		assertTrue(GluUtil.isModalDialogOpen());
		game.m_modalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(engineGot(button, 0));
		tapWidget(button);
		game.m_modalDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(engineGot(button, 0));
		assertFalse(GluUtil.isModalDialogOpen());
	}

	/** In a web tab, back walks the history first; a page reached by a tab change drops the history once. */
	@Test
	public void webTabBackUsesHistory() throws Exception
	{
		TestApp.start();
		GlobalNav nav = GlobalNav.instance;
		ShadowWebView web = shadowOf(nav.m_mainView);
		gns(4, 2, null, null);
		assertTrue(nav.m_mainView.m_pageLoading && nav.m_destroyHistory);
		web.pushEntryToHistory("http://127.0.0.1:18080/gns/blog?appid=");
		web.pushEntryToHistory("http://127.0.0.1:18080/gns/blog/more?appid=");
		back(nav.m_mainView);
		assertEquals(1, web.getGoBackInvocations());

		web.getWebViewClient().onPageFinished(nav.m_mainView, nav.m_mainView.getUrl());
		assertTrue(web.wasClearHistoryCalled());
		assertFalse(nav.m_mainView.m_pageLoading || nav.m_destroyHistory);
	}

	/** Links in the nav load once in its own view; store links go out as ACTION_VIEW. */
	@Test
	public void navLinksLoadOnceAndStoreLinksGoOut() throws Exception
	{
		GameLet game = TestApp.start();
		GlobalNavMainView main = GlobalNav.instance.m_mainView;
		WebViewClient client = shadowOf(main).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(main, "http://127.0.0.1:18080/gns/blog/more"));
		assertEquals("http://127.0.0.1:18080/gns/blog/more", shadowOf(main).getLastLoadedUrl());
		assertTrue(main.m_pageLoading);

		assertTrue(client.shouldOverrideUrlLoading(main, "https://market.android.com/details?id=x"));
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://market.android.com/details?id=x", i.getDataString());
	}
}
