package com.nordanix.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * The engine's local notifications. handleEvent queues them; while the service is loaded, each is
 * posted to the status bar when its time comes, and again on screen-on for any that fell due.
 * The queue and the enabled flag are kept in the secure save directory, so both survive a
 * restart. The service runs on the application context and outlives the game's activity.
 */
public class OfflineNotificationManager
{
	public static final int NOTIFICATION_EVENT_SCHEDULE = 1;
	public static final int NOTIFICATION_EVENT_CANCEL_ALL = 2;

	public static final String ACTION_ONM_TOGGLED_BY_USER = "com.nordanix.android.ONM_TOGGLED_BY_USER";
	public static final String ACTION_GAME_QUIT = "com.nordanix.android.GAME_QUIT";

	private static final String ENABLED_FILENAME = "onme";
	private static final String QUEUE_FILENAME = "onmq";

	public static OfflineNotificationManager instance = null;

	/**
	 * 1 enabled, 0 disabled, -1 not read from its file yet. A missing file means enabled.
	 */
	public static int m_onmEnabled = -1;

	private static class QueuedNotification
	{
		long time;
		String message;
		String action;
	}

	private final Context m_context;
	private final Vector<QueuedNotification> m_queue = new Vector<QueuedNotification>();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final GluOfflineNotify m_screenOnReceiver = new GluOfflineNotify();
	private final Runnable m_processQueue = new Runnable()
	{
		public void run()
		{
			processNotificationQueue(System.currentTimeMillis());
		}
	};

	private OfflineNotificationManager(Context context)
	{
		m_context = context.getApplicationContext();
	}

	/**
	 * Starts the service when notifications are enabled and it is not running yet: reads the
	 * saved queue, posts what has fallen due and waits for the next.
	 */
	public static synchronized void loadONMService(Context context)
	{
		if (instance != null || context == null || !getONMEnabled())
			return;
		Debug.logSafe("Loading the offline notification service.");
		instance = new OfflineNotificationManager(context);
		instance.loadQueue();
		instance.m_context.registerReceiver(instance.m_screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		instance.processNotificationQueue(System.currentTimeMillis());
	}

	/**
	 * Stops the service. The saved queue stays for the next load.
	 */
	public static synchronized void unloadONMService()
	{
		if (instance == null)
			return;
		Debug.logSafe("Unloading the offline notification service.");
		instance.m_handler.removeCallbacks(instance.m_processQueue);
		instance.m_context.unregisterReceiver(instance.m_screenOnReceiver);
		instance = null;
	}

	/**
	 * The game's activity is going away: tells GluOfflineNotify that the game quit.
	 */
	public static void handleGameLetDestroy()
	{
		sendBroadcast(ACTION_GAME_QUIT);
	}

	public static boolean getONMEnabled()
	{
		if (m_onmEnabled == -1)
		{
			m_onmEnabled = 1;
			final File file = new File(GluUtil.getSecureSaveDirectory() + ENABLED_FILENAME);
			if (file.exists())
			{
				try
				{
					final FileInputStream fis = new FileInputStream(file);
					m_onmEnabled = GluUtil.readBoolean(fis) ? 1 : 0;
					fis.close();
				}
				catch (Exception ex)
				{
					Debug.log("Failed to read " + file.getAbsolutePath(), ex);
				}
			}
		}
		return m_onmEnabled == 1;
	}

	/**
	 * Saves the flag the user set and tells GluOfflineNotify about the toggle.
	 */
	public static void saveONMEnabled()
	{
		final File file = new File(GluUtil.getSecureSaveDirectory() + ENABLED_FILENAME);
		try
		{
			final FileOutputStream fos = new FileOutputStream(file, false);
			GluUtil.writeBoolean(fos, m_onmEnabled == 1);
			fos.close();
		}
		catch (Exception ex)
		{
			Debug.log("Failed to write " + file.getAbsolutePath(), ex);
		}
		sendBroadcast(ACTION_ONM_TOGGLED_BY_USER);
	}

	private static void sendBroadcast(String action)
	{
		final Context context = GluApplication.instance != null ? GluApplication.instance : GameLet.instance;
		if (context != null)
			context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}

	/**
	 * Schedule: the notification is posted time seconds from now, plus a random 0 to range
	 * seconds, with messageText as its text and actionText (when given) as its ticker. Cancel all:
	 * empties the queue. Returns 1 when handled, else 0.
	 */
	public synchronized int handleEvent(int type, long time, long range, char[] messageText, char[] actionText)
	{
		if (type == NOTIFICATION_EVENT_SCHEDULE)
		{
			final QueuedNotification entry = new QueuedNotification();
			entry.time = System.currentTimeMillis() + (time + (range > 0 ? GluUtil.getRandomInt(0, (int)range) : 0)) * 1000L;
			entry.message = nativeString(messageText);
			entry.action = nativeString(actionText);
			Debug.log("Notification queued for " + entry.time + ": " + entry.message);
			m_queue.addElement(entry);
			saveQueue();
			scheduleNext(System.currentTimeMillis());
			return 1;
		}
		else if (type == NOTIFICATION_EVENT_CANCEL_ALL)
		{
			m_queue.removeAllElements();
			saveQueue();
			m_handler.removeCallbacks(m_processQueue);
			return 1;
		}
		Debug.log("Unknown notification event: " + type);
		return 0;
	}

	/**
	 * Posts every queued notification whose time is at or before nowMs, then waits for the next.
	 */
	public synchronized void processNotificationQueue(long nowMs)
	{
		boolean changed = false;
		for (int i = 0; i < m_queue.size(); )
		{
			final QueuedNotification entry = m_queue.elementAt(i);
			if (entry.time <= nowMs)
			{
				GluUtil.sendNotification(GluUtil.safeString(entry.message), entry.action == null ? GluUtil.safeString(entry.message) : entry.action);
				m_queue.removeElementAt(i);
				changed = true;
			}
			else
				++i;
		}
		if (changed)
			saveQueue();
		scheduleNext(nowMs);
	}

	private void scheduleNext(long nowMs)
	{
		m_handler.removeCallbacks(m_processQueue);
		long next = Long.MAX_VALUE;
		for (int i = 0; i < m_queue.size(); ++i)
			next = Math.min(next, m_queue.elementAt(i).time);
		if (next != Long.MAX_VALUE)
			m_handler.postDelayed(m_processQueue, Math.max(0, next - nowMs));
	}

	private static String nativeString(char[] ca)
	{
		return ca == null ? null : new String(ca, 0, GluUtil.nativeCharArrayLen(ca));
	}

	private void loadQueue()
	{
		m_queue.removeAllElements();
		final File file = new File(GluUtil.getSecureSaveDirectory() + QUEUE_FILENAME);
		if (!file.exists())
			return;
		try
		{
			final FileInputStream fis = new FileInputStream(file);
			final int count = GluUtil.readInt(fis);
			for (int i = 0; i < count; ++i)
			{
				final QueuedNotification entry = new QueuedNotification();
				entry.time = GluUtil.readLong(fis);
				entry.message = GluUtil.readString(fis);
				entry.action = GluUtil.readString(fis);
				m_queue.addElement(entry);
			}
			fis.close();
		}
		catch (Exception ex)
		{
			Debug.log("Failed to read " + file.getAbsolutePath(), ex);
		}
	}

	private void saveQueue()
	{
		final File file = new File(GluUtil.getSecureSaveDirectory() + QUEUE_FILENAME);
		try
		{
			final FileOutputStream fos = new FileOutputStream(file, false);
			GluUtil.writeInt(fos, m_queue.size());
			for (int i = 0; i < m_queue.size(); ++i)
			{
				GluUtil.writeLong(fos, m_queue.elementAt(i).time);
				GluUtil.writeString(fos, m_queue.elementAt(i).message);
				GluUtil.writeString(fos, m_queue.elementAt(i).action);
			}
			fos.close();
		}
		catch (Exception ex)
		{
			Debug.log("Failed to write " + file.getAbsolutePath(), ex);
		}
	}
}
