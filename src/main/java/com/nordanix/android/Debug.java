package com.nordanix.android;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nordanix.android.ckcn.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Logging and the checks that stop a build that is not fit to run. RELEASE is the build's mode:
 * devDie stops a debug build only, relDie a release build only, and verifyIntegrity requires the
 * manifest's debuggable flag to match the mode.
 */
public class Debug
{
	public static final String TAG = "Glu";

	public static final boolean RELEASE = true;

	/**
	 * Set by verifyIntegrity when the build must not run. The start then shows the integrity
	 * modal instead of the game.
	 */
	public static boolean sm_appMustClose = false;

	/**
	 * The key console of the game view. It takes no keys, so every key goes on to the game.
	 */
	public static final Debug CONSOLE = new Debug();

	public boolean handleKeyEvent(KeyEvent event)
	{
		return false;
	}

	public static void log(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}

	public static void log(char[] message)
	{
		log(message == null ? null : new String(message));
	}

	public static void log(String tag, String message)
	{
		Log.i(tag, String.valueOf(message));
	}

	public static void log(String message, Throwable t)
	{
		Log.w(TAG, String.valueOf(message), t);
	}

	/**
	 * Uses nothing but the platform log, so it may run before the application or any activity
	 * exists (receivers, application start).
	 */
	public static void logSafe(String message)
	{
		Log.i(TAG, String.valueOf(message));
	}

	/**
	 * Stops a debug build on a condition that must never happen. A release build logs it and
	 * returns.
	 */
	public static void devDie(String message)
	{
		log("devDie: " + message);
		if (!RELEASE)
			throw new RuntimeException(message);
	}

	/**
	 * Stops a release build on something that must be fixed before release. A debug build logs
	 * it and returns.
	 */
	public static void relDie(String message)
	{
		log("relDie: " + message);
		if (RELEASE)
			throw new RuntimeException(message);
	}

	/**
	 * Compares the build's mode with the manifest's debuggable flag. A release build packaged
	 * debuggable, or a debug build packaged for release, must close.
	 */
	public static void verifyIntegrity()
	{
		final boolean debuggable = (GameLet.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		sm_appMustClose = (RELEASE == debuggable);
		if (sm_appMustClose)
			log("Integrity check failed: RELEASE=" + RELEASE + " debuggable=" + debuggable);
	}

	public static void displayIntegrityModal()
	{
		if (!sm_appMustClose)
			return;
		GluUtil.openModalDialog(null, GluUtil.getString(RELEASE ? R.string.DEBUG_FROM_DEBUG_TO_RELEASE : R.string.DEBUG_FROM_RELEASE_TO_DEBUG),
				GluUtil.getString(R.string.IDS_EXIT), GluUtil.getMethod("GluCallbacks", "iCallback"));
	}

	/**
	 * The integrity modal's button: the app closes.
	 */
	public static void iCallback(int which)
	{
		log("iCallback: " + which);
		GameLet.instance.handlerCloseModalDialog();
		GameLet.instance.finishApp();
	}

	public static void printPathFiles()
	{
		printFiles(new File(GluUtil.getLocalSaveDirectory()));
		printFiles(new File(GluUtil.getSecureSaveDirectory()));
	}

	private static void printFiles(File dir)
	{
		final File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; ++i)
		{
			if (files[i].isDirectory())
				printFiles(files[i]);
			else
				log("File: " + files[i].getAbsolutePath() + " (" + files[i].length() + " bytes)");
		}
	}

	public static void printMapListStringProperties(String title, Map<String, List<String>> map)
	{
		log(title + ":");
		if (map == null)
			return;
		for (Map.Entry<String, List<String>> entry : map.entrySet())
			log("  " + entry.getKey() + "=" + entry.getValue());
	}

	public static void printTouch(String message, MotionEvent event)
	{
		log(message + ": " + getTouchEventAsString(event.getAction() & MotionEvent.ACTION_MASK) + " (" + event.getX() + ", " + event.getY() + ")");
	}

	public static String getTouchEventAsString(int action)
	{
		switch (action)
		{
			case MotionEvent.ACTION_DOWN: return "DOWN";
			case MotionEvent.ACTION_UP: return "UP";
			case MotionEvent.ACTION_MOVE: return "MOVE";
			case MotionEvent.ACTION_CANCEL: return "CANCEL";
			case MotionEvent.ACTION_OUTSIDE: return "OUTSIDE";
			case MotionEvent.ACTION_POINTER_DOWN: return "POINTER_DOWN";
			case MotionEvent.ACTION_POINTER_UP: return "POINTER_UP";
			default: return "ACTION_" + action;
		}
	}
}
