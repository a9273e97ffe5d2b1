/*
 * Starts a native game engine through a staged launch. onCreate gathers device data, loads the
 * native properties and creates the service singletons, then shows DummyGLView. That view's
 * onSurfaceCreated reads the GL extension string, picks a build variant and posts a message to
 * open the resource download menu. loadResourceMenu links the native library through GluJNI, and a
 * later START_GAME message swaps in the game layout. Work asked for from other threads is posted
 * to m_viewManipulationHandler. The lifecycle callbacks suspend, save and destroy the engine,
 * guarded by shared flags, and destroySingletons clears the static instances at both ends of a
 * run.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.webnet.WebNetInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Also acts as the sensor listener and as the click and cancel listener for the modal dialog that
 * m_viewManipulationHandler builds.
 */
public class GameLet extends Activity implements SensorEventListener, android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener
{
	public static final boolean AUTOROTATE_TO_MATCH_USER_ORIENTATION = false;
	public static final int ORIENTATION_SWITCH_THRESHOLD = 3000;
	public static final boolean HONEYCOMB_IS_FULL_SCREEN = false;
	public static final boolean WVGA_BUILD_SCALES_NATURALLY = true;
	public static final boolean TABLET_BUILD_SCALES_NATURALLY = false;
	public static final boolean INTERNAL_WEB_VIEW_DRAW_ON_TOP = false;
	public static final boolean VARIABLE_SECONDARY_RESOURCE_SIZES = false;

	public static final boolean ONLY_PROCESS_MENU_AND_BACK_KEYS = true;

	public static final String KEY_RES_FILE_URL = "Glu-Res-File-URL";
	public static final String KEY_UPGRADE_URL = "Glu-Demo-URL";
	public static final String KEY_FORCED_UPGRADE_URL = "Glu-Forced-Upgrade-URL";
	public static final String KEY_MORE_GAMES_URL = "Glu-Upsell-URL";
	public static final String KEY_TAPJOY_OVERRIDE_KEY = "Glu-Tapjoy-Key";
	public static final String KEY_PUSH_OVERRIDE_KEY = "Glu-Push-Key";
	public static final String KEY_IAP_TYPE = "Glu-IAP-Type";
	public static final String KEY_NO_IAP = "Glu-No-IAP";

	/**
	 * Runs once, when the class is first initialized, so the glujni library is in place before
	 * onCreate or any GluJNI use.
	 */
	static
	{
		System.loadLibrary("glujni");
	}

	/**
	 * Holds a bare file name at first. setLibraryAndChecksum may swap in a GenSettings entry and
	 * then turns it into a full path, which loadResourceMenu hands to GluJNI.initJNILink.
	 */
	public static String LIBRARY = "libgamelib.so";

	public static final boolean NO_PRIMARY_RESOURCE = false;

	public static final int NUM_SPECIAL_RES_INDEX = 16;
	public static final boolean QUIT_WHEN_TEXTURES_LOST = true;
	public static final boolean OVERRIDE_OEM_VOLUME = false;
	public static final boolean OVERRIDE_OEM_VOLUME_KEYS = false;
	public static final boolean USE_ACCELEROMETER = false;
	public static final boolean USE_GYROSCOPE = false;
	public static String RESOURCE_FILENAME = "BountyHunter.big";
	/**
	 * Filled at class initialization from RESOURCE_FILENAME's value at that moment, so later
	 * changes to RESOURCE_FILENAME do not reach slots 0 to 2. setBuildVariant reads the slot at
	 * the final variant.
	 */
	public static final String[] RESOURCE_FILENAME_ARRAY = new String[NUM_SPECIAL_RES_INDEX];
	static
	{
		RESOURCE_FILENAME_ARRAY[0] = RESOURCE_FILENAME;
		RESOURCE_FILENAME_ARRAY[1] = RESOURCE_FILENAME;
		RESOURCE_FILENAME_ARRAY[2] = RESOURCE_FILENAME;
	}
	/**
	 * Slots follow base size plus compression offset: 0 to 3 are the sizes, plus 4 for ATITC, 8
	 * for DXTC and 12 for PVRTC, matching the offsets in setBuildVariant. Example: WVGA_DXTC is 1
	 * + 8 = 9, and getBaseBuildVariant gives 9 % 4 = 1.
	 */
	public static final int SPECIAL_RES_INDEX_HVGA = 0;
	public static final int SPECIAL_RES_INDEX_WVGA = 1;
	public static final int SPECIAL_RES_INDEX_DVGA = 2;
	public static final int SPECIAL_RES_INDEX_QXGA = 3;
	public static final int SPECIAL_RES_INDEX_HVGA_ATITC = 4;
	public static final int SPECIAL_RES_INDEX_WVGA_ATITC = 5;
	public static final int SPECIAL_RES_INDEX_DVGA_ATITC = 6;
	public static final int SPECIAL_RES_INDEX_QXGA_ATITC = 7;
	public static final int SPECIAL_RES_INDEX_HVGA_DXTC = 8;
	public static final int SPECIAL_RES_INDEX_WVGA_DXTC = 9;
	public static final int SPECIAL_RES_INDEX_DVGA_DXTC = 10;
	public static final int SPECIAL_RES_INDEX_QXGA_DXTC = 11;
	public static final int SPECIAL_RES_INDEX_HVGA_PVRTC = 12;
	public static final int SPECIAL_RES_INDEX_WVGA_PVRTC = 13;
	public static final int SPECIAL_RES_INDEX_DVGA_PVRTC = 14;
	public static final int SPECIAL_RES_INDEX_QXGA_PVRTC = 15;
	/**
	 * Indexes into GenSettings.LIBRARY_ARRAY, used by setLibraryAndChecksum and
	 * determineLowEndBuild.
	 */
	public static final int EXTENDED_LIBRARY_ATITC_INDEX = 0;
	public static final int EXTENDED_LIBRARY_LOWEND_INDEX = 1;
	/**
	 * A smaller screen side above this picks variant 2 in setBuildVariant. 540 itself still counts
	 * as variant 1.
	 */
	public static final int MAX_SMALL_DIMENSION_FOR_WVGA = 540;
	public static final boolean DOWN_RES = true;
	public static final boolean NO_SD_BACKUP = true;
	public static final int GL_DEPTH_SIZE = 16;
	public static final int GL_STENCIL_SIZE = 0;

	/**
	 * Values of msg.what for m_viewManipulationHandler. The posting methods below each send one
	 * empty message with one of these codes.
	 */
	public static final int HANDLER_MESSAGE_START_GAME = 1;
	public static final int HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW = 2;
	public static final int HANDLER_MESSAGE_END_MOVIE_VIEW = 3;
	public static final int HANDLER_MESSAGE_FACEBOOK_LOGIN = 4;
	public static final int HANDLER_MESSAGE_FACEBOOK_LOGOUT = 5;
	public static final int HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO = 6;
	public static final int HANDLER_MESSAGE_FACEBOOK_SEND_FEED = 7;
	public static final int HANDLER_MESSAGE_FACEBOOK_SEND_INVITE = 8;
	public static final int HANDLER_MESSAGE_UNUSED_1 = 9;
	public static final int HANDLER_MESSAGE_UNUSED_2 = 10;
	public static final int HANDLER_MESSAGE_GNS_OPEN_DIALOG = 11;
	public static final int HANDLER_MESSAGE_GNS_CLOSE_DIALOG = 12;
	public static final int HANDLER_MESSAGE_OPEN_RES_VIEW = 13;
	public static final int HANDLER_MESSAGE_OPEN_MODAL_DIALOG = 14;
	public static final int HANDLER_MESSAGE_CLOSE_MODAL_DIALOG = 15;
	public static final int HANDLER_MESSAGE_TAPJOY_INIT = 16;
	public static final int HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS = 17;
	public static final int HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS = 18;
	public static final int HANDLER_MESSAGE_SIMULATE_HOME_KEY = 19;
	public static final int HANDLER_MESSAGE_SIMULATE_BACK_KEY = 20;
	public static final int HANDLER_MESSAGE_OPENFEINT_INIT = 22;

	/**
	 * When true, onPause, onResume and onDestroy also drive WebNetInterface and TencentIAP.timer.
	 */
	public static boolean IS_QQ_SDK;

	public static final boolean GLOBALNAV_USE_MARKET_LINK = true;
	public static final String BACKUP_NOTIFY_FILENAME = "backupnotify.dat";
	/**
	 * Milliseconds that must pass between one modal dialog closing and the next opening. The
	 * handler sleeps away the rest of this gap.
	 */
	public static final int DIALOG_LIMIT_TIMER = 1000;
	/**
	 * Set in onCreate right after destroySingletons, which nulls it, and read by the static
	 * helpers and by code that reaches the activity through the class.
	 */
	public static GameLet instance = null;
	public static final boolean DEFAULT_USER_WAKE_LOCK_SETTING = true;

	public static final String TEMP_FILENAME = "BountyHunter_temp";
	public static String[] SPECIAL_RES_FILENAME_ARRAY = null;
	public static int[] SPECIAL_RES_FILESIZE_ARRAY = null;
	public static String KEY_SPECIAL_FILE_URL = null;

	public static final String SDCARD_BACKUP_LOCATION = "/sdcard/glu/ck";

	/**
	 * Default key, checksum and size of the primary resource file. setLibraryAndChecksum and
	 * setBuildVariant can overwrite them, and DummyGLView checks the key against the native
	 * properties.
	 */
	public static String RES_FILE_URL_KEY_TO_USE = KEY_RES_FILE_URL;

	public static long RES_FILE_CHECKSUM_TO_USE = 801397504251L;
	public static long RES_FILE_SIZE_TO_USE = 193179852L;

	public static final String NATIVE_PROPERTIES_FILENAME = "properties.dat";

	public static final String NATIVE_EVENTS_FILENAME = "events.dat";
	public static final String NATIVE_EVENTS_TEST_FILENAME = "events-test.dat";
	public static final String NATIVE_EVENTS_TEST_FILENAME2 = "events_test.dat";

	public static final String NATIVE_RES_MAP_FILENAME = "res_map.dat";
	public static final String DOWNLOAD_STATUS_FILENAME = "dlstatus.dat";
	/**
	 * Request codes that onActivityResult matches to route results to their handlers.
	 */
	public static final int BOKU_ACTIVITY_REQUEST = 0x7acade02;
	public static final int PAYPAL_ACTIVITY_REQUEST = 0x7acade01;
	public static final int GLOBALNAV_ACTIVITY_REQUEST = 0x7acade03;
	public static final int DMA_ACTIVITY_REQUEST = 0x7acade04;
	public static final int FACEBOOK_ACTIVITY_REQUEST = 0x7acade05;

	/**
	 * Return values of determineDisplayListConfig, passed to the native side in loadResourceMenu.
	 */
	public static final int DISPLAY_LIST_OPTION_NONE = 0;
	public static final int DISPLAY_LIST_OPTION_TYPICAL = 1;
	public static final int DISPLAY_LIST_OPTION_DROID = 2;


	public ResDownloadViewGroup initialMenuView = null;
	/**
	 * nativeNotReady reports true while this is false, which blocks suspend, resume and sensor
	 * handling.
	 */
	public boolean m_JNIinit = false;
	/**
	 * Each of these three flags makes nativeNotReady and nativeDestroying report true once set.
	 * The two destroyed flags also stop onDestroy from sending a second save and destroy, and stop
	 * handlerOpenModalDialog from posting.
	 */
	public boolean m_destroyQueued = false;
	public boolean destroyedFromAndroid = false;
	public boolean destroyedFromNative = false;
	/**
	 * Keeps suspendNative and resumeNative to one engine event per transition. Each method acts
	 * only when this is in the state it expects, then flips it.
	 */
	public boolean m_nativeSuspended = false;
	public boolean m_appPaused = false;
	public DummyGLView dummyView = null;

	/**
	 * Set by DummyGLView's onSurfaceCreated from the GL extension string. setBuildVariant and
	 * setLibraryAndChecksum read them, so both must run after that callback.
	 */
	public boolean m_supportsATITCCompression = false;
	public boolean m_supportsDXTCCompression = false;
	public boolean m_supportsPVRTCCompression = false;
	public boolean m_lowEndBuild = false;

	/**
	 * Filled in onCreate from GluUtil.getNativeProperties. Null makes onCreate throw, and the URL
	 * keys below are looked up here.
	 */
	public CaseInsensitiveHash<String, String> m_nativeProperties = null;

	public PowerManager.WakeLock m_wakeLock = null;
	public boolean m_userWantsWakeLock = DEFAULT_USER_WAKE_LOCK_SETTING;

	public static boolean m_openFeintInitialized = false;
	public int m_screenWidth = 1;
	public int m_screenHeight = 1;
	public Hashtable<Integer, Drawable> m_imageStore = new Hashtable<Integer, Drawable>();
	public AlertDialog m_modalDialog = null;
	public String m_modalDialogTitle = null;
	public String m_modalDialogText = null;
	public String m_buttonOneText = null;
	public String m_buttonTwoText = null;
	public Method m_dialogCallback = null;
	/**
	 * onCreate resets this to the launch time before any dialog can be posted, so a dialog
	 * requested within DIALOG_LIMIT_TIMER of launch waits out the remainder.
	 */
	public long m_lastDialogCloseAt = -Long.MAX_VALUE;

	public boolean m_accelerometerSupported = true;
	public boolean m_gyroscopeSupported = true;
	public boolean m_multiTouchSupported = false;
	public boolean m_keyboardSupported = false;
	/**
	 * Starts true, so no wake lock is taken until the game calls gameEnabledWakeLock.
	 */
	public boolean m_wakeLockDisabledByGame = true;
	public boolean m_gameIsFlipped = false;
	public boolean m_dmaVideoPending = false;
	
	public boolean m_isInGame = false;
	/**
	 * Set and cleared only by the GNS handler branches. While true, resumeNative does nothing, so
	 * the engine stays suspended under the overlay.
	 */
	public boolean m_gnsIsOpen = false;
	
	
	/**
	 * Stays -1 until setBuildVariant runs, then holds a value from
	 * GenSettings.NATIVE_BUILD_VARIANTS that is also sent to native code.
	 */
	public int m_buildVariant = -1;

	/**
	 * Set by destroySingletons when it has to kill a GL thread left from an earlier run. onDestroy
	 * then ends the process after super.onDestroy.
	 */
	public boolean m_needToSystemExitOnDestroy = false;

	/**
	 * Static, so it outlives one activity instance within the process. onStop sets it and
	 * onDestroy clears it, so a true value in a new onCreate means the previous activity stopped
	 * but was never destroyed.
	 */
	public static boolean sm_lastRunDidNotDestroy = false;

	public String m_locale = null;
	public String m_language = null;
	public String m_countryCode = null;
	public String m_deviceID = null;
	public String m_serial = null;
	public String m_fullVersion = null;
	public String m_versionMajor = null;
	public String m_versionMinor = null;
	public String m_versionMicro = null;
	public String m_platformVersion = null;
	public String m_platformVersionNice = null;
	public String m_timezone = null;
	public String m_deviceModel = null;
	public String m_packageID = null;

	/**
	 * Build.VERSION.SDK_INT, used for the API gates below, such as 14 in loadDummyView and 5 for
	 * the keyboard state source.
	 */
	public int m_platformVersionI = 0;

	public GluFrameLayout gameViewParent = null;

	/**
	 * Argument for the SEND_FEED and SEND_INVITE handler branches. It must be set before the
	 * message is posted, since the handler reads it later.
	 */
	public String m_facebookParam = null;

	// Picks the native library and resource checksum for this device.
	public static final void setLibraryAndChecksum()
	{
		// Needs GameLet.instance with the compression flags and m_lowEndBuild already set. ATITC
		// is checked first, so a device with ATITC that is also low end gets index 0.
		if (GenSettings.LIBRARY_ARRAY != null)
		{
			int idx = -1;

			if (GameLet.instance.m_supportsATITCCompression && GenSettings.LIBRARY_ARRAY.length > GameLet.EXTENDED_LIBRARY_ATITC_INDEX)
			{
				Debug.log("Loading library: ATITC supported.");
				idx = GameLet.EXTENDED_LIBRARY_ATITC_INDEX;
			}
			else
			{
				if (GameLet.instance.m_lowEndBuild && GenSettings.LIBRARY_ARRAY.length > GameLet.EXTENDED_LIBRARY_LOWEND_INDEX)
				{
					Debug.log("Loading library: HVGA");
					idx = GameLet.EXTENDED_LIBRARY_LOWEND_INDEX;
				}
				else
					Debug.log("Loading default library.");
			}

			// When no extra library applies, idx stays -1 and the default LIBRARY name, key,
			// checksum and size remain.
			if (idx != -1)
			{
				LIBRARY = new String(GenSettings.LIBRARY_ARRAY[idx]);

				// Example: with ATITC the key becomes "Glu-Res-File-URL-0", on every call.
				RES_FILE_URL_KEY_TO_USE = KEY_RES_FILE_URL + "-" + idx;
				// Checksum and size come from parallel arrays at the same idx, so CHECKSUM_ARRAY
				// and FILE_LENGTH_ARRAY need at least idx + 1 entries.
				RES_FILE_CHECKSUM_TO_USE = GenSettings.CHECKSUM_ARRAY[idx];
				RES_FILE_SIZE_TO_USE = GenSettings.FILE_LENGTH_ARRAY[idx];
			}
		}

		// Turns the cache directory path into the sibling lib directory and prefixes it to the
		// library's file name. Example: ".../cache/" gives ".../lib/libgamelib.so", on every launch.
		LIBRARY = GluUtil.replaceAllNotRegex(GluUtil.filePathWithEnder(GameLet.instance.getCacheDir().getAbsolutePath()), "/cache", "/lib") + LIBRARY.substring(LIBRARY.lastIndexOf('/') + 1);
	}

	/*
	 * A low end build is used when an extra library exists and the smaller
	 * screen dimension is at most 320.
	 */
	public void determineLowEndBuild()
	{
		// Runs in onCreate, before setLibraryAndChecksum reads m_lowEndBuild in loadResourceMenu.
		if (GenSettings.LIBRARY_ARRAY == null)
			m_lowEndBuild = false;
		else
		{
			if (GenSettings.LIBRARY_ARRAY.length > EXTENDED_LIBRARY_LOWEND_INDEX)
			{
				// Example: a 320x480 screen gives min 320, which is low end, while 480x800 gives
				// 480, which is not.
				m_lowEndBuild = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) <= 320;
			}
			else
				m_lowEndBuild = false;
		}
	}

	/**
	 * Strips the compression offset after setBuildVariant has run. Example: 13 % 4 = 1. Before
	 * setBuildVariant, Java's remainder gives -1 % 4 = -1.
	 */
	public int getBaseBuildVariant()
	{
		return (m_buildVariant % 4);
	}

	/**
	 * Builds an index into the 16-slot scheme from screen size, device downgrades and compression
	 * support, then swaps it for the GenSettings.NATIVE_BUILD_VARIANTS entry. DummyGLView's
	 * onSurfaceCreated calls it.
	 */
	public void setBuildVariant()
	{
		// This must be performed before initializing JNI
		final int smallerDimension = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());

		// Example: 720x1280 gives a smaller side of 720, above 540 and below 1280, so variant 2,
		// while 1600x2560 gives variant 3.
		if (smallerDimension >= 1280)
			m_buildVariant = 3;
		else if (smallerDimension > MAX_SMALL_DIMENSION_FOR_WVGA)
			m_buildVariant = 2;
		else if (smallerDimension > 320)
			m_buildVariant = 1;
		else
			m_buildVariant = 0;

		// Step down when the larger variants are not in the resources.
		if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] == 0 && m_buildVariant == 3)
			m_buildVariant = 2;

		// A table entry of 0 makes variants 3 and 2 step down, so a 3 can fall to 1 in one pass
		// when both entries are 0. Variants 1 and 0 are kept.
		if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] == 0 && m_buildVariant == 2)
			m_buildVariant = 1;

		// Device downgrades override the size tiers, and the HVGA check wins over the WVGA one.
		if (Device.downgradeToHVGA())
			m_buildVariant = 0;
		else
		{
			if (Device.downgradeToWVGA())
				m_buildVariant = 1;
		}

		boolean foundCompression = false;

		// Adds 4 on trial and keeps it only when the table entry at the new index is at least 4,
		// otherwise it restores the base. Example: base 1 becomes 5, and if
		// NATIVE_BUILD_VARIANTS[5] is 1 the variant goes back to 1.
		if (m_supportsATITCCompression)
		{
			m_buildVariant = m_buildVariant + 4;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < 4)
				m_buildVariant = m_buildVariant - 4;
			else
				foundCompression = true;
		}

		// DXTC is tried only when ATITC was not kept, and PVRTC only after both, so the order of
		// preference is ATITC, DXTC, PVRTC.
		if (!foundCompression && m_supportsDXTCCompression)
		{
			m_buildVariant = m_buildVariant + 8;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < 8)
				m_buildVariant = m_buildVariant - 8;
			else
				foundCompression = true;
		}

		if (!foundCompression && m_supportsPVRTCCompression)
		{
			m_buildVariant = m_buildVariant + 12;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < 12)
				m_buildVariant = m_buildVariant - 12;
		}

		// Map the chosen index to the variant the native build provides.
		m_buildVariant = GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant];

		// Set the IMAGE to download (corresponding to compression method)
		if (GenSettings.SPECIAL_PRIMARY_CHECKSUMS != null)
		{
			// The file name, checksum, size and URL key all come from tables indexed by the final
			// variant, replacing the defaults and any earlier choice.
			RESOURCE_FILENAME = RESOURCE_FILENAME_ARRAY[m_buildVariant];
			RES_FILE_CHECKSUM_TO_USE = GenSettings.SPECIAL_PRIMARY_CHECKSUMS[m_buildVariant];
			RES_FILE_SIZE_TO_USE = GenSettings.SPECIAL_PRIMARY_LENGTHS[m_buildVariant];

			RES_FILE_URL_KEY_TO_USE = GenSettings.SPECIAL_PRIMARY_URL_KEYS[m_buildVariant];
		}

		if (GenSettings.SPECIAL_RES_FILENAME_ARRAY != null)
		{
			// Picks the extra per-variant file URL key, names and sizes from GenSettings tables at
			// the same final index.
			KEY_SPECIAL_FILE_URL = GenSettings.SPECIAL_FILE_URL_KEYS[m_buildVariant];
			Debug.log("Special file URL for this device: " + KEY_SPECIAL_FILE_URL);
			SPECIAL_RES_FILENAME_ARRAY = GenSettings.SPECIAL_RES_FILENAME_ARRAY[m_buildVariant];
			SPECIAL_RES_FILESIZE_ARRAY = GenSettings.SPECIAL_RES_FILESIZE_ARRAY[m_buildVariant];
		}
	}

	/*
	 * Moves save files from the old save directory into the current one.
	 * Stale .big files found there are deleted.
	 */
	public void fixDirectoryPaths()
	{
		final File oldDir = new File(GluUtil.getOldLocalSaveDirectory());

		final File newDir = new File(GluUtil.getLocalSaveDirectory());

		Debug.log("Save dir: " + GluUtil.getLocalSaveDirectory());

		// Returns without moving anything when the new directory is absent. This method does not
		// create it.
		if (!newDir.exists())
		{
			Debug.log("Serious error: Cannot create a local save directory!");
			return;
		}

		final File[] files = oldDir.listFiles();

		if (files.length > 0)
			Debug.log("Old location for save files found. Moving...");
		for (int i = 0; i < files.length; ++i)
		{
			// Subdirectories are skipped, not walked, so only top-level files move.
			if (files[i].isDirectory())
				continue;

			// Files ending in .big are deleted rather than copied.
			if (files[i].getAbsolutePath().endsWith(".big"))
			{
				files[i].delete();
			}
			else
			{
				final String relativeFilename = GluUtil.getRelativeFilename(files[i].getAbsolutePath());

				final File newFile = new File(GluUtil.filePathWithEnder(GluUtil.getLocalSaveDirectory()) + relativeFilename);

				// The old file is deleted only after a successful copy, so a failed copy leaves it
				// in place. Since onCreate runs this on each launch, the move is tried again next
				// time.
				if (GluUtil.copyFile(files[i], newFile))
					files[i].delete();
				else
					Debug.log(relativeFilename + " copy failed somehow...");
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{

		// super is not called, so the Activity's own key handling does not run. Without a GluView
		// the event is reported as unhandled.
		if (GluView.instance != null)
			return GluView.instance.onKeyUp(keyCode, event);

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (GluView.instance != null)
			return GluView.instance.onKeyDown(keyCode, event);

		return false;
	}

	/**
	 * Fills the locale, id, version, platform, time zone and model fields, sets up the Device spec
	 * and video settings, and logs the system properties. onCreate calls it before the properties
	 * file is loaded.
	 */
	public void retrieveDeviceInformation()
	{
		// Examples: pt-BR gives "ptbr", pt-PT stays "pt", and en-US gives "en".
		String locale = Locale.getDefault().getLanguage().toLowerCase();
		/*
		 * Brazilian Portuguese gets its own locale code
		 */
		if (locale.equals("pt"))
		{
			if (Locale.getDefault().getCountry().toLowerCase().equals("br"))
				locale = "ptbr";
		}

		Debug.log("Locale found: " + locale + "   country=" + Locale.getDefault().getCountry());
		m_locale = locale;
		m_language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
		m_countryCode = Locale.getDefault().getCountry();

		// ANDROID_ID can come back null, in which case the value becomes "unknown" below.
		m_deviceID = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		/*
		 * Unable to get device ID.
		 */
		if (m_deviceID == null)
			m_deviceID = "unknown";
		Debug.log("UDID: " + m_deviceID);

		try
		{
			// Build.SERIAL is read reflectively through GluUtil.getField, and any Throwable in
			// that path leaves m_serial null.
			m_serial = (String) GluUtil.getField("android.os.Build", "SERIAL").get(null);
			Debug.log("Serial found: " + m_serial);
		}
		catch (final Throwable t)
		{
			m_serial = null;
			Debug.log("Could not get serial.", t);
		}

		// Defaults that survive a parse failure. Because tokens are assigned one at a time, a
		// version with two tokens sets major and minor, then elementAt(2) throws and micro stays
		// "0".
		m_versionMajor = "1";
		m_versionMinor = "0";
		m_versionMicro = "0";

		try
		{
			m_fullVersion = GluUtil.grabVersionString();
			Debug.log("Filtered version string: " + m_fullVersion);

			final Vector<String> versionTokens = GluUtil.simpleTokenizer(m_fullVersion, ".");

			m_versionMajor = versionTokens.elementAt(0);
			m_versionMinor = versionTokens.elementAt(1);
			m_versionMicro = versionTokens.elementAt(2);

			Debug.log("Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);
		}
		catch (final Exception e)
		{
			Debug.log("Warning: Version string unexpected format. Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);
		}

		Debug.log("NOW is: " + System.currentTimeMillis());
		Debug.log("Platform version codename: " + Build.VERSION.CODENAME);
		Debug.log("Platform version incremental: " + Build.VERSION.INCREMENTAL);
		Debug.log("Platform version release: " + Build.VERSION.RELEASE);
		Debug.log("Platform version SDK: " + Build.VERSION.SDK);
		Debug.log("Platform version SDK (int): " + Build.VERSION.SDK_INT);
		Debug.log("Device model: " + Build.MODEL);
		Debug.log("Device manufacturer: " + Build.MANUFACTURER);
		Debug.log("Device \"name of industrial design\": " + Build.DEVICE);
		Debug.log("Device product name: " + Build.PRODUCT);
		Debug.log("Device fingerprint: " + Build.FINGERPRINT);
		Debug.log("Device CPU: " + Build.CPU_ABI);
		Debug.log("Device Brand/Carrier: " + Build.BRAND);
		Debug.log("Device Board: " + Build.BOARD);
		Debug.log("Build Host: " + Build.HOST);
		Debug.log("Build Identifier: " + Build.ID);
		Debug.log("Build Tags: " + Build.TAGS);
		Debug.log("Build Time: " + Build.TIME);
		Debug.log("Build Type: " + Build.TYPE);
		Debug.log("Build User: " + Build.USER);

		// Values are cut to fixed lengths with GluUtil.safeStringTruncate before they are stored.
		m_platformVersion = "" + Build.VERSION.SDK_INT;
		m_platformVersionI = Build.VERSION.SDK_INT;
		m_platformVersionNice = GluUtil.safeStringTruncate(Build.VERSION.RELEASE, 19);

		final TimeZone tz = TimeZone.getDefault();
		m_timezone = GluUtil.safeStringTruncate(tz.getID(), 99);
		Debug.log("Time zone is: " + m_timezone);

		m_deviceModel = GluUtil.safeStringTruncate(Build.MODEL, 49);
		Debug.log("Passing as device model: " + m_deviceModel);

		// Later Device queries, such as downgradeToHVGA in setBuildVariant, depend on this setup
		// having run first in onCreate.
		Device.setupDeviceSpec(m_deviceModel, Build.MANUFACTURER, Build.DEVICE);

		m_packageID = getPackageName();

		GluUtil.determineVideoPlaybackSettings(m_platformVersionI, m_deviceModel);

		Debug.log("Printing out system properties, k=v pairs...");
		final Properties props = System.getProperties();
		final Enumeration propertyNames = props.propertyNames();
		final Vector<String> keys = new Vector<String>();

		while (propertyNames.hasMoreElements())
			keys.addElement((String) propertyNames.nextElement());

		for (int i = 0; i < keys.size(); i++)
			Debug.log(keys.elementAt(i) + "=" + props.getProperty(keys.elementAt(i), "null"));
	}

	/**
	 * Runs on the handler for START_GAME. It replaces the resource menu with a new GluFrameLayout
	 * that holds the game view.
	 */
	public void loadGame()
	{
		GluFlurry.logEvent("EVENT_NATIVE_START");

		new DeviceSound();

		Debug.printPathFiles();

		// The menu's ad ends with the menu, so the game view's ads start from hidden.
		GluAds.setAdState(GluAds.AD_STATE_HIDE);

		gameViewParent = new GluFrameLayout(this);
		gameViewParent.initGameLayout();
		setContentView(gameViewParent);
		gameViewParent.requestFocus();
	}

	/**
	 * When Debug.sm_appMustClose is set, no GL view is shown, so onSurfaceCreated never runs and
	 * the launch stops before the resource menu.
	 */
	public void loadDummyView()
	{
		Debug.displayIntegrityModal();

		if (!Debug.sm_appMustClose)
		{
			dummyView = new DummyGLView();
			// Hide the system navigation on API 14 and later.
			if (instance.m_platformVersionI >= 14)
				GluUtil.reflectedViewSetSystemUiVisibility(dummyView, 1);

			setContentView(dummyView);
		}
	}

	/**
	 * Runs on the handler for OPEN_RES_VIEW. secondRoundCreate must come first, because it sets
	 * the final LIBRARY path that initJNILink loads.
	 */
	public void loadResourceMenu()
	{
		GluFlurry.logEvent("EVENT_JAVA_START");

		// Video is allowed only when the smaller screen side is at least 480.
		GluUtil.sm_canPlayVideo = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 480;

		Debug.log("~~ loadResourceMenu()");

		secondRoundCreate();

		getWindow().getWindowManager().getDefaultDisplay();

		final int res = GluJNI.initJNILink(GluUtil.stringToNativeByteArray(LIBRARY), 0);

		// A nonzero link result throws and ends the app before the menu is built.
		if (res != 0)
			throw new RuntimeException("JNI link failed: " + res);

		final Configuration config = getResources().getConfiguration();
		m_keyboardSupported = config.keyboard != Configuration.KEYBOARD_NOKEYS;

		Debug.log("Keyboard: " + m_keyboardSupported);

		// Sends positional int arguments: 0 or 1 flags, the build variant and the display list
		// option. The IAP slot sends 1 when IAP.instance is null.
		GluJNI.setJavaGeneratedConstants(Settings.ADS_ENABLED ? 1 : 0, 0, m_lowEndBuild ? 1 : 0, m_buildVariant, m_keyboardSupported ? 1 : 0, m_accelerometerSupported ? 1 : 0,
				m_gyroscopeSupported ? 1 : 0, m_multiTouchSupported ? 1 : 0, Device.multiTouchBroken() ? 1 : 0, (IAP.instance == null ? 1 : 0), Device.isLowHeapVGA() ? 1 : 0, Settings.ONLINE_PLAY_DISABLED ? 1
						: 0, determineDisplayListConfig(), 0, Device.usesPSPControls() ? 1 : 0);

		initialMenuView = new ResDownloadViewGroup(instance);
		initialMenuView.init();
		setContentView(initialMenuView);
		initialMenuView.requestFocus();

		// Drops the probe view once the download menu has replaced it as the content view.
		dummyView = null;
	}

	@Override
	public void onCreate(final Bundle inState)
	{
		super.onCreate(inState);

		// Singleton enforcement
		destroySingletons(false);
		// Assigned after destroySingletons, because that method sets instance to null at its end.
		instance = this;

		Debug.log("~~ onCreate");

		OfflineNotificationManager.loadONMService(this);

		// Starts the dialog gap timer at launch and replaces the -Long.MAX_VALUE initial value.
		m_lastDialogCloseAt = System.currentTimeMillis();

		final Display disp = getWindow().getWindowManager().getDefaultDisplay();

		// Initial sizes from the display. DummyGLView's onSurfaceChanged replaces them with the
		// surface size when both sides are nonzero.
		m_screenWidth = disp.getWidth();
		m_screenHeight = disp.getHeight();

		fixDirectoryPaths();

		retrieveDeviceInformation();
		Debug.verifyIntegrity();

		GluUtil.createRandomizer();

		GluUtil.doStandardActivityConfiguration(this);

		// Copies the properties file before it is read on the next step. A null result is checked
		// only at the end of onCreate.
		GluUtil.copyPropertiesFileToNative();

		m_nativeProperties = GluUtil.getNativeProperties();

		Settings.determineSettingsFromPropertiesFile();

		IAP.createIAPInstance();

		new GluFBConnect();

		new GluTapjoy();

		// Must run before loadResourceMenu, whose setLibraryAndChecksum reads m_lowEndBuild.
		determineLowEndBuild();
		GluAds.initializeInstance();

		new GlobalNav();
		GlobalNav.instance.init();
		GlobalNav.instance.setVisibility(View.INVISIBLE);

		GluFlurry.init(this);
		GameLet.m_openFeintInitialized = false;

		new GluVOIP();

		m_multiTouchSupported = GluUtil.determineMultiTouchPossible();

		/*
		 * If the native properties file copy failed, m_nativeProperties will be
		 * set to null. This is an error and thus the App must close.
		 */
		if (m_nativeProperties == null)
			throw new RuntimeException("No properties file!");

		// Showing the probe view starts the rest of the launch through its GL callback.
		this.loadDummyView();
	}

	/*
	 * This function performs setup for specific game settings (GenSettings
	 * variables). This is only called by loadResourceMenu()
	 */
	public void secondRoundCreate()
	{
		Debug.log("~~ secondRoundCreate()");

		// Fixes LIBRARY and the resource checksum before GluDownloadResMgr is constructed and
		// before loadResourceMenu links the library.
		setLibraryAndChecksum();

		new GluDownloadResMgr();

		// Uses Settings.NO_SD_BACKUP, not the GameLet constant of the same name. On a successful
		// SD card restore the user is told, otherwise the backup policy is shown.
		if (!Settings.NO_SD_BACKUP)
		{
			if (GluUtil.restoreFilesFromSDCard())
				GluUtil.notifyUserOfDataRestore();
			else
				GluUtil.discloseDataBackupPolicy();
		}
	}

	// 5 is the GluWebView's view ID.
	public void openWebView()
	{
		GluCanvasOverlayGroup.instance.setViewVisibility(5, true);
	}

	public void closeWebView()
	{
		GluCanvasOverlayGroup.instance.setViewVisibility(5, false);
	}

	/**
	 * This and the posting methods below return at once. The work runs later in handleMessage on
	 * the handler's thread, so callers must not assume it has finished.
	 */
	public void startGame()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_START_GAME);
	}

	public void switchToMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW);
	}

	public void endMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_END_MOVIE_VIEW);
	}

	public void openGNSDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_OPEN_DIALOG);
	}

	public void closeGNSDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_CLOSE_DIALOG);
	}

	public void handlerSwitchToResView()
	{
		// Below API 8 the probe GL view is paused directly before the switch is posted.
		if (android.os.Build.VERSION.SDK_INT < 8)
			dummyView.onPause();

		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_RES_VIEW);
	}

	public void handlerOpenModalDialog()
	{
		// Nothing is posted once either destroy path has started.
		if (!destroyedFromNative && !destroyedFromAndroid)
			m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_MODAL_DIALOG);
	}

	public void handlerCloseModalDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_CLOSE_MODAL_DIALOG);
	}

	public void handlerInitTapjoyUserData()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_INIT);
	}

	public void handlerDisplayTapjoyInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS);
	}

	public void handlerShowTapjoyIAPInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS);
	}
	
	public void handlerSimulateHomeKey()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_HOME_KEY);
	}
	
	public void handlerSimulateBackKey()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_BACK_KEY);
	}

	public void handlerInitializeOpenFeint()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPENFEINT_INIT);
	}

	public void handleModalDialogClosed()
	{
		m_lastDialogCloseAt = System.currentTimeMillis();
	}

	public void onCancel(DialogInterface dialog)
	{
		handleModalDialogClosed();
	}

	/**
	 * Calls m_dialogCallback with a null receiver and the button id, so it must be a static method
	 * taking an int. On success the dialog is left for the callback to close. A missing callback,
	 * or one that throws, closes the dialog and stamps the close time.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		boolean fail = true;

		if (m_dialogCallback != null)
		{
			try
			{
				m_dialogCallback.invoke(null, which);
				fail = false;
			}
			catch (final Exception ex)
			{
				Debug.log("Error: Exception with the modal dialog callback.", ex);
			}
		}

		if (fail)
		{
			Debug.log("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
			handleModalDialogClosed();
			m_modalDialog.dismiss();
		}
	}

	public void onStart()
	{
		Debug.log("~~ onStart");
		super.onStart();

		// IAP, ads and the analytics session follow the activity's visible lifetime and pause
		// again in onStop.
		IAP.onAppStart();
		GluAds.onAppStart();
		GluFlurry.resume();
	}

	public void configureWakeLock()
	{
		// The lock is held only when the game has enabled it and the user setting allows it. Any
		// other combination releases it.
		if (!m_wakeLockDisabledByGame && m_userWantsWakeLock)
			acquireWakeLock();
		else
			releaseWakeLock();
	}

	public void gameDisabledWakeLock()
	{
		m_wakeLockDisabledByGame = true;
		configureWakeLock();
	}

	public void gameEnabledWakeLock()
	{
		m_wakeLockDisabledByGame = false;
		configureWakeLock();
	}

	public void releaseWakeLock()
	{
		if (m_wakeLock != null)
		{
			if (m_wakeLock.isHeld())
				m_wakeLock.release();

			// Cleared after release so the next acquireWakeLock builds a new lock.
			m_wakeLock = null;
		}
	}

	public void acquireWakeLock()
	{
		// Does nothing while a lock is already held, so repeated onResume calls do not stack
		// locks.
		if (m_wakeLock == null && !m_wakeLockDisabledByGame && m_userWantsWakeLock)
		{
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GameLet");
			m_wakeLock.acquire();
		}
	}

	public void releaseSystemServices()
	{
		releaseWakeLock();
	}

	public void registerSystemServices()
	{
		acquireWakeLock();
	}

	@Override
	public void onPause()
	{
		Debug.log("~~ onPause");
		super.onPause();

		// The wake lock is dropped on pause and taken again in onResume through
		// registerSystemServices.
		releaseSystemServices();

		m_appPaused = true;

		if (GluVideoView.instance != null)
			GluVideoView.instance.stopPlayback();

		if (IS_QQ_SDK)
		{
			Debug.log("qq.debug ~~~ timer pause");
			if (TencentIAP.timer != null)
			{
				TencentIAP.timer.cancel();
			}
		}

		// The engine is suspended only once it is linked and not being destroyed.
		if (!nativeNotReady())
			suspendNative();
	}

	public void suspendNative()
	{
		// Acts once per suspension, and m_nativeSuspended blocks a second SUSPEND event until
		// resumeNative clears it.
		if (!nativeNotReady() && !m_nativeSuspended)
		{
			// The renderer's lock keeps m_drawThreadInNative from changing between the test and
			// the choice of save path.
			synchronized (GameRenderer.instance.SPECIAL_INTERRUPT_HANDLING_LOCK)
			{
				// Save now if the draw thread is in native, else after its tick.
				if (GameRenderer.instance.m_drawThreadInNative)
					GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
				else
					GameRenderer.instance.m_immediateSaveAfterTick = true;
			}

			DeviceSound.instance.pause();
			DeviceSound.instance.pauseMP3();

			GluUtil.hideKeyboard();

			if (GluView.instance != null)
				GluView.instance.onPause();

			// Flagged before the SUSPEND event is sent.
			m_nativeSuspended = true;

			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SUSPEND);
		}
	}

	@Override
	public void onResume()
	{
		Debug.log("~~ onResume");
		super.onResume();

		registerSystemServices();
		// onResume does not call resumeNative, so the engine stays suspended until a caller of
		// resumeNative, such as the GNS close branch, runs.
		m_appPaused = false;

		// A video view left from before the pause is torn down rather than resumed.
		if (GluVideoView.instance != null)
			GluVideoView.instance.destroyVideo();

		if (!nativeNotReady() && IS_QQ_SDK)
		{
			Debug.log("qq.debug ~~~ WebNetInterface.SetCurActivity(this)");
			WebNetInterface.SetCurActivity(this);
			TencentIAP.startTimer();
		}
	}

	public void resumeNative()
	{
		// Resumes only when the engine is ready, the GNS overlay is closed and a suspension is
		// pending.
		if (!nativeNotReady() && !m_gnsIsOpen && m_nativeSuspended)
		{

			DeviceSound.instance.resume();
			DeviceSound.instance.resumeMP3();
			if (GluView.instance != null)
				GluView.instance.onResume();

			m_nativeSuspended = false;

			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_RESUME);
		}

	}

	@Override
	public void onDestroy()
	{
		Debug.log("~~ onDestroy");

		GluFlurry.destroy();
		// Cleared so the next onCreate does not treat this run as a leftover that stopped without
		// being destroyed.
		sm_lastRunDidNotDestroy = false;

		releaseSystemServices();

		// The download manager's file is saved before its instance is cleared in
		// destroySingletons.
		if (GluDownloadResMgr.instance != null)
			GluDownloadResMgr.instance.saveFile();

		// Wait for any pending save, then save and destroy the native side.
		if (instance.m_JNIinit && !destroyedFromNative && !destroyedFromAndroid)
		{
			// Set first so nativeNotReady turns true and the suspend and resume paths stop acting
			// during teardown.
			destroyedFromAndroid = true;

			// Blocks the UI thread in 10 ms steps until the renderer clears its pending post-tick
			// save, so the two saves don't overlap.
			while (GameRenderer.instance.m_immediateSaveAfterTick)
				GluUtil.sleep(10);

			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DESTROY, 0, null);
		}

		if (IS_QQ_SDK)
		{
			Debug.log("qq.debug ~~~ WebNetInterface.Destroy()");
			WebNetInterface.Destroy();
			
			if( TencentIAP.timer != null )
				TencentIAP.timer.cancel();
		}

		GluUtil.backupSaveFilesToSDCard();
		GluUtil.hideKeyboard();

		// Singletons are cleared before super.onDestroy, and the process exit, when flagged, comes
		// last.
		destroySingletons(true);
		super.onDestroy();

		if (m_needToSystemExitOnDestroy)
		{
			System.exit(0);
		}
	}

	public void destroySingletons(final boolean calledFromOnDestroy)
	{
		// A GluView still present while the flag is set belongs to a run that stopped without
		// onDestroy. Its GL thread is killed and the process is marked to exit when this activity
		// is destroyed.
		if (sm_lastRunDidNotDestroy && GluView.instance != null)
		{
			GluView.instance.killOldGLThread();

			GluView.instance = null;
			sm_lastRunDidNotDestroy = false;
			m_needToSystemExitOnDestroy = true;
		}

		Debug.log("Deleting cache files. (i.e. web history)");
		// The cache directory is wiped both on create and on destroy.
		GluUtil.rmrf(getCacheDir());

		if (calledFromOnDestroy)
			OfflineNotificationManager.handleGameLetDestroy();
		
		GluTapjoy.onDestroy();

		ResFileDownloadView.instance = null;
		ResDownloadViewGroup.instance = null;

		GameRenderer.instance = null;
		GluVideoView.instance = null;
		GluCursor.instance = null;
		GluView.instance = null;
		GluWebView.instance = null;
		NonModalAlertView.destroyInstance();
		GluCanvasOverlayGroup.instance = null;
		GluAds.destroyInstance();
		DMAVideoView.instance = null;
		DeviceMovieActivity.instance = null;
		DeviceSound.instance = null;
		GluPaypal.instance = null;
		GluFBConnect.instance = null;
		GNSWidgetCollection.instance = null;
		GlobalNav.instance = null;
		GluDownloadResMgr.instance = null;


		IAP.destroyIAPInstance();

		GluVOIP.instance = null;

		// instance becomes null here, and onCreate reassigns it right after its own call.
		instance = null;

	}

	@Override
	public void onStop()
	{
		Debug.log("~~ onStop");

		// Set before super.onStop so a stop that is never followed by onDestroy is seen by the
		// next onCreate.
		sm_lastRunDidNotDestroy = true;
		super.onStop();

		IAP.onAppStop();
		GluAds.onAppStop();
		GluFlurry.pause();
	}

	@Override
	public void onRestart()
	{
		Debug.log("~~ onRestart");
		super.onRestart();
	}

	public void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
		if (GameLet.instance.nativeNotReady())
			return;
	}

	public void onSensorChanged(final SensorEvent event)
	{
		if (!GameLet.instance.nativeNotReady())
		{
			final int sensorType = event.sensor.getType();
			final float[] values = event.values;

			if (sensorType == Sensor.TYPE_ACCELEROMETER)
			{
				float maxRange = event.sensor.getMaximumRange();
				// Fall back to standard gravity when no range is reported.
				if (maxRange <= 0.0)
					maxRange = SensorManager.GRAVITY_EARTH;

				GluUtil.floatToFixed(-values[0] / maxRange);
				GluUtil.floatToFixed(values[1] / SensorManager.GRAVITY_EARTH);
				GluUtil.floatToFixed(-values[2] / maxRange);
			}
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Debug.log("onActivityResult(" + requestCode + ", " + resultCode + ", data)");

		// Code 0 is only logged. GLOBALNAV and DMA results are accepted with no action, so they
		// are not reported as unhandled.
		if (requestCode == 0)
			Debug.log("Request code 0 -- assuming onActivityResult not configured.");
		else if (requestCode == BOKU_ACTIVITY_REQUEST)
		{
			// Forwarded only when the current IAP instance is a GluBokuIAP.
			if (IAP.instance != null && IAP.instance instanceof GluBokuIAP)
				((GluBokuIAP) IAP.instance).onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == PAYPAL_ACTIVITY_REQUEST)
			GluPaypal.onActivityResult(requestCode, resultCode, data);
		else if (requestCode == GLOBALNAV_ACTIVITY_REQUEST)
		{
		}
		else if (requestCode == DMA_ACTIVITY_REQUEST)
		{
		}
		else if (requestCode == FACEBOOK_ACTIVITY_REQUEST)
		{
			GluFBConnect.instance.m_facebook.authorizeCallback(requestCode, resultCode, data);
		}
		else
		{
			Debug.log("Unhandled onActivityResult()");
		}
	}

	/*
	 * Called when the native layer has torn down.
	 */

	public void onNativeDestroyed()
	{
		Debug.log("~~ onNativeDestroyed");
		// Marks the native side as gone, so onDestroy skips its own save and destroy events for
		// the engine.
		destroyedFromNative = true;
		DeviceSound.instance.stop();

		finishApp();
	}

	public void queueDestroy()
	{
		Debug.log("~~ queueDestroy");
		// Only sets the flag, which makes nativeNotReady and nativeDestroying report true at once.
		m_destroyQueued = true;
	}

	public void finishApp()
	{
		Debug.log("finishApp() called");

		finish();
	}

	public boolean nativeNotReady()
	{
		// Differs from nativeDestroying only in also reporting true before the JNI link is up.
		return (m_destroyQueued || destroyedFromNative || destroyedFromAndroid || !m_JNIinit);
	}

	public boolean nativeDestroying()
	{
		return (m_destroyQueued || destroyedFromNative || destroyedFromAndroid);
	}

	public boolean nativeSuspended()
	{
		return (m_nativeSuspended);
	}

	public void moreGamesLaunch()
	{
		// The property value can be null. platformRequest ignores a null URL, and
		// isMoreGamesAvailable reports the same case.
		platformRequest(instance.m_nativeProperties.get(KEY_MORE_GAMES_URL),false);
	}

	public boolean isMoreGamesAvailable()
	{
		return (instance.m_nativeProperties.get(KEY_MORE_GAMES_URL) != null);
	}

	public void upgradeLaunch()
	{
		// An upgrade opens externally and then finishes the app, since exitOnLaunch is true.
		platformRequest(instance.m_nativeProperties.get(KEY_UPGRADE_URL), true);
	}

	public void forcedUpgradeLaunch(final boolean exitOnLaunch)
	{
		platformRequest(instance.m_nativeProperties.get(KEY_FORCED_UPGRADE_URL), exitOnLaunch);
	}

	public void platformRequest(final String url, final boolean exitOnLaunch)
	{
		platformRequest(url,exitOnLaunch,false);
	}
	
	/**
	 * Chooses the in-app web view when the app is not exiting, a game view exists and external
	 * opening was not forced. Otherwise it starts an ACTION_VIEW intent, and URLs matching the IAP
	 * check are only logged.
	 */
	public void platformRequest(final String url, final boolean exitOnLaunch, final boolean doNotUseInternalView)
	{
		if (url != null)
		{
			// IAP URLs are only logged.
			if (url.contains("micro.shop.example"))
			{
				Debug.log("IAP url found: " + url);
			}
			else
			{
				Debug.log("calling platorm request");
				if (!exitOnLaunch && GluView.instance != null && !doNotUseInternalView)
				{
					if (GluWebView.instance == null)
						Debug.log("Internal web view is null...");
					else
					{
						// The engine asks from the GL thread; the web view takes calls on the UI thread.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								GluWebView.instance.loadUrl(url);
								openWebView();
							}
						});
					}
				}
				else
				{
					try
					{
						final Uri uri = Uri.parse(url);

						final Intent i = new Intent(Intent.ACTION_VIEW, uri);
						// FLAG_ACTIVITY_NEW_TASK opens the target in its own task.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						// The app finishes only after startActivity succeeds, because an exception
						// jumps past this to the catch.
						if (exitOnLaunch)
							finishApp();
					}
					/*
					 * We must catch any possible exceptions produced by an
					 * illegal URL.
					 */
					catch (final Exception ex)
					{
						Debug.log("" + ex);
					}
				}
			}
		}
	}

	/*
	 * DETERMINATION TO SEND DISPLAY LIST SET FOR THAT DEVICE.
	 */
	public int determineDisplayListConfig()
	{
		// The DROID option is checked first and wins when both device checks are true.
		if (Device.useDisplayListDroid())
			return (DISPLAY_LIST_OPTION_DROID);

		if (Device.useDisplayListTypical())
			return (DISPLAY_LIST_OPTION_TYPICAL);

		return (DISPLAY_LIST_OPTION_NONE);
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, the main thread. Posts from the GL thread therefore run their branches there.
	 */
	public Handler m_viewManipulationHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			final int whichMessage = msg.what;
			Debug.log("~~ handleMessage(" + whichMessage + ")");

			if (whichMessage == HANDLER_MESSAGE_START_GAME)
				loadGame();
			else if (whichMessage == HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW)
			{
				// Movies play either in DeviceMovieActivity, whose result comes back under
				// DMA_ACTIVITY_REQUEST, or in place through GluVideoView. END_MOVIE_VIEW makes the
				// same test to close whichever was used.
				if (GluUtil.shouldUseDeviceMovieActivity())
				{
					final Intent dmaIntent = new Intent(instance, DeviceMovieActivity.class);
					instance.startActivityForResult(dmaIntent, DMA_ACTIVITY_REQUEST);
				}
				else
				{
					GluVideoView.instance.initVideo();
				}
			}
			else if (whichMessage == HANDLER_MESSAGE_END_MOVIE_VIEW)
			{
				if (!GluUtil.shouldUseDeviceMovieActivity())
				{
					GluVideoView.instance.destroyVideo();
				}
				else if (DeviceMovieActivity.instance != null)
					DeviceMovieActivity.instance.finish();
			}
			else if (whichMessage == HANDLER_MESSAGE_FACEBOOK_LOGIN)
				GluFBConnect.instance.login();
			else if (whichMessage == HANDLER_MESSAGE_FACEBOOK_LOGOUT)
				GluFBConnect.instance.logout();
			else if (whichMessage == HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO)
				GluFBConnect.instance.getUserInfo();
			else if (whichMessage == HANDLER_MESSAGE_FACEBOOK_SEND_FEED)
				GluFBConnect.instance.sendFeed(m_facebookParam);
			else if (whichMessage == HANDLER_MESSAGE_FACEBOOK_SEND_INVITE)
				GluFBConnect.instance.sendInvite(m_facebookParam);
			else if (whichMessage == HANDLER_MESSAGE_GNS_OPEN_DIALOG)
			{
				// m_gnsIsOpen makes repeated open posts no-ops. Opening shows GlobalNav and
				// suspends the engine, and closing hides it and resumes.
				if (!m_gnsIsOpen)
				{
					m_gnsIsOpen = true;
					GlobalNav.instance.setVisibility(View.VISIBLE);
					GlobalNav.instance.requestFocus();
					suspendNative();

					// Used to handle GNS Settings function
					if (GlobalNav.instance.m_mainView.isSettings())
						GameLet.instance.moreGamesLaunch();
				}
			}
			else if (whichMessage == HANDLER_MESSAGE_GNS_CLOSE_DIALOG)
			{
				if (m_gnsIsOpen)
				{
					m_gnsIsOpen = false;
					GlobalNav.instance.setVisibility(View.INVISIBLE);
					GluView.instance.requestFocus();
					resumeNative();
				}
			}
			else if (whichMessage == HANDLER_MESSAGE_OPEN_RES_VIEW)
				instance.loadResourceMenu();
			else if (whichMessage == HANDLER_MESSAGE_OPEN_MODAL_DIALOG)
			{
				// A modal dialog already exists...
				if (m_modalDialog != null && m_modalDialog.isShowing())
					return;

				// Example: a dialog closed 300 ms ago gives a 700 ms sleep, which blocks the main
				// thread before the new dialog is built.
				final int timeSinceLastClose = (int) (System.currentTimeMillis() - m_lastDialogCloseAt);

				if (timeSinceLastClose < DIALOG_LIMIT_TIMER)
				{
					// Keep at least DIALOG_LIMIT_TIMER ms between dialogs.
					GluUtil.sleep(DIALOG_LIMIT_TIMER - timeSinceLastClose);
				}

				final AlertDialog.Builder adb = new AlertDialog.Builder(instance);
				// Cancelable, so back or an outside tap reaches onCancel, which stamps the close
				// time.
				adb.setCancelable(true);
				adb.setOnCancelListener(instance);

				m_modalDialog = adb.create();

				m_modalDialog.setTitle(m_modalDialogTitle);
				m_modalDialog.setMessage(m_modalDialogText);

				// One button is set as the neutral button, and two become positive and negative.
				// The button id reaches onClick as which.
				if (m_buttonTwoText == null)
					m_modalDialog.setButton(DialogInterface.BUTTON3, m_buttonOneText, instance);
				else
				{
					m_modalDialog.setButton(DialogInterface.BUTTON1, m_buttonOneText, instance);
					m_modalDialog.setButton(DialogInterface.BUTTON2, m_buttonTwoText, instance);
				}

				m_modalDialog.show();
			}
			else if (whichMessage == HANDLER_MESSAGE_CLOSE_MODAL_DIALOG)
			{
				if (m_modalDialog != null && m_modalDialog.isShowing())
				{
					handleModalDialogClosed();
					m_modalDialog.dismiss();
				}
			}
			else if (whichMessage == HANDLER_MESSAGE_TAPJOY_INIT)
				GluTapjoy.instance.initUserData();
			else if (whichMessage == HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS)
				GluTapjoy.instance.displayInterface();
			else if (whichMessage == HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS)
				GluTapjoy.instance.showIAPInterface();
			else if (whichMessage == HANDLER_MESSAGE_SIMULATE_HOME_KEY)
			{
				// Starting the home screen intent puts the app in the background the way the home
				// key does.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				instance.startActivity(i);
			}
			else if (whichMessage == HANDLER_MESSAGE_SIMULATE_BACK_KEY)
			{
  				// Only a key-up for back is synthesized, and it goes straight to GluView, skipping
  				// onKeyUp here.
  				if( GluView.instance != null )
  					GluView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			else if (whichMessage == HANDLER_MESSAGE_OPENFEINT_INIT)
			{
				Debug.log("********GluOpenFeint Initiaized");
			}
		}
	};

	public int m_keyboardState = -1;

	public void reportKeyboardState()
	{
		// Reads navigationHidden when Device.usesPSPControls holds on API 5 or later, otherwise
		// hardKeyboardHidden. Because m_keyboardState starts at -1, the first call reports to the
		// engine, and later calls report only on a change.
		if (Device.usesPSPControls() && m_platformVersionI >= 5)
		{
			final int newKeyboardState = GluUtil.reflectedConfigurationNavigationHidden(this.getResources().getConfiguration());

			boolean changed = false;

			if (m_keyboardState != newKeyboardState)
				changed = true;

			m_keyboardState = newKeyboardState;

			if (changed)
				GluJNI.systemEventSafe(GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, m_keyboardState == Configuration.NAVIGATIONHIDDEN_NO ? 1 : 0, null);
		}
		else
		{
			final int newKeyboardState = this.getResources().getConfiguration().hardKeyboardHidden;

			boolean changed = false;

			if (m_keyboardState != newKeyboardState)
				changed = true;

			m_keyboardState = newKeyboardState;

			if (changed)
				GluJNI.systemEventSafe(GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0, null);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A keyboard opened or closed is reported once the engine runs.
		if (!nativeNotReady())
			reportKeyboardState();
	}

	public boolean isKeyboardOpen()
	{
		/*
		 * With PSP-style controls the keyboard state comes from the
		 * navigation visibility instead of the hard keyboard state.
		 */
		if (Device.usesPSPControls() && m_platformVersionI >= 5)
			return m_keyboardState == Configuration.NAVIGATIONHIDDEN_NO;
		else
			return m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * A throwaway GL surface that exists to read the GL strings. It clears the screen each frame
	 * and starts the switch to the resource menu from its first surface callback.
	 */
	public class DummyGLView extends GLSurfaceView
	{
		public DummyGLView()
		{
			super(GameLet.instance);
			setRenderer(new GLSurfaceView.Renderer()
			{
				public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
				{
					Debug.log("GL Vendor: " + gl.glGetString(GL10.GL_VENDOR));
					Debug.log("GL Renderer: " + gl.glGetString(GL10.GL_RENDERER));
					Debug.log("GL Version: " + gl.glGetString(GL10.GL_VERSION));

					final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

					Debug.log("GL Extensions: " + extensions);

					// Plain substring checks on the extension list decide the three compression
					// flags that setBuildVariant reads next.
					m_supportsDXTCCompression = extensions.contains("GL_EXT_texture_compression_dxt1");
					m_supportsPVRTCCompression = extensions.contains("GL_IMG_texture_compression_pvrtc");

					m_supportsATITCCompression = extensions.contains("GL_ATI_texture_compression_atitc");

					Debug.log("This device " + (m_supportsATITCCompression ? "supports" : "doesn't support") + " ATITC texture compression");
					Debug.log("This device " + (m_supportsDXTCCompression ? "supports" : "doesn't support") + " DXTC texture compression");
					Debug.log("This device " + (m_supportsPVRTCCompression ? "supports" : "doesn't support") + " PVRTC texture compression");

					/*
					 * This must be performed before initializing JNI, as a part
					 * of the build variant is copied from whether supporting
					 * compression.
					 */
					setBuildVariant();

					// Checked after setBuildVariant, which may have replaced
					// RES_FILE_URL_KEY_TO_USE with a per-variant key. A missing key throws on the
					// GL thread.
					if (m_nativeProperties.get(RES_FILE_URL_KEY_TO_USE) == null)
						throw new RuntimeException("Critical key: " + RES_FILE_URL_KEY_TO_USE + " missing!");

					Debug.log("Resource URL: " + m_nativeProperties.get(RES_FILE_URL_KEY_TO_USE));

					// Runs on the GL thread, so the switch is posted to the handler rather than
					// done here.
					handlerSwitchToResView();
				}

				public void onSurfaceChanged(final GL10 gl, final int w, final int h)
				{
					gl.glViewport(0, 0, w, h);
					Debug.log("dummy onSurfaceChanged(" + w + ", " + h + ")");
					// A zero width or height is logged but does not replace the stored screen
					// size.
					if (w != 0 && h != 0)
					{
						m_screenWidth = w;
						m_screenHeight = h;
					}
				}

				public void onDrawFrame(final GL10 gl)
				{
					gl.glClearColor(0.f, 0.f, 0.f, 1.f);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				}
			});
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
	}
}
