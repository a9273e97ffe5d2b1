/*
 * Holds one pending push notification, the user's APID and an on/off setting, and answers numbered
 * requests about them through pushEvent. Notification data arrives through setPendingData,
 * setUserAPID and setNotificationLaunchedGame, and stays until consumeEvent clears it. The on/off
 * flag is loaded from a small file when the application is created, and the file is rewritten
 * whenever togglePushSetting changes the flag.
 */
package com.nordanix.android;

import com.urbanairship.push.IntentReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GluEmbeddedPush
{
	/**
	 * String requests return UTF-8 bytes, or null when unset. Every other request returns null
	 * when its result is zero and a one-byte array holding 1 otherwise, so a false answer and an
	 * id with no branch, such as PUSH_EVENT_GET_MENU_ITEM_STRING, both yield null.
	 */
	public static byte[] pushEvent(int event, int iParam, byte[] paramBA)
	{
		int iRet = 0;

		if (event == PUSH_EVENT_QUERY_PUSH_PENDING)
		{
			iRet = isPushPending();
		}
		else if (event == PUSH_EVENT_GET_EVENT_STRING)
		{
			return getCurrentAlert();
		}
		else if (event == PUSH_EVENT_GET_EXTRA_STRING)
		{
			return getCurrentPayload();
		}
		else if (event == PUSH_EVENT_CONSUME_CURRENT_EVENT)
		{
			consumeEvent();
		}
		else if (event == PUSH_EVENT_QUERY_PUSH_REFUSED)
		{
			iRet = isPushDisabled() ? 1 : 0;
		}
		else if (event == PUSH_EVENT_USER_REQUESTED_PUSH)
		{
			togglePushSetting(iParam);
		}
		else if (event == PUSH_EVENT_DOES_BUILD_HAVE_PUSH)
		{
			iRet = doesBuildHavePush() ? 1 : 0;
		}
		else if (event == PUSH_EVENT_GET_USER_APID)
		{
			return getUserAPID();
		}
		else if(event == PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME)
		{	
			iRet = didNotificationLaunchGame() ? 1 : 0;
		}
		if (iRet == 0)
		{
			return null;
		}
		else
		{
			return new byte[] { (byte)iRet };
		}
	}

	private static String sm_pendingEvent = null;
	private static String sm_pendingExtra = null;
	private static String sm_userAPID = null;
	private static boolean sm_notificationLaunchedGame = false;
	public static boolean ENABLED = true;
	
	/**
	 * A block of 255 bytes stored after the flag in the settings file. It is zeroed before
	 * loading, so a missing file leaves it all zero.
	 */
	private static byte[] sm_reserved = new byte[255];
	
	public static void setPendingData(String event, String extra)
	{
		sm_pendingEvent = event;
		sm_pendingExtra = extra;
	}
	
	public static void setUserAPID(String apid)
	{
		// Only the first non-null APID is kept, and later calls are ignored.
		if(sm_userAPID == null && apid != null)
		{
			sm_userAPID = apid;
		}
	}
	
	public static Class sm_activityClass = null;
	
	public static void setNotificationLaunchedGame(boolean didIt)
	{
		sm_notificationLaunchedGame = didIt;
	}

	public static void onApplicationCreate()
	{
		GluUtil.zero(sm_reserved);
		loadPushSettings();

		// Always keep this last...
		IntentReceiver.onApplicationCreate();
	}

	public static int isPushPending()
	{
		// A notification counts as pending only while push is enabled and both the alert and the
		// extra are set.
		return (ENABLED && sm_pendingEvent != null && sm_pendingExtra != null) ? 1 : 0;
	}

	public static byte[] getCurrentAlert()
	{
		return (sm_pendingEvent == null) ? null : GluUtil.utf16ToUtf8(sm_pendingEvent, true);
	}

	public static byte[] getCurrentPayload()
	{
		return (sm_pendingExtra == null) ? null : GluUtil.utf16ToUtf8(sm_pendingExtra, true);
	}
	
	public static byte[] getUserAPID()
	{
		return (sm_userAPID == null) ? null : GluUtil.utf16ToUtf8(sm_userAPID, true);
	}
	
	public static void consumeEvent()
	{
		sm_pendingEvent = null;
		sm_pendingExtra = null;
		// Consuming also clears the launched-game flag, so that query answers 0 afterwards.
		sm_notificationLaunchedGame = false;
	}

	public static void togglePushSetting(int iParam)
	{
		// A value of 1 enables push and any other value disables it. The new value is saved before
		// IntentReceiver is told.
		ENABLED = (iParam == 1);
		savePushSettings();
		IntentReceiver.setEnabledDisabled();
	}
	
	public static boolean isPushDisabled()
	{
		return !ENABLED;
	}

	public static boolean hasPushBeenSet()
	{
		// Always reported as set.
		return true;
	}

	private static final String EMBEDDED_PUSH_FILENAME = "ep";

	private static File getFile()
	{
		// The name is appended directly, so the directory string must end with a path separator.
		return new File(GluUtil.getSecureSaveDirectory() + EMBEDDED_PUSH_FILENAME);
	}

	public static void loadPushSettings()
	{
		File file = getFile();

		if (file.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
					// The file holds the flag followed by the reserved bytes. If reading fails,
					// the error is only logged and ENABLED keeps whatever value it held by then.
					ENABLED = GluUtil.readBoolean(fis);
					GluUtil.readByteArray(fis, sm_reserved);
				}
				finally
				{
					fis.close();
				}
			}
			catch (Exception e)
			{
				Debug.log("Failed to read file for some reason: " + file.getAbsolutePath());
			}
		}
	}

	public static void savePushSettings()
	{
		File file = getFile();

		try
		{
			// The file is opened without append, so each save replaces the whole file.
			FileOutputStream fos = new FileOutputStream(file, false);

			try
			{
				GluUtil.writeBoolean(fos, ENABLED);
				GluUtil.writeByteArray(fos, sm_reserved);
			}
			finally
			{
				fos.close();
			}
		}
		catch (Exception e)
		{
			Debug.log("Failed to write file for some reason: " + file.getAbsolutePath());
		}
	}
	
	public static boolean doesBuildHavePush()
	{
		return Settings.PUSH_ENABLED;
	}

	public static boolean didNotificationLaunchGame()
	{
		return sm_notificationLaunchedGame;
	}

	//
	// Push event ids.
	//
	public static final int PUSH_EVENT_GET_MENU_ITEM_STRING = 1;
	public static final int PUSH_EVENT_QUERY_PUSH_REFUSED = 2;
	public static final int PUSH_EVENT_USER_REQUESTED_PUSH = 3;
	public static final int PUSH_EVENT_QUERY_PUSH_PENDING = 4;
	public static final int PUSH_EVENT_GET_EVENT_STRING = 5;
	public static final int PUSH_EVENT_GET_EXTRA_STRING = 6;
	public static final int PUSH_EVENT_CONSUME_CURRENT_EVENT = 7;
	public static final int PUSH_EVENT_DOES_BUILD_HAVE_PUSH = 8;
	public static final int PUSH_EVENT_GET_USER_APID = 9;
	public static final int PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME = 10;
}
