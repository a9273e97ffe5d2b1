package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * J3, J4, J5, J6 and J10: the game view, its engine loop and what the engine asks of it, through
 * GluJNICallback as the engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	private static final GL10 GL = TestApp.gl();

	/** Starts the app, puts a resource file in place, plays and gives the game the GL surface. */
	static GameLet startGame() throws Exception
	{
		TestApp.engineCalls();
		return play(TestApp.start());
	}

	/** Plays from the resource menu, with the resource file in place, into the running game view. */
	static GameLet play(GameLet game) throws Exception
	{
		new File(GluUtil.getDiskFilename()).createNewFile();
		game.startGame();
		playSurface();
		return game;
	}

	/** Plays the host's part once the game view is up: the surface is made, sized and drawn. */
	static void playSurface() throws Exception
	{
		ShadowLooper.idleMainLooper();
		GameRenderer renderer = (GameRenderer) TestApp.renderer(GluView.instance);
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 800, 480);
		renderer.onDrawFrame(GL);
		runGLEvents();
	}

	/** Waits until the GL thread has run every event queued so far, then runs the UI thread's. */
	static void runGLEvents() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		GluView.instance.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	/** The calls that reached the engine since the last look, after the queued ones have run. */
	static List<String> engine() throws Exception
	{
		runGLEvents();
		return TestApp.engineCalls();
	}

	static MotionEvent touch(int action, int x, int y)
	{
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return e;
	}

	// J3: the engine starts on the first surface; pause saves and suspends, focus resumes, a quit
	// the engine queues is sent from the GL thread and its answer finishes the activity.
	@Test
	public void engineLoopForwardsPauseResumeAndQuit() throws Exception
	{
		GameLet game = startGame();
		assertTrue(game.m_JNIinit);
		assertTrue(((android.view.ViewGroup) TestApp.content(game)).getChildAt(0) instanceof GluFrameLayout);
		List<String> calls = engine();
		assertTrue(calls.toString(), calls.contains("initNativeLibrary 800 480 565"));
		assertTrue(calls.indexOf("systemEvent 6 0") < calls.indexOf("tickAndDraw 800 480"));

		TestApp.sm_controller.pause();
		assertTrue(game.m_nativeSuspended);
		// The paused view draws no frames: the save runs as a queued event, before the suspend.
		assertEquals(Arrays.asList("systemEvent 9 0", "systemEvent 1 0"), engine());
		assertFalse(GameRenderer.instance.m_immediateSaveAfterTick);

		TestApp.sm_controller.resume();
		GluView.instance.onWindowFocusChanged(true);
		assertFalse(game.m_nativeSuspended);
		assertEquals(Arrays.asList("systemEvent 2 0"), engine());

		GluJNICallback.systemEvent(2, 0, null);
		assertTrue(game.nativeNotReady());
		GameRenderer.instance.onDrawFrame(GL);
		assertEquals(Arrays.asList("systemEvent 3 0"), engine());
		assertTrue(game.destroyedFromNative);
		assertTrue(game.isFinishing());
	}

	// J3: destroying a paused game waits for the pending save without spinning forever.
	@Test
	public void destroyAfterPauseSavesAndTearsDownTheEngine() throws Exception
	{
		GameLet game = startGame();
		TestApp.engineCalls();
		TestApp.sm_controller.pause().stop().destroy();
		assertTrue(game.destroyedFromAndroid);
		List<String> calls = TestApp.engineCalls();
		// The suspend notice goes through the GL thread's queue and may reach the engine on either
		// side of the teardown.
		calls.remove("systemEvent 1 0");
		assertEquals(calls.toString(), "systemEvent 3 0", calls.get(calls.size() - 1));
		// The engine's answer to event 3 came back through GluJNICallback.systemEvent(1).
		assertTrue(game.destroyedFromNative);
		assertNull(GameLet.instance);
	}

	// J4: MENU and BACK go to the engine on the GL thread, other keys do not on a plain device;
	// touches reach the engine as presses and releases.
	@Test
	public void keysAndTouchesReachTheEngine() throws Exception
	{
		startGame();
		engine();
		GluView view = GluView.instance;
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(view.m_keyStates[KeyEvent.KEYCODE_MENU]);
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertFalse(view.m_keyStates[KeyEvent.KEYCODE_MENU]);
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 120, 90));
		assertEquals(Arrays.asList("keyPressed 82", "systemEvent 8 0", "keyReleased 82", "pointerPressed 100 100 0", "pointerReleased 120 90 0"), engine());
	}

	// J4: the engine shows and hides the soft keyboard.
	@Test
	public void engineShowsAndHidesTheSoftKeyboard() throws Exception
	{
		GameLet game = startGame();
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		GluJNICallback.systemEvent(6, 1, null);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		GluJNICallback.systemEvent(7, 0, null);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	// J4: on a PSP-style device the engine shows the cursor, and its click reaches the engine as a
	// touch where nothing over the game takes it.
	@Test
	public void pspCursorClicksThroughToTheEngine() throws Exception
	{
		ShadowBuild.setModel("R800i");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch", true);
		startGame();
		engine();
		GluJNICallback.systemEvent(20, 1, null);
		assertTrue(GluCursor.instance.isActive());
		GluView.instance.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		GluView.instance.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// The cursor starts in the middle of the 800 x 480 screen.
		assertEquals(Arrays.asList("pointerPressed 400 240 0", "pointerReleased 400 240 0"), engine());
		// A touchpad touch right of the pad's radius steers the cursor right at full speed.
		GluView.instance.onTouchEvent(touchpad(MotionEvent.ACTION_DOWN, 400, 180));
		assertEquals(GluCursor.MAX_VEL_LEVEL, GluCursor.instance.m_touchXVel);
		GluView.instance.onTouchEvent(touchpad(MotionEvent.ACTION_UP, 400, 180));
		GluJNICallback.systemEvent(20, 0, null);
		assertFalse(GluCursor.instance.isActive());
		// Without the cursor the touchpad is the dock adapter's: a touch released out of its range
		// still ends.
		GluView.instance.onTouchEvent(touchpad(MotionEvent.ACTION_DOWN, 100, 100));
		GluView.instance.onTouchEvent(touchpad(MotionEvent.ACTION_UP, 400, 100));
		assertEquals(Arrays.asList("pointerPressed 100 100 0", "pointerReleased 0 0 0"), engine());
	}

	static MotionEvent touchpad(int action, int x, int y)
	{
		MotionEvent e = touch(action, x, y);
		e.setSource(InputDevice.SOURCE_TOUCHPAD);
		return e;
	}

	// J5: the engine's quit prompt quits on yes only, and an alert showing then goes with the game.
	@Test
	public void quitPromptQuitsOnYesOnly() throws Exception
	{
		GameLet game = startGame();
		NonModalAlertView.queueAlert("shown while quitting", 4000);
		GluJNICallback.systemEvent(9, 0, null);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(game.m_destroyQueued);

		GluJNICallback.systemEvent(9, 0, null);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.m_destroyQueued);
		GameRenderer.instance.onDrawFrame(GL);
		assertTrue(game.isFinishing());
		TestApp.sm_controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	// J5: non-modal alerts show one after another, each for its own time, over a running game.
	@Test
	public void nonModalAlertsShowInTurn() throws Exception
	{
		startGame();
		NonModalAlertView.queueAlert("first", 1000);
		NonModalAlertView.queueAlert("second", 3000);
		ShadowLooper.idleMainLooper();
		GluCanvasOverlayGroup overlay = GluCanvasOverlayGroup.instance;
		assertTrue(overlay.isViewVisible(6));
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(overlay.isViewVisible(6));
		ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
		assertFalse(overlay.isViewVisible(6));
	}

	// J6: more games opens in the in-game web view, whose links load once in it, and which a touch
	// on the game or back with no history closes; upgrade and open URL go to an outside viewer,
	// upgrade leaving the game.
	@Test
	public void linksOpenInTheWebViewOrOutside() throws Exception
	{
		GameLet game = startGame();
		GluJNICallback.systemEvent(11, 0, null);
		ShadowLooper.idleMainLooper();
		GluWebView web = GluWebView.instance;
		assertTrue(web.isShowing());
		assertEquals(game.m_nativeProperties.get(GameLet.KEY_MORE_GAMES_URL), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/gns/blog/more"));
		assertTrue(web.m_pageLoading);
		GluView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(GluWebView.instance.isShowing());

		GluJNICallback.systemEvent(11, 0, null);
		ShadowLooper.idleMainLooper();
		GluView.instance.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		assertFalse(GluWebView.instance.isShowing());

		GluJNICallback.systemEvent(12, 0, "http://127.0.0.1:18080/page".getBytes());
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:18080/page", opened.getDataString());
		assertFalse(game.isFinishing());

		GluJNICallback.systemEvent(10, 0, null);
		assertEquals(game.m_nativeProperties.get(GameLet.KEY_UPGRADE_URL), shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(game.isFinishing());
	}

	// J10: the engine's wake lock follows the user's setting, which is kept across starts.
	@Test
	public void wakeLockFollowsEngineAndUserSetting() throws Exception
	{
		GameLet game = startGame();
		GluJNICallback.systemEvent(4, 0, null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));

		GluJNICallback.systemEvent(19, 0, null);
		assertFalse(lock.isHeld());
		assertEquals(0, GluJNICallback.systemEvent(18, 0, null));
		assertTrue(new File(GluUtil.getSecureSaveDirectory() + "wl").exists());
		TestApp.sm_controller.pause().stop().destroy();

		startGame();
		assertFalse(GameLet.instance.m_userWantsWakeLock);
		GluJNICallback.systemEvent(4, 0, null);
		assertNull(GameLet.instance.m_wakeLock);
	}

	// J10: time, network, in-game flag and the keyboard state the engine is told of.
	@Test
	public void engineReadsTimeNetworkAndKeyboardState() throws Exception
	{
		GameLet game = startGame();
		long now = System.currentTimeMillis() / 1000L;
		assertTrue(Math.abs(GluJNICallback.systemEvent(13, 0, null) - now) <= 2);
		engine();
		GluJNICallback.systemEvent(5, 0, null);
		assertTrue(Math.abs(Long.parseLong(engine().get(0).substring("updateTime ".length())) - now) <= 2);
		assertEquals(1, GluJNICallback.systemEvent(23, 0, null));
		GluJNICallback.systemEvent(14, 1, null);
		assertTrue(game.m_isInGame);

		// The engine was told the keyboard state when it started.
		assertTrue(game.m_keyboardState != -1);
		assertFalse(game.isKeyboardOpen());
		Configuration config = new Configuration(game.getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		TestApp.sm_controller.configurationChange(config);
		assertTrue(game.isKeyboardOpen());
		assertEquals(Arrays.asList("systemEvent 10 1"), engine());
	}

	// J10: the engine places the virtual back button by an anchor point; a tap there is a back key.
	@Test
	public void virtualBackButtonSitsWhereTheEngineAnchorsIt() throws Exception
	{
		startGame();
		engine();
		GluCanvasOverlayGroup overlay = GluCanvasOverlayGroup.instance;
		int w = overlay.m_views.elementAt(11).m_rect.width();
		int h = overlay.m_views.elementAt(11).m_rect.height();
		// Bottom right anchor at (700, 400).
		GluJNICallback.systemEvent(17, (GluUtil.ANDROID_ANCHOR_BOTTOM_RIGHT << 28) | (700 << 14) | 400, null);
		ShadowLooper.idleMainLooper();
		assertEquals(new android.graphics.Rect(700 - w, 400 - h, 700, 400), overlay.m_views.elementAt(11).m_rect);

		int cell = overlay.findCursorClickableView(700 - w / 2, 400 - h / 2);
		assertEquals(11, cell);
		overlay.sendFakeTouchEvent(cell, true, 700 - w / 2, 400 - h / 2);
		overlay.sendFakeTouchEvent(cell, false, 700 - w / 2, 400 - h / 2);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("keyReleased 4"), engine());
	}
}
