/*
 * Drives GluJNICallback's sound, music, vibration and movie events the way the engine would, after
 * GameViewTest.startGame has brought up the game view, and checks the results on Robolectric's
 * shadows of AudioTrack, MediaPlayer, Vibrator and VideoView. Listeners set on those shadows
 * capture the track and the player the app creates into fields, so later assertions can read their
 * states. appPauseAndResume runs the activity through a pause and a resume, so the tests can see
 * what an app pause stops and what its resume brings back. Video checks run only after the main
 * looper has been idled, so they see the view changes the events cause.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** J8 sound, music and vibration; J9 video: the engine's events from the game view, and app pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class SoundVideoTest
{
	/**
	 * CHECKACTIVE answers 1 while a movie is showing and 0 once it has ended, stopped or failed,
	 * as the assertions below show.
	 */
	private static final int PLAY = GluJNICallback.MOVIE_EVENT_PLAY, CHECKACTIVE = GluJNICallback.MOVIE_EVENT_CHECKACTIVE;

	/**
	 * The AudioTrack that last received PCM data through the shadow's data listener; it is set
	 * only once the engine has written data.
	 */
	private AudioTrack m_track;
	/**
	 * Shadow of the last MediaPlayer created. JUnit makes a new test instance for each test, so
	 * this stays null when no player is ever built, which musicRules relies on.
	 */
	private ShadowMediaPlayer m_player;

	/** A media file in the resource directory, as the engine names it. */
	private static byte[] mediaFile(String name) throws Exception
	{
		// The empty file makes the engine's name resolve to an existing file in the local save
		// directory; names without one, such as "none.mp3", are refused.
		new FileOutputStream(GluUtil.getLocalSaveDirectory() + name).close();
		return name.getBytes();
	}

	/**
	 * The order matters: the checks run between pause and resume, and the game view then gets
	 * window focus and the looper runs, so the work posted by the resume is done before the caller
	 * checks states.
	 */
	private static void appPauseAndResume(Runnable whilePaused)
	{
		TestApp.sm_controller.pause();
		whilePaused.run();
		TestApp.sm_controller.resume();
		GluView.instance.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void soundMusicAndVibrationFollowTheEngineAndTheApp() throws Exception
	{
		GameLet game = GameViewTest.startGame();
		// The listeners are set before any event, so the track and player are captured when first
		// used.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> m_track = track);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_player = shadow);
		// Every data source reports a 60000 ms duration with no preparation delay, so prepare
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		// PCM stream: the engine fills the array it asked for and hands it back.
		GluJNICallback.initAudioPlayback(16, 2, 22050);
		// The array may be longer than the 512 bytes asked for; only 512 are handed back.
		byte[] pcm = GluJNICallback.getAudioDataArray(512);
		assertTrue(pcm.length >= 512);
		// The states asserted below show type 6 writing the data and starting playback, 1 pausing
		// it and 2 resuming it.
		GluJNICallback.soundEvent(6, 512, pcm);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, m_track.getPlayState());
		GluJNICallback.soundEvent(1, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, m_track.getPlayState());
		GluJNICallback.soundEvent(2, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, m_track.getPlayState());

		// Music, looping.
		assertEquals(0, GluJNICallback.mp3Event(1, 1, mediaFile("theme.mp3")));
		assertEquals(ShadowMediaPlayer.State.STARTED, m_player.getState());
		// The engine passes a bare name; the player is given the full path in the local save
		// directory.
		assertEquals(DataSource.toDataSource(GluUtil.getLocalSaveDirectory() + "theme.mp3"), m_player.getDataSource());
		// Type 16 reports whether music is playing: 1 here, and 0 after destroy or when no file
		// was found.
		assertEquals(1, GluJNICallback.mp3Event(16, 0, null));

		// The app's pause pauses both; its resume resumes both.
		appPauseAndResume(() ->
		{
			assertEquals(AudioTrack.PLAYSTATE_PAUSED, m_track.getPlayState());
			assertEquals(ShadowMediaPlayer.State.PAUSED, m_player.getState());
		});
		// Both resume because the app's pause paused them; compare musicRules, where a player that
		// never started stays stopped.
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, m_track.getPlayState());
		assertEquals(ShadowMediaPlayer.State.STARTED, m_player.getState());

		// Vibration.
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		GluJNICallback.vibrationEvent(1, 300);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The 300 passed to event type 1 is the vibration length in milliseconds.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		GluJNICallback.vibrationEvent(0, 0);
		assertFalse(shadowOf(vibrator).isVibrating());

		// Stop and destroy.
		GluJNICallback.soundEvent(3, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, m_track.getPlayState());
		GluJNICallback.mp3Event(5, 0, null);
		// Type 5 releases the player, so the shadow reaches END and the play query then answers 0.
		assertEquals(ShadowMediaPlayer.State.END, m_player.getState());
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
	}

	@Test
	public void musicRules() throws Exception
	{
		GameViewTest.startGame();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_player = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		// A missing file plays nothing.
		GluJNICallback.mp3Event(1, 0, "none.mp3".getBytes());
		// No MediaPlayer is built at all for a missing file, so the capture field stays null.
		assertNull(m_player);
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));

		// Music that the engine disabled starts only when enabled again, and an app resume does
		// not start it.
		GluJNICallback.mp3Event(6, 0, null);
		// After type 6 the track is loaded and prepared but not started.
		GluJNICallback.mp3Event(1, 0, mediaFile("menu.mp3"));
		assertEquals(ShadowMediaPlayer.State.PREPARED, m_player.getState());
		appPauseAndResume(() -> {});
		assertEquals(ShadowMediaPlayer.State.PREPARED, m_player.getState());
		GluJNICallback.mp3Event(7, 0, null);
		assertEquals(ShadowMediaPlayer.State.STARTED, m_player.getState());

		// Volumes are percentages, kept between the engine's minimum and maximum.
		GluJNICallback.mp3Event(15, 50, null);
		assertEquals(0.5f, m_player.getLeftVolume(), 0.001f);
		GluJNICallback.mp3Event(11, 40, null);
		assertEquals(0.4f, m_player.getLeftVolume(), 0.001f);
		GluJNICallback.mp3Event(8, 30, null);
		assertEquals(0.4f, m_player.getLeftVolume(), 0.001f);
		GluJNICallback.mp3Event(10, 10, null);
		GluJNICallback.mp3Event(9, 100, null);
		assertEquals(0.1f, m_player.getLeftVolume(), 0.001f);

		// A track that has finished is not restarted by an app resume.
		m_player.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		appPauseAndResume(() -> {});
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, m_player.getState());
	}

	@Test
	public void movieEventsPlayPauseResumeAndEndTheMovie() throws Exception
	{
		GameViewTest.startGame();
		GluVideoView video = GluVideoView.instance;
		ShadowVideoView shadow = shadowOf(video);

		// PLAY answers 1 when the file exists and the video view is there to play it.
		assertEquals(1, GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp")));
		ShadowLooper.idleMainLooper();
		assertEquals(GluUtil.getLocalSaveDirectory() + "intro.3gp", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertTrue(video.m_visible);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The game view is hidden while the movie covers the screen, and shown again when it ends.
		assertEquals(View.INVISIBLE, GluView.instance.getVisibility());
		assertEquals(1, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
		// Letterboxed to 854:480 across the 800x480 screen.
		video.getParent().requestLayout();
		ShadowLooper.idleMainLooper();
		// 800 * 480 / 854 is about 449.6, so the height rounds to 450, and (480 - 450) / 2 gives
		// the top of 15.
		assertEquals(15, video.getTop());
		assertEquals(450, video.getHeight());

		GluJNICallback.movieEvent(GluJNICallback.MOVIE_EVENT_PAUSE, 0, null);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		GluJNICallback.movieEvent(GluJNICallback.MOVIE_EVENT_RESUME, 0, null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// The end of the movie is reported through CHECKACTIVE, and the game view is back.
		shadow.getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper();
		assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertEquals(View.VISIBLE, GluView.instance.getVisibility());

		// Skipped by touch only once the engine allows it.
		GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp"));
		ShadowLooper.idleMainLooper();
		// Down time and event time are the same; a single ACTION_UP at (10, 10) stands for a tap.
		long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
		// Still 1: the first tap did not end the movie before the engine allowed skipping.
		assertEquals(1, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
		GluJNICallback.movieEvent(GluJNICallback.MOVIE_EVENT_SET_TOUCH_SKIPPABLE, 1, null);
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));

		// STOP, and the app's pause, end it too.
		GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp"));
		ShadowLooper.idleMainLooper();
		GluJNICallback.movieEvent(GluJNICallback.MOVIE_EVENT_STOP, 0, null);
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
		GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp"));
		ShadowLooper.idleMainLooper();
		// The app's pause stops the video, and the resume does not restart it: CHECKACTIVE then
		// reads 0.
		appPauseAndResume(() -> assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState()));
		assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));

		// A playback error ends the movie; a missing file is refused.
		GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp"));
		ShadowLooper.idleMainLooper();
		// Returning true tells MediaPlayer the error was handled, so no further error callbacks
		// follow.
		assertTrue(shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
		assertEquals(0, GluJNICallback.movieEvent(PLAY, 0, "none.3gp".getBytes()));
	}

	@Test
	public void movieEventBeforeTheGameViewIsRefused() throws Exception
	{
		TestApp.start();
		// TestApp.start reaches only the resource menu, where no video view has been made yet.
		assertNull(GluVideoView.instance);
		assertEquals(0, GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp")));
	}

	@Test
	public void deviceMovieActivityPlaysAndClearsThePendingFlag() throws Exception
	{
		GameLet game = GameViewTest.startGame();
		// An OS version below ANDROID_OS_2_1 switches playback to DeviceMovieActivity; the finally
		// block restores the settings from the game's own version and model.
		GluUtil.determineVideoPlaybackSettings(GluUtil.ANDROID_OS_2_1 - 1, Build.MODEL);
		try
		{
			// Pass 0 ends the movie by completion, pass 1 by the engine's STOP event.
			for (int end = 0; end < 2; ++end)
			{
				assertEquals(1, GluJNICallback.movieEvent(PLAY, 0, mediaFile("intro.3gp")));
				// The flag is set as soon as PLAY is accepted, before the activity starts.
				assertTrue(game.m_dmaVideoPending);
				ShadowLooper.idleMainLooper();
				Intent intent = shadowOf(game).getNextStartedActivity();
				assertEquals(DeviceMovieActivity.class.getName(), intent.getComponent().getClassName());
				// The activity is built from the started intent, as the system would build it.
				DeviceMovieActivity movie = Robolectric.buildActivity(DeviceMovieActivity.class, intent).setup().get();
				// This path plays the SD card video file, not the local save path the engine
				// named.
				assertEquals(GluUtil.getSDVideoFile().getAbsolutePath(), shadowOf(DMAVideoView.instance).getVideoPath());
				assertEquals(ShadowVideoView.START, shadowOf(DMAVideoView.instance).getCurrentVideoState());
				assertEquals(1, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));

				if (end == 0)
					shadowOf(DMAVideoView.instance).getOnCompletionListener().onCompletion(null);
				else
					GluJNICallback.movieEvent(GluJNICallback.MOVIE_EVENT_STOP, 0, null);
				ShadowLooper.idleMainLooper();
				assertTrue(movie.isFinishing());
				assertEquals(0, GluJNICallback.movieEvent(CHECKACTIVE, 0, null));
			}
		}
		finally
		{
			GluUtil.determineVideoPlaybackSettings(game.m_platformVersionI, game.m_deviceModel);
		}
	}
}
