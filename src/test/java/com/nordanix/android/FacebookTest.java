/*
 * Drives Facebook events through GluJNICallback.facebookEvent and checks two things: the posts,
 * friends and pictures the Facebook class produces, and the javaToNativeFacebook calls that reach
 * the engine. Every test starts with login(). It starts the game, sets an app id, logs in and
 * waits for two engine reports and a log line naming the user. Work that finishes on other threads
 * is waited for with reported() instead of being asserted at once.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.nordanix.android.ckcn.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** J21: the engine's Facebook events, answered by the stand-in service for its local user. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * This id is a key in Facebook.FRIENDS. The id "42" used below is not, which makes it the
	 * failing case.
	 */
	static final String FRIEND = "100000000000002";

	/**
	 * A null param stays null; otherwise it is passed as chars. Idling the main looper first lets
	 * UI-thread work posted by the event run before the result is returned.
	 */
	static int fb(int event, String param)
	{
		int ret = GluJNICallback.facebookEvent(event, 0, null, param == null ? null : param.toCharArray());
		ShadowLooper.idleMainLooper();
		return ret;
	}

	/** Waits until the engine has been told the calls ("javaToNativeFacebook <event> <int> [text]"). */
	static void reported(String... expected) throws Exception
	{
		// engine() returns only the calls made since the last look, so calls are gathered across
		// polls. Without this, expected calls that arrive in separate polls would never match
		// together.
		List<String> calls = new ArrayList<String>();
		IAPTest.waitFor(() ->
		{
			calls.addAll(GameViewTest.engine());
			return calls.containsAll(Arrays.asList(expected));
		});
	}

	static void login() throws Exception
	{
		GameViewTest.startGame();
		fb(GluFBConnect.FACEBOOK_EVENT_SET_APP_ID, "123456");
		fb(GluFBConnect.FACEBOOK_EVENT_LOGIN, null);
		reported("javaToNativeFacebook 6 0 " + Facebook.USER_ID, "javaToNativeFacebook 4 1");
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("uid = " + Facebook.USER_ID + ", name = " + Facebook.USER_NAME)));
	}

	static Bundle lastPost()
	{
		// Assumes at least one post exists; with none, the index is -1 and the call throws.
		return Facebook.POSTS.get(Facebook.POSTS.size() - 1);
	}

	@Test
	public void loginReportsTheUserLoadsFriendsAndLogsOut() throws Exception
	{
		login();
		assertEquals(1, fb(GluFBConnect.FACEBOOK_EVENT_SESSION_VALID, null));
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS, null);
		reported("javaToNativeFacebook 9 " + Facebook.FRIENDS.size());
		// m_friendInfo is flat, with each id followed by that friend's name, so its length is
		// twice the friend count.
		assertEquals(FRIEND, GluFBConnect.instance.m_friendInfo[0]);
		assertEquals(Facebook.FRIENDS.get(FRIEND), GluFBConnect.instance.m_friendInfo[1]);
		assertEquals(2 * Facebook.FRIENDS.size(), GluFBConnect.instance.m_friendInfo.length);

		fb(GluFBConnect.FACEBOOK_EVENT_LOGOUT, null);
		reported("javaToNativeFacebook 12 1");
		// After logout the session check returns 0 where it returned 1 before.
		assertEquals(0, fb(GluFBConnect.FACEBOOK_EVENT_SESSION_VALID, null));
	}

	@Test
	public void feedsInvitesAndQueuedPostsReachTheWallsAndAFailedPostIsReported() throws Exception
	{
		login();
		fb(GluFBConnect.FACEBOOK_EVENT_SEND_FEED, "Top score!");
		assertEquals("Top score!", lastPost().getString("message"));
		assertEquals(Facebook.USER_ID, lastPost().getString("wall"));

		// The param is "message~uid": the text before the tilde becomes the message and the id
		// after it becomes the wall.
		fb(GluFBConnect.FACEBOOK_EVENT_SEND_INVITE, "Play with me~" + FRIEND);
		assertEquals("Play with me", lastPost().getString("message"));
		assertEquals(FRIEND, lastPost().getString("wall"));

		// A queued feed goes to the user's own wall with its header and body, whatever friend was queued.
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_UID, FRIEND);
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_HEADER, "Bounty");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_BODY, "Three stars");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FEED_CAPTION, "Level 3 done");
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FEED, null);
		// The queued header becomes "name", the body becomes "description" and the caption stays
		// "caption".
		assertEquals("Level 3 done", lastPost().getString("caption"));
		assertEquals("Bounty", lastPost().getString("name"));
		assertEquals("Three stars", lastPost().getString("description"));
		assertEquals(Facebook.USER_ID, lastPost().getString("wall"));
		reported("javaToNativeFacebook 5 1");

		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE, "Beat this");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_UID, FRIEND);
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED, null);
		assertEquals("Beat this", lastPost().getString("message"));
		assertEquals(FRIEND, lastPost().getString("wall"));
		// A friend feed carries a JSON attachment with a "media" key.
		assertTrue(lastPost().getString("attachment").contains("\"media\""));

		// The service refuses a post to someone who is no friend: the failure is shown and the
		// user stays logged in.
		int posts = Facebook.POSTS.size();
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE, "Hello stranger");
		fb(GluFBConnect.FACEBOOK_EVENT_QUEUE_FRIEND_UID, "42");
		fb(GluFBConnect.FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED, null);
		// The refused post adds nothing to POSTS.
		assertEquals(posts, Facebook.POSTS.size());
		assertEquals(GluUtil.getString(R.string.IDS_FACEBOOK_POST_TO_WALL_FAILED), GameLet.instance.m_modalDialogText);
		reported("javaToNativeFacebook 5 3");
		// The failed post does not change the login state.
		assertEquals(GluFBConnect.FACEBOOK_LOGIN_LOGGED_IN, GluFBConnect.m_facebookState);
	}

	@Test
	public void profilePicturesAreSavedAndTheDefaultStandsInWhenThereIsNone() throws Exception
	{
		login();
		fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS, null);
		reported("javaToNativeFacebook 9 " + Facebook.FRIENDS.size());
		// getFacebookSaveDirectory is passed through filePathWithEnder before file names are
		// appended to it.
		String dir = GluUtil.filePathWithEnder(GluUtil.getFacebookSaveDirectory());

		fb(GluFBConnect.FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE, "large");
		// Both requests are queued while the worker waits for the lock, and each picture is saved.
		synchronized (GluFBConnect.instance)
		{
			fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_PICS, FRIEND);
			fb(GluFBConnect.FACEBOOK_EVENT_REQUEST_FRIEND_PICS, "42");
		}
		File picture = new File(dir + FRIEND + ".png");
		// The report is awaited before the file is checked, because the picture is written off the
		// test thread.
		reported("javaToNativeFacebook 11 0");
		assertTrue(picture.exists());
		byte[] png = Files.readAllBytes(picture.toPath());
		// The type is read from the file's bytes, not from its name.
		assertEquals(GluUtil.MIME_TYPE_PNG, GluUtil.getMIMEType(png));

		File fallback = new File(dir + "42.png");
		// "42" has no picture, so its file must match the raw fbdefault resource byte for byte.
		try (InputStream in = GameLet.instance.getResources().openRawResource(R.raw.fbdefault))
		{
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(fallback.toPath()));
		}
	}
}
