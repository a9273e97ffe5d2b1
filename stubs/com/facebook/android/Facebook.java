/*
 * Stand-in for the Facebook Android SDK's session and dialogs (com.facebook.android.Facebook) and the
 * sign-in service behind them, which is not rebuilt. It serves one local user (this machine's user) and
 * the friends it keeps: authorize signs that user in, Graph requests through AsyncFacebookRunner answer
 * "me" and "me/friends" as the service's JSON, and the stream.publish dialog posts to the user's wall or
 * a friend's ("target_id", else "uid"), keeping the posts. Dialog results reach the listener on the main
 * thread.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError error);
		void onError(DialogError error);
		void onCancel();
	}

	public static final String USER_ID = "100000000000001";
	public static final String USER_NAME = System.getProperty("user.name", "Local User");
	/** The local user's friends, id to name. */
	public static final Map<String, String> FRIENDS = new LinkedHashMap<String, String>();
	/** Every post made: the dialog's parameters with "wall" and "post_id" added. */
	public static final List<Bundle> POSTS = new ArrayList<Bundle>();

	static
	{
		FRIENDS.put("100000000000002", "Ann Friend");
		FRIENDS.put("100000000000003", "Ben Friend");
	}

	private final String m_appId;
	private String m_accessToken = null;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public Facebook(String appId)
	{
		m_appId = appId;
	}

	public void authorize(Activity activity, final DialogListener listener)
	{
		m_mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (m_appId == null || m_appId.length() == 0)
				{
					listener.onError(new DialogError("No application id"));
					return;
				}
				m_accessToken = m_appId + "|" + USER_ID + "|" + System.currentTimeMillis();
				Bundle values = new Bundle();
				values.putString("access_token", m_accessToken);
				listener.onComplete(values);
			}
		});
	}

	/** Sign-in finishes inside authorize, so no activity result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public boolean isSessionValid()
	{
		return m_accessToken != null;
	}

	public String logout(Context context)
	{
		m_accessToken = null;
		return "true";
	}

	public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener)
	{
		m_mainHandler.post(new Runnable()
		{
			public void run()
			{
				if (!"stream.publish".equals(action))
				{
					listener.onError(new DialogError("Unknown dialog: " + action));
					return;
				}
				if (!isSessionValid())
				{
					listener.onFacebookError(new FacebookError("An active access token must be used"));
					return;
				}
				String wall = parameters.getString("target_id");
				if (wall == null)
					wall = parameters.getString("uid");
				if (wall == null)
					wall = USER_ID;
				if (!wall.equals(USER_ID) && !FRIENDS.containsKey(wall))
				{
					listener.onFacebookError(new FacebookError("Cannot post to the wall of " + wall));
					return;
				}
				Bundle post = new Bundle(parameters);
				post.putString("wall", wall);
				synchronized (POSTS)
				{
					post.putString("post_id", wall + "_" + (POSTS.size() + 1));
					POSTS.add(post);
				}
				Bundle values = new Bundle();
				values.putString("post_id", post.getString("post_id"));
				listener.onComplete(values);
			}
		});
	}

	/** The service's answer to a Graph API path, as JSON text; AsyncFacebookRunner calls it. */
	String request(String graphPath)
	{
		if (!isSessionValid())
			throw new FacebookError("An active access token must be used");
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try
		{
			if (path.equals("me"))
				return user(USER_ID, USER_NAME).toString();
			if (path.equals("me/friends"))
			{
				JSONArray data = new JSONArray();
				synchronized (FRIENDS)
				{
					for (Map.Entry<String, String> friend : FRIENDS.entrySet())
						data.put(user(friend.getKey(), friend.getValue()));
				}
				return new JSONObject().put("data", data).toString();
			}
		}
		catch (JSONException ex)
		{
			throw new FacebookError(ex.getMessage());
		}
		throw new FacebookError("Unknown path: " + graphPath);
	}

	private static JSONObject user(String id, String name) throws JSONException
	{
		return new JSONObject().put("id", id).put("name", name);
	}
}
