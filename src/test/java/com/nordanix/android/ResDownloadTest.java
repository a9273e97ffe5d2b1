/*
 * Walks the resource download menu of ResFileDownloadView through its states by tapping its
 * buttons as a finger would and polling its m_state, while the manager downloads from the stub
 * server on another thread. The tests cover a full download and delete, resuming a stopped
 * download, the refusals for a wrong size, no server and a dropped connection, and the ad shown on
 * the download screen. tap and waitForState are reused from other tests to get past the menu. Each
 * test destroys its activity at the end, and the tests that download delete the resource file, so
 * the next one starts on the download prompt.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanix.android.ckcn.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** J2: the resource download menu, from the start through the app's own menu, manager and checks. */
@RunWith(RobolectricTestRunner.class)
public class ResDownloadTest
{
	static ResFileDownloadView menu()
	{
		return ResFileDownloadView.instance;
	}

	/** Taps a menu button as a finger would: down and up on it. */
	static void tap(int button)
	{
		// Touches land on the middle of the button's rectangle, as the menu stores it.
		Rect r = menu().m_buttonRects[button];
		long t = SystemClock.uptimeMillis();
		menu().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The up comes 50 ms after the down at the same point; idling the looper then runs what
		// the tap started.
		menu().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		ShadowLooper.idleMainLooper();
	}

	static void waitForState(int state) throws Exception
	{
		// Polls every 20 ms for up to 120 s, idling the looper so the state changes the download
		// thread posts are applied; on failure the assert message is the menu's current prompt.
		long end = System.currentTimeMillis() + 120000;
		while (menu().m_state != state && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(menu().m_prompt, state, menu().m_state);
	}

	@Test
	public void downloadsChecksPlaysAndDeletes() throws Exception
	{
		GameLet game = TestApp.start();
		assertEquals(ResFileDownloadView.STATE_DOWNLOAD_PROMPT, menu().m_state);
		// The prompt must state the download size in megabytes.
		assertTrue(menu().m_prompt, menu().m_prompt.contains(GluUtil.getMegabyteString(GameLet.RES_FILE_SIZE_TO_USE)));
		// A prompt too tall for its box shrinks only until its lines fit.
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The paint starts at size 20; the call must leave "Download now" on one line with the
		// size at 10, so a prompt stops shrinking once it fits.
		assertEquals(1, GluUtil.wrapText("Download now", 1000, paint, 10).size());
		assertEquals(10, paint.getTextSize(), 0);
		tap(0); // phone memory
		assertEquals(ResFileDownloadView.STATE_WIFI_WARNING, menu().m_state);
		tap(0); // download anyway
		waitForState(ResFileDownloadView.STATE_PLAY_OR_DELETE);
		// The finished file must have exactly the expected size and sit at the final disk path,
		// with the temporary file gone.
		assertEquals(GameLet.RES_FILE_SIZE_TO_USE, GluUtil.findResourceFile().length());
		assertEquals(GluUtil.getDiskFilename(), GluUtil.findResourceFile().getPath());
		assertFalse(new File(GluUtil.getTempDiskFilename()).exists());

		tap(0); // play
		// Play replaces the menu with the game's frame layout as the first child of the content
		// view.
		assertTrue(((ViewGroup) TestApp.content(game)).getChildAt(0) instanceof GluFrameLayout);
		TestApp.sm_controller.pause().stop().destroy();

		TestApp.start();
		// On the next start a file already present goes straight to the play-or-delete choice.
		assertEquals(ResFileDownloadView.STATE_PLAY_OR_DELETE, menu().m_state);
		tap(1); // delete
		assertEquals(ResFileDownloadView.STATE_DELETE_CONFIRM, menu().m_state);
		tap(0); // yes
		assertEquals(ResFileDownloadView.STATE_DOWNLOAD_PROMPT, menu().m_state);
		assertTrue(menu().m_prompt.startsWith(GluUtil.getString(R.string.IDS_DELETE_SUCCESS)));
		assertFalse(GluUtil.resFileExists());
		TestApp.sm_controller.pause().stop().destroy();
	}

	@Test
	public void stoppedDownloadResumesFromItsBytes() throws Exception
	{
		TestApp.start();
		tap(0);
		tap(0);
		// Spins until at least 1 MiB, 1 << 20 bytes, is on disk before the activity is destroyed
		// mid-download.
		while (GluDownloadResMgr.instance.m_bytesDownloaded < (1 << 20))
			Thread.sleep(1);
		TestApp.sm_controller.pause().stop().destroy();

		// Bytes already downloaded are kept: a mark outside the checksummed part must survive.
		File temp = new File(GluUtil.getTempDiskFilename());
		RandomAccessFile raf = new RandomAccessFile(temp, "rw");
		// Byte 2000 lies within the first MiB already written, so if resume fetched that part
		// again the 0x55 mark would be overwritten.
		raf.seek(2000);
		raf.write(0x55);
		raf.close();

		TestApp.start();
		assertEquals(ResFileDownloadView.STATE_RESUME_PROMPT, menu().m_state);
		assertTrue(GluDownloadResMgr.instance.m_bytesDownloaded >= (1 << 20));
		tap(0); // resume
		tap(0); // past the Wi-Fi warning
		waitForState(ResFileDownloadView.STATE_PLAY_OR_DELETE);
		raf = new RandomAccessFile(GluUtil.findResourceFile(), "r");
		raf.seek(2000);
		assertEquals(0x55, raf.read());
		raf.close();
		// Once the download completes, the status file that made resume possible is removed.
		assertFalse(new File(GluUtil.getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME).exists());
		GluUtil.findResourceFile().delete();
		TestApp.sm_controller.pause().stop().destroy();
	}

	@Test
	public void badDownloadsAreRefusedWithTheirMessage() throws Exception
	{
		GameLet game = TestApp.start();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network means no Wi-Fi warning, so a single tap starts each download
		// below.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		String url = game.m_nativeProperties.get(GameLet.RES_FILE_URL_KEY_TO_USE);

		// A file of the wrong size: on Wi-Fi there is no warning, and retry offers the download again.
		game.m_nativeProperties.put(GameLet.RES_FILE_URL_KEY_TO_USE, url + "?size=1000");
		tap(0);
		waitForState(ResFileDownloadView.STATE_FAILED);
		// The size message is formatted with the size received, 1000, and the expected size, and
		// nothing of the bad file is kept.
		assertEquals(String.format(GluUtil.getString(R.string.IDS_CHECKSUM_FAILED_SIZE), 1000L, GameLet.RES_FILE_SIZE_TO_USE), menu().m_prompt);
		assertFalse(new File(GluUtil.getTempDiskFilename()).exists());
		assertFalse(GluUtil.resFileExists());
		tap(0);
		assertEquals(ResFileDownloadView.STATE_DOWNLOAD_PROMPT, menu().m_state);

		// No server.
		game.m_nativeProperties.put(GameLet.RES_FILE_URL_KEY_TO_USE, "http://127.0.0.1:9/res.bin");
		tap(0);
		waitForState(ResFileDownloadView.STATE_FAILED);
		assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED), menu().m_prompt);

		// A connection the host cuts part way keeps its bytes, and retry resumes from them.
		tap(0);
		game.m_nativeProperties.put(GameLet.RES_FILE_URL_KEY_TO_USE, url + "?cut=1048576");
		tap(0);
		waitForState(ResFileDownloadView.STATE_FAILED);
		assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED), menu().m_prompt);
		// The host cuts the connection at 1048576 bytes, and all of them stay in the temporary
		// file for the retry.
		assertEquals(1048576, new File(GluUtil.getTempDiskFilename()).length());
		game.m_nativeProperties.put(GameLet.RES_FILE_URL_KEY_TO_USE, url);
		tap(0);
		// The retry on the full URL resumes from those bytes and must still complete and pass the
		// checks.
		waitForState(ResFileDownloadView.STATE_PLAY_OR_DELETE);
		GluUtil.findResourceFile().delete();
		TestApp.sm_controller.pause().stop().destroy();
	}

	@Test
	public void showsAndRotatesTheDownloadViewAdWhereTheNetworkHasOneUntilTheGameStarts() throws Exception
	{
		GameLet game = TestApp.start();
		// Without the ad properties the download view has no ad.
		assertEquals(null, ResDownloadViewGroup.instance.m_adView);
		TestApp.sm_controller.pause().stop().destroy();

		GluApplication.instance.m_nativeProperties.put("Glu-AdSense", "true");
		// AdSense on with AdMarvel off gives the download view its ad.
		GluApplication.instance.m_nativeProperties.put("Glu-AdMarvel", "false");
		game = TestApp.start();
		TextView ad = (TextView) GluAds.getResDLAdView();
		assertEquals(ResDownloadViewGroup.instance, ad.getParent());
		// The ad sits at the bottom of the content, with the height GluAds reports.
		assertEquals(TestApp.content(game).getHeight(), ad.getBottom());
		assertEquals(GluAds.getResDLAdViewHeight(), ad.getHeight());
		assertTrue(ad.getText().toString(), ad.getText().toString().startsWith("Ad 1 (FORMAT_300x250)"));
		// 25 s of looper time rotates the download view's ad to the next one.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertTrue(ad.getText().toString().startsWith("Ad 2 (FORMAT_300x250)"));

		// In the game the engine's first large ad shows, and only the engine's ticks rotate it.
		GameViewTest.play(game);
		AdsTest.ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN);
		assertTrue(AdsTest.slot(3).m_visible);
		// Here 60 s of looper time pass with no engine tick, and slot 3 must still show the first
		// ad.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(AdsTest.text(3), AdsTest.text(3).startsWith("Ad 1 (FORMAT_300x250)"));
		TestApp.sm_controller.pause().stop().destroy();
	}
}
