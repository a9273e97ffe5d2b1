/*
 * Static helpers shared by the app, using GameLet.instance (or GluApplication.instance when set)
 * for resources, directories and screen size. Text helpers convert between Java strings,
 * null-terminated char and byte arrays and UTF-8, and a small JSON reader and writer map text to
 * MixedHash values. File helpers write big-endian numbers and UTF-16 strings, build checksummed
 * files from a staged tmp file, and back up or restore the private save directory on external
 * storage. Canvas helpers draw gradients, tiles, buttons and wrapped text, and reflection wrappers
 * reach platform methods that older API levels lack. createRandomizer must run before the random
 * helpers.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nordanix.android.ckcn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class GluUtil
{
	/**
	 * Line terminator appended by saveTextFileToNative. It is also the paragraph separator that
	 * trueWrapText splits on and then reuses as a forced line-break token.
	 */
	public static final String LINE_BREAK = "\n";

	/**
	 * File name given to the video copy in the external resource directory; getSDVideoFile builds
	 * the full path and copyVideoToSDCard writes it.
	 */
	public static final String SD_CARD_VIDEO_FILENAME = "tmp.3gp";

	// Bit masks, named after their binary values
	public static final char b0000011111000000 = 0x07c0;
	/**
	 * utf16ToUtf8 builds its bytes from these. b00111111 keeps six payload bits and b00001111
	 * keeps the top four bits for a three-byte lead. b10000000, b11000000 and b11100000 mark a
	 * continuation byte, a two-byte lead and a three-byte lead.
	 */
	public static final char b00001111 = 0x000f;
	public static final char b0000111111000000 = 0x0fc0;
	public static final char b00111111 = 0x003f;
	public static final char b10000000 = 0x0080;
	public static final char b11000000 = 0x00c0;
	public static final char b11100000 = 0x00e0;

	/**
	 * Pi over two as a float; calcRoundRectLineReduction multiplies a 0..1 ratio by it so Math.sin
	 * sweeps a quarter circle.
	 */
	public static final float RAD_90DEG = 1.57079632679489661923132169163975144f;

	/**
	 * Each combined anchor ORs a horizontal part (0 left, 1 center, 2 right) with a vertical part
	 * (0 top, 4 center, 8 bottom), the same bits listed separately below. BOTTOM_RIGHT is 8 | 2 =
	 * 10.
	 */
	public static final int ANDROID_ANCHOR_TOP_LEFT = 0 | 0;
	public static final int ANDROID_ANCHOR_TOP_CENTER = 0 | 1;
	public static final int ANDROID_ANCHOR_TOP_RIGHT = 0 | 2;
	public static final int ANDROID_ANCHOR_BOTTOM_LEFT = 8 | 0;
	public static final int ANDROID_ANCHOR_BOTTOM_CENTER = 8 | 1;
	public static final int ANDROID_ANCHOR_BOTTOM_RIGHT = 8 | 2;
	public static final int ANDROID_ANCHOR_CENTER_LEFT = 4 | 0;
	public static final int ANDROID_ANCHOR_CENTER_RIGHT = 4 | 2;
	public static final int ANDROID_ANCHOR_CENTER_CENTER = 4 | 1;

	public static final int ANDROID_ANCHOR_LEFT = 0x0;
	public static final int ANDROID_ANCHOR_RIGHT = 0x2;
	public static final int ANDROID_ANCHOR_HCENTER = 0x1;
	public static final int ANDROID_ANCHOR_TOP = 0x0;
	public static final int ANDROID_ANCHOR_BOTTOM = 0x8;
	public static final int ANDROID_ANCHOR_VCENTER = 0x4;

	/**
	 * A separate one-bit-per-side scheme that does not match the ANDROID_ANCHOR values above;
	 * drawRoundEdge tests ANCHOR_RIGHT and ANCHOR_BOTTOM to decide which way a corner's arms run.
	 */
	public static final int ANCHOR_TOP = 0x1;
	public static final int ANCHOR_LEFT = 0x2;
	public static final int ANCHOR_BOTTOM = 0x4;
	public static final int ANCHOR_RIGHT = 0x8;

	/**
	 * With a shift of 7, a blend weight of 1 << 7 = 128 keeps a channel unchanged and 64 halves
	 * it; findMedianColor splits 128 between its two colors.
	 */
	public static final int BLEND_SHIFT = 7; // fixed-point shift used by the color blending

	/**
	 * Results of reflectedConfigurationNavigationHidden. UNDEFINED is also its answer below
	 * ANDROID_OS_2_0 or when the field cannot be read.
	 */
	public static final int CONFIGURATION_NAVIGATIONHIDDEN_UNDEFINED = 0;
	public static final int CONFIGURATION_NAVIGATIONHIDDEN_NO = 1;
	public static final int CONFIGURATION_NAVIGATIONHIDDEN_YES = 2;

	/**
	 * doStandardViewGroupConfiguration passes VIEW_STATUS_BAR_HIDDEN to
	 * reflectedViewSetSystemUiVisibility from ANDROID_OS_3_0 up.
	 */
	public static final int VIEW_STATUS_BAR_VISIBLE = 0;
	public static final int VIEW_STATUS_BAR_HIDDEN = 1;
	public static final int VIEW_STATUS_BAR_HIDE_NAVIGATION = 2;

	/**
	 * Base for the view ids below, each at a distinct offset from it; a new id should take the
	 * next unused offset so no two views share one.
	 */
	public static final int GLU_VIEW_ID_START = 0x424242;

	public static final int GLU_VIEW_ID_FRAME_LAYOUT_DMA = GLU_VIEW_ID_START + 1;
	public static final int GLU_VIEW_ID_FRAME_LAYOUT_GAME = GLU_VIEW_ID_START + 2;

	public static final int GLU_VIEW_ID_useforsomethingelse = GLU_VIEW_ID_START + 3;

	public static final int GLU_VIEW_ID_GLUVIEW = GLU_VIEW_ID_START + 4;
	public static final int GLU_VIEW_ID_ADSENSE1 = GLU_VIEW_ID_START + 5;
	public static final int GLU_VIEW_ID_ADSENSE2 = GLU_VIEW_ID_START + 6;
	public static final int GLU_VIEW_ID_ADMARVEL1 = GLU_VIEW_ID_START + 7;
	public static final int GLU_VIEW_ID_ADMARVEL2 = GLU_VIEW_ID_START + 8;
	public static final int GLU_VIEW_ID_ADMOB1 = GLU_VIEW_ID_START + 9;
	public static final int GLU_VIEW_ID_ADMOB2 = GLU_VIEW_ID_START + 10;
	public static final int GLU_VIEW_ID_TAPJOY_BANNER = GLU_VIEW_ID_START + 11;

	public static final int GLU_VIEW_ID_RDVG = GLU_VIEW_ID_START + 12;
	public static final int GLU_VIEW_ID_RES_DOWNLOAD_VIEW = GLU_VIEW_ID_START + 13;

	public static final int GLU_VIEW_ID_GCOG = GLU_VIEW_ID_START + 14;
	public static final int GLU_VIEW_ID_GCOG_BLACK_BG = GLU_VIEW_ID_START + 15;
	public static final int GLU_VIEW_ID_GCOG_HONEYCOMB_BACK = GLU_VIEW_ID_START + 16;
	public static final int GLU_VIEW_ID_GCOG_HONEYCOMB_HOME = GLU_VIEW_ID_START + 17;
	public static final int GLU_VIEW_ID_GCOG_CURSOR = GLU_VIEW_ID_START + 18;
	public static final int GLU_VIEW_ID_GCOG_ALERT = GLU_VIEW_ID_START + 19;
	public static final int GLU_VIEW_ID_GCOG_WEBVIEW = GLU_VIEW_ID_START + 20;
	public static final int GLU_VIEW_ID_GCOG_AD_CLOSE = GLU_VIEW_ID_START + 21;
	public static final int GLU_VIEW_ID_GCOG_DEBUG_WATERMARK = GLU_VIEW_ID_START + 22;
	public static final int GLU_VIEW_ID_GCOG_DEBUG_CONSOLE = GLU_VIEW_ID_START + 23;

	/**
	 * Matched with endsWith against absolute paths, so an entry also catches any longer name
	 * ending in it. Backup and restore both skip these. isDataDirEmpty counts them as not being
	 * save data, so a save directory holding only these files still lets a restore run.
	 */
	public static final String[] FILES_TO_SKIP_BACKUP = {
			"dlstatus.dat",
			"properties.dat",
			"backupnotify.dat",
			"events.dat",
			"events-test.dat",
			"events_test.dat",
			"res_map.dat",
			GameLet.RESOURCE_FILENAME,
			"tapjoy.dat",
			"debug.txt",
			"messages.txt",
			"priority.dat",
			"servers.txt",
			"session.dat",

			"crashcheck.dat",
			"alertbin.dat",
			"alertstr.txt"
	};

	/**
	 * shouldSkipGeneralFile compares File.length() against this. A file of 102400 bytes is kept,
	 * but one of 102401 is neither backed up nor restored and counts as non-data in
	 * isDataDirEmpty.
	 */
	public static final int FILE_BACKUP_SIZE_LIMIT = 1024 * 100; // 100K max for backup files

	/**
	 * getMIMEType returns one of these from an image's leading bytes; mimeTypeToExtension turns
	 * them into a file extension, with UNKNOWN giving an empty string.
	 */
	public static final int MIME_TYPE_UNKNOWN = -1;
	public static final int MIME_TYPE_JPG = 0xFFD8;
	public static final int MIME_TYPE_PNG = 0x89504E47;
	public static final int MIME_TYPE_GIF = 0x47494638; // GIF87a or GIF89a

	public static final int MIME_TYPE_BMP = 0x424d;

	/**
	 * A fixed notification id; the automatic ids handed out from sm_notID start at 100, above it.
	 */
	public static final int NOTIFICATION_DOWNLOAD_DONE         = 0x00000001;

	/**
	 * isUserOnLTE compares TelephonyManager.getNetworkType() against this value.
	 */
	public static final int NETWORK_TYPE_LTE = 13;

	/**
	 * These follow the platform API level numbering, so ANDROID_OS_2_2 is API level 8. They are
	 * compared against GameLet.instance.m_platformVersionI with < and >=, so their order matters.
	 */
	public static final int ANDROID_OS_1_0 = 1;
	public static final int ANDROID_OS_1_1 = 2;
	public static final int ANDROID_OS_1_5 = 3;
	public static final int ANDROID_OS_1_6 = 4;
	public static final int ANDROID_OS_2_0 = 5;
	public static final int ANDROID_OS_2_0_1 = 6;
	public static final int ANDROID_OS_2_1 = 7;
	public static final int ANDROID_OS_2_2 = 8;
	public static final int ANDROID_OS_2_3 = 9;
	public static final int ANDROID_OS_2_3_3 = 10;
	public static final int ANDROID_OS_3_0 = 11;
	public static final int ANDROID_OS_3_1 = 12;
	public static final int ANDROID_OS_3_2 = 13;
	public static final int ANDROID_OS_4_0 = 14;

	/**
	 * Values the reflected getSource helpers can return. Below ANDROID_OS_2_3, or when reflection
	 * fails, those helpers answer INPUTDEVICE_SOURCE_TOUCHSCREEN.
	 */
	public static final int INPUTDEVICE_SOURCE_UNKNOWN = 0;
	public static final int INPUTDEVICE_SOURCE_MOUSE = 0x00002002;
	public static final int INPUTDEVICE_SOURCE_DPAD = 0x00000201;
	public static final int INPUTDEVICE_SOURCE_KEYBOARD = 0x00000101;
	public static final int INPUTDEVICE_SOURCE_TRACKBALL = 0x00010004;
	public static final int INPUTDEVICE_SOURCE_TOUCHSCREEN = 0x00001002;
	public static final int INPUTDEVICE_SOURCE_TOUCHPAD = 0x00100008;

	public static final int FEATURE_ACTION_BAR = 8;
	public static final int FEATURE_ACTION_BAR_OVERLAY = 9;
	public static final int FEATURE_ACTION_MODE_OVERLAY = 10;

	public static final int MINIMUM_REASONABLE_WVGA_DIMENSION = 480;
	public static final int MINIMUM_REASONABLE_DVGA_DIMENSION = 640;
	public static final int MINIMUM_REASONABLE_QXGA_DIMENSION = 1280;

	/**
	 * Name, inside getSecureSaveDirectory(), of the one-byte wake lock preference written by
	 * saveUserWakeLockSettings and read by loadUserWakeLockSettings.
	 */
	private static final String WAKE_LOCK_FILE = "wl";

	/**
	 * Created lazily by drawGradientRoundRect and shared by every gradient draw. Each call resets
	 * its anti-aliasing and sets its color per line, so two draws running at once would overwrite
	 * each other's settings.
	 */
	static public Paint m_gradientPaint = null;
	/**
	 * A LightingColorFilter multiplies each channel by the first color and then adds the second.
	 * With the multiplier at 0xffffff the image keeps its colors and is lifted by the added color.
	 * basePaintButton falls back to CF_BUTTON_DEFAULT when handed null.
	 */
	public static final LightingColorFilter CF_BUTTON_SELECTED = new LightingColorFilter(0xffffff, 0xd38100);
	public static final LightingColorFilter CF_BUTTON_DEFAULT = new LightingColorFilter(0xffffff, 0xa0a0a0);
	public static final LightingColorFilter CF_BUTTON_DARK = new LightingColorFilter(0xffffff, 0x464646);

	/**
	 * Stays null until createRandomizer runs; getRandomInt and getRandomBoolean use it without a
	 * null check.
	 */
	public static Random randomizer = null;

	/**
	 * Next id for the sendNotification overloads that take none. It is post-incremented on each
	 * use, so those notifications never reuse an id and NotificationManager does not replace an
	 * earlier one.
	 */
	public static int sm_notID = 100;

	/**
	 * getMethod(className, methodName) looks methods up with this single-int signature by default,
	 * matching dialog callbacks such as quitGameCallback(int). PARAMS_INT and PARAMS_BOOLEAN serve
	 * the reflected MotionEvent and ViewRoot calls.
	 */
	public static final Class [] DIALOG_CALLBACK_PARAMS = { int.class };
	public static final Class [] PARAMS_INT = { int.class };
	public static final Class [] PARAMS_BOOLEAN = { boolean.class };

	/**
	 * Each char is narrowed to its low 8 bits and a 0 byte is appended. "é" (0xE9) survives, while
	 * a char above 0xFF keeps only its low byte.
	 */
	public static final byte[] stringToNativeByteArray(String s)
	{
		return charArrayToByteArray(s.toCharArray(), true);
	}

	/**
	 * The result is one slot longer than s and ends in 0, C-style: "abc" becomes {'a','b','c',0}.
	 */
	public static final char[] stringToNativeCharArray(String s)
	{
		char[] sCA = s.toCharArray();
		char[] ret = new char[sCA.length + 1];
		for (int i = 0; i < sCA.length; ++i)
			ret[i] = sCA[i];
		ret[sCA.length] = 0;
		return ret;
	}

	/**
	 * Copies at most placesAhead chars of s and null-terminates the result.
	 * @param s
	 * @param placesAhead
	 * @return
	 */
	public static final char[] stringToTruncatedNativeCharArray(String s, int placesAhead)
	{
		// s of "hello" with placesAhead 3 gives {'h','e','l',0}; placesAhead 0 gives just the
		// terminator.
		char[] sCA = s.toCharArray();
		int len = Math.min(sCA.length, placesAhead);
		char[] ret = new char[len + 1];
		for (int i = 0; i < len; ++i)
			ret[i] = sCA[i];
		ret[len] = 0;
		return ret;
	}

	public static final byte[] charArrayToByteArray(char[] ca)
	{
		return charArrayToByteArray(ca, false);
	}

	/**
	 * The cast keeps each char's low byte; with b_null_terminate the array gets one extra slot
	 * holding 0.
	 */
	public static final byte[] charArrayToByteArray(char[] ca, boolean b_null_terminate)
	{
		byte[] ba = new byte[ca.length + (b_null_terminate?1:0)];
		for (int i = 0; i < ca.length; ++i)
			ba[i] = (byte)ca[i];
		if (b_null_terminate)
			ba[ca.length] = 0x00;
		return ba;
	}

	/**
	 * Bytes are sign-extended on the way to char, so 0xE9 (held as -23) becomes 0xFFE9 rather than
	 * 0x00E9.
	 */
	public static final char[] byteArrayToCharArray(byte[] ba)
	{
		char[] ca = new char[ba.length];
		for (int i = 0; i < ba.length; ++i)
			ca[i] = (char)ba[i];
		return ca;
	}

	/**
	 * Only positive bytes turn true. 0 and the bytes 0x80 to 0xFF, which Java holds as negative,
	 * turn false.
	 */
	public static final boolean[] byteArrayToBooleanArray(byte[] ba)
	{
		boolean[] boolA = new boolean[ba.length];
		for (int i = 0; i < boolA.length; ++i)
			boolA[i] = ba[i] > 0;
		return boolA;
	}

	/**
	 * Returns the index of the first 0, or the whole length when there is none: {'a','b',0,'c'}
	 * gives 2.
	 */
	public static final int nativeCharArrayLen(char[] ca)
	{
		for (int i = 0; i < ca.length; ++i)
			if (ca[i] == 0)
				return i;
		return ca.length;
	}

	/**
	 * Integer.toHexString treats the value as unsigned, so 255 becomes "0x000000ff" and -1 becomes
	 * "0xffffffff" with no padding needed.
	 */
	public static String getIntHexNice(int i)
	{
		String res = Integer.toHexString(i);
		while (res.length() < 8)
			res = "0" + res;
		return "0x" + res;
	}

	/**
	 * Reads four bytes in big-endian order starting at offset. When the array is null or too short
	 * to hold them, it returns "invalid" instead of throwing.
	 */
	public static String getFourByteHexNice(byte[] ba, int offset)
	{
		if (ba == null || ba.length <= offset + 3)
			return "invalid";
		return "0x" + Integer.toHexString((ba[offset] << 24) | (ba[offset+1] << 16) | (ba[offset+2] << 8) | ba[offset+3]);
	}

	/**
	 * Expects a value from 0 to 15 and gives one uppercase digit: 11 becomes "B".
	 */
	public static String getMiniHexValue(int b)
	{
		char c;
		if (b <= 9)
			c = (char)(b + '0');
		else
			c = (char)(b - 10 + 'A');
		return String.valueOf(c);
	}

	/**
	 * A negative byte is lifted by 256 before splitting into two nibbles, so -1 becomes 255 and
	 * then "FF". The result always has two digits.
	 */
	public static String getHexValue(byte b)
	{
		int i_b = b;
		if (i_b < 0)
			i_b += 256;
		return String.valueOf(getMiniHexValue(i_b >> 4)) + String.valueOf(getMiniHexValue(i_b & 0x0f));
	}

	/**
	 * Because byte is signed, 0x80 to 0xFF arrive negative and fail the first test. Only 0x20 to
	 * 0x7F print as themselves, and everything else prints as ".".
	 */
	public static String getPrintableChar(byte b)
	{
		if (b < ' ' || b > 127)
			return ".";
		return String.valueOf((char)b);
	}

	public static Vector<String> simpleTokenizer(String s, String tokenChars)
	{
		return simpleTokenizer(s, tokenChars, null);
	}

	/**
	 * Splits on the whole tokenChars string, not on each of its characters, and keeps empty
	 * pieces: "a,,b" on "," gives ["a","","b"], and "" gives [""]. Pieces are appended to
	 * tokenVector without clearing it, which trueWrapText relies on to gather words from several
	 * paragraphs. tokenChars must not be empty, since indexOf of an empty string keeps returning
	 * the same position.
	 */
	public static Vector<String> simpleTokenizer(String s, String tokenChars, Vector<String> tokenVector)
	{
		if (tokenVector == null)
			tokenVector = new Vector<String>();
		// Starting at minus the separator length makes the first search begin at index 0.
		int j = -tokenChars.length();
		int lastTokenPos = 0;
		while (true)
		{
			j = s.indexOf(tokenChars, j + tokenChars.length());
			if (j == -1)
				break;
			tokenVector.addElement(s.substring(lastTokenPos, j));
			lastTokenPos = j + tokenChars.length();
		}
		tokenVector.addElement(s.substring(lastTokenPos));
		return tokenVector;
	}

	/**
	 * The cast keeps only the low 32 bits, so values past the int range do not format as their
	 * real size.
	 */
	public static String getBytesStringNice(long bytes)
	{
		return getBytesStringNice((int)bytes);
	}

	/**
	 * Inserts commas into the decimal text for up to two groups: 1234 gives "1,234" and 1234567
	 * gives "1,234,567".
	 */
	public static String getBytesStringNice(int bytes)
	{
		String ret = ""+bytes;
		if (ret.length() > 6)
			ret = ret.substring(0, ret.length() - 6) + "," + ret.substring(ret.length() - 6, ret.length() - 3) + "," +
			ret.substring(ret.length() - 3);
		else if (ret.length() > 3)
			ret = ret.substring(0, ret.length() - 3) + "," + ret.substring(ret.length() - 3);
		return ret;
	}

	public static String getKilobyteString(long bytes)
	{
		return getKilobyteString((int)bytes);
	}

	/**
	 * Shifting by 10 divides by 1024 and drops the remainder before formatting, so 1536000 bytes
	 * give 1500 and "1,500KB".
	 */
	public static String getKilobyteString(int bytes)
	{
		return getBytesStringNice(bytes >> 10) + "KB";
	}

	public static String getMegabyteString(long bytes)
	{
		return getMegabyteString((int)bytes);
	}

	/**
	 * Shifting by 20 floors to whole megabytes: 1572864 bytes give "1MB".
	 */
	public static String getMegabyteString(int bytes)
	{
		return (bytes >> 20) + "MB";
	}

	/**
	 * Replaces all occurrences of escape with replacement, without using regular expressions.
	 * @param original
	 * @param escape
	 * @param replacement
	 * @return
	 */
	public static String replaceAllNotRegex(String original, String escape, String replacement)
	{
		// Searching resumes just past each inserted replacement, so a replacement that contains
		// escape is not rescanned. "/sdcard/x" with "/sdcard/" to "/sdcard/sd/" gives
		// "/sdcard/sd/x" once. escape must not be empty, since an empty match keeps matching and
		// the loop does not end.
		int placeStart = 0;
		while (true)
		{
			placeStart = original.indexOf(escape, placeStart);
			if (placeStart == -1)
				break;
			original = original.substring(0, placeStart) + replacement + original.substring(placeStart + escape.length());
			placeStart += replacement.length();
		}
		return original;
	}

	/**
	 * Converts a null-terminated native byte array into a String, stopping at the first 0x00.
	 *
	 * @param original
	 * @return
	 */
	public static String nativeBAToString(byte[] original)
	{
		// Stops at the first 0 byte, or takes the whole array when none is present. Bytes 0x80 and
		// above are sign-extended when cast to char.
		int idx = 0;
		for (; idx < original.length; ++idx)
			if (original[idx] == 0)
				break;
		char[] ca = new char[idx];
		for (int i = 0; i < ca.length; ++i)
			ca[i] = (char)original[i];
		return new String(ca);
	}

	/**
	 * The '\0' case lets minimizeWhitespace treat native terminators as whitespace, so a trailing
	 * terminator is dropped.
	 */
	public static boolean isWhitespaceChar(char ch)
	{
		return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || ch == '\0';
	}

	/**
	 * Collapses each run of whitespace into one space and drops trailing whitespace. A leading run
	 * yields an empty first token, so it becomes a single leading space: "  a  b " gives " a b".
	 * Quoted JSON strings get no special treatment, so their inner runs collapse too.
	 */
	public static char[] minimizeWhitespace(char[] original)
	{
		if (original == null || original.length == 0)
			return new char[0];

		Vector<String> tokens = new Vector<String>();
		int findPos = 0;
		boolean previouslyWasWhiteSpace = false;
		// Whitespace closes the current token only on the first whitespace char after
		// non-whitespace. A non-whitespace char after whitespace starts the next token at i.
		for (int i = 0; i < original.length; ++i)
		{
			if (isWhitespaceChar(original[i]))
			{
				if (!previouslyWasWhiteSpace)
					tokens.addElement(new String(original, findPos, i - findPos));
				previouslyWasWhiteSpace = true;
			}
			else
			{
				if (previouslyWasWhiteSpace)
					findPos = i;
				previouslyWasWhiteSpace = false;
			}
		}
		// When the input ends in whitespace the last token was already closed inside the loop, so
		// it is only added here otherwise.
		if (!isWhitespaceChar(original[original.length - 1]))
			tokens.addElement(new String(original, findPos, original.length - findPos));

		String ret = "";
		for (int i = 0; i < tokens.size(); ++i)
			if (i == 0)
				ret = tokens.elementAt(i);
			else
				ret = ret + " " + tokens.elementAt(i);

		return ret.toCharArray();
	}

	/**
	 * Splits on "," and then each piece at its first '='. The result alternates key and value:
	 * "a=1,b=x=y" gives ["a","1","b","x=y"]. A piece without '=' makes substring throw, and then
	 * the whole result becomes an empty array rather than a partial one.
	 */
	public static String[] parseURLParamsAsStringArray(String params)
	{
		String[] ret;
		try
		{
			Vector<String> list = simpleTokenizer(params, ",");
			ret = new String[list.size() << 1];
			for (int i = 0; i < list.size(); ++i)
			{
				String key = list.elementAt(i).substring(0, list.elementAt(i).indexOf('='));
				String value = list.elementAt(i).substring(list.elementAt(i).indexOf('=') + 1);
				ret[i << 1] = key;
				ret[(i << 1) | 1] = value;
			}
		}
		catch (Exception ex)
		{
			Debug.log("Error parsing URL params: " + params, ex);
			ret = new String[0];
		}
		return ret;
	}

	/**
	 * Pairs are put in order, so a repeated key keeps its last value: "a=1,a=2" maps a to "2".
	 */
	public static Hashtable<String, String> parseURLParamsAsHashtable(String params)
	{
		String[] kvPairs = parseURLParamsAsStringArray(params);
		Hashtable<String, String> ret = new Hashtable<String, String>();
		for (int i = 0; i < kvPairs.length; i += 2)
			ret.put(kvPairs[i], kvPairs[i+1]);
		return ret;
	}

	/**
	 * Same pairing as parseURLParamsAsHashtable; putString on an existing key replaces the earlier
	 * value.
	 */
	public static Bundle parseURLParamsAsBundle(String params)
	{
		String[] kvPairs = parseURLParamsAsStringArray(params);
		Bundle ret = new Bundle();
		for (int i = 0; i < kvPairs.length; i += 2)
			ret.putString(kvPairs[i], kvPairs[i+1]);
		return ret;
	}

	/**
	 * Both single-argument overloads minimize whitespace before parsing.
	 */
	public static MixedHash parseJSONAsMixedHash(String json) throws Exception
	{
		return parseJSONAsMixedHash(json.toCharArray(), false);
	}

	public static MixedHash parseJSONAsMixedHash(char[] json) throws Exception
	{
		return parseJSONAsMixedHash(json, false);
	}

	/**
	 * Reads one object in a single pass. A string closed while not after ':' becomes the key, and
	 * a string after ':' is stored as that key's value. Otherwise the text from just after ':' up
	 * to the next ',' or '}' is trimmed and stored as an int, so true, false, null or decimals
	 * throw. At depth 2 the scan only looks for '}', then parses that slice recursively, and
	 * arrays hold objects only. {"a": "x", "n": 5, "o": {"k": 1}} gives a string, the int 5 and a
	 * nested MixedHash with k = 1.
	 */
	public static MixedHash parseJSONAsMixedHash(char[] json, boolean whitespaceIsMinimized) throws Exception
	{
		// collapse whitespace unless the caller already did
		MixedHash ret = new MixedHash();
		if (!whitespaceIsMinimized)
			json = minimizeWhitespace(json);
		Debug.log("Parsing JSON as MixedHash:");
		Debug.log(json);
		// curvyBrackets counts the opening braces seen in this frame. A closing brace lowers it
		// only while it is 2, which is how a nested object's end is found.
		int curvyBrackets = 0;
		int inQuotes = 0; // 1 while inside quotes
		boolean escapeChar = false;
		String key = null;
		boolean isValue = false;
		boolean isArray = false;
		Vector<MixedHash> array = null;
		int curParseStart = -1, valueStart = -1;
		for (int pos = 0; pos < json.length; ++pos)
		{
			// Inside a nested object every character except '}' is skipped, including quotes and
			// commas, so this frame only resumes after the first '}' at that depth.
			if (curvyBrackets == 2)
			{
				if (json[pos] == '}')
				{
					--curvyBrackets;
					// The slice runs from the nested '{' saved in curParseStart through this '}'.
					// It is parsed with whitespaceIsMinimized true because this input was already
					// collapsed.
					char[] littleJSON = new char[pos - curParseStart + 1];
					System.arraycopy(json, curParseStart, littleJSON, 0, littleJSON.length);
					MixedHash littleJSONHash = parseJSONAsMixedHash(littleJSON, true);
					if (isArray)
						array.addElement(littleJSONHash);
					else if (isValue)
					{
						ret.putMixedHash(key, littleJSONHash);
						isValue = false;
						key = null;
					}
					else
						throw new Exception("Freak error at char " + pos + ". Out of second level curvy brace but not a value.");
				}
			}
			else if (json[pos] == '\\' && !escapeChar) // the next character is taken literally
			{
				// The backslash sets escapeChar and skips the reset at the bottom, so only the
				// next character loses its special meaning. The backslash itself stays in any
				// stored string.
				escapeChar = true;
				continue;
			}
			else if (json[pos] == '\"' && !escapeChar)
			{
				// The opening quote records where the text starts; the closing quote uses isValue
				// to decide between key and value.
				if (inQuotes == 0)
					curParseStart = pos + 1;
				else
				{
					if (!isValue)
						key = new String(json, curParseStart, pos - curParseStart);
					else
					{
						ret.putString(key, new String(json, curParseStart, pos - curParseStart));
						key = null;
						isValue = false;
					}
					curParseStart = -1;
				}
				inQuotes = inQuotes == 0 ? 1 : 0;
			}
			else if (json[pos] == ':' && inQuotes == 0)
			{
				// valueStart is kept for the integer case, which reads from here to the next ','
				// or '}'.
				isValue = true;
				valueStart = pos + 1;
			}
			else if ((json[pos] == '{' && inQuotes == 0))
			{
				// Depth 1 is the outer object. Reaching depth 2 is only allowed after a key and
				// ':', since the nested object becomes that key's value.
				++curvyBrackets;
				if (curvyBrackets == 2)
				{
					if (!isValue)
						throw new Exception("Failed to parse JSON, bad second level curvy brace with no key at " + pos + "...");
					curParseStart = pos;
				}
			}
			else if ((json[pos] == '[' && inQuotes == 0))
			{
				// An array must follow a key and ':'. Its elements are objects, each caught by the
				// depth-2 branch and added to array.
				if (!isValue)
					throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + pos + "...");
				isArray = true;
				array = new Vector<MixedHash>();
			}
			else if ((json[pos] == ']' && inQuotes == 0))
			{
				// Stores the collected objects under the key and clears the value state; the
				// commas between elements were ignored because isArray was set.
				if (!isValue)
					throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + pos + "...");
				isArray = false;
				ret.putMixedHashVector(key, array);
				isValue = false;
				key = null;
				array = null;
			}
			else if ((json[pos] == ',' || json[pos] == '}') && inQuotes == 0 && key != null && !isArray)
			{
				// Reached for a value that was not a quoted string or an object, since those clear
				// key. The raw text between ':' and here is trimmed and must parse as an int.
				String intMe = new String(json, valueStart, pos - valueStart).trim();
				try
				{
					ret.putInt(key, Integer.parseInt(intMe));
					key = null;
					isValue = false;
				}
				catch (Exception ex)
				{
					throw new Exception("Error at " + pos + " could not parse assumed integer: " + intMe);
				}
			}
			// Cleared after every character except a backslash, so an escape covers exactly one
			// character.
			escapeChar = false;
		}
		return ret;
	}

	/**
	 * Writes each key in the order getKeysAsStringVector gives. Ints are written bare, strings in
	 * quotes, MixedHash values recursively and vectors as arrays of objects, the shapes
	 * parseJSONAsMixedHash recognizes. Any exception falls back to "{ }".
	 */
	public static String parseMixedHashAsJSON(MixedHash hash)
	{
		StringBuilder sb = new StringBuilder("{ ");
		try
		{
			Vector<String> keys = hash.getKeysAsStringVector();
			for (int i = 0; i < keys.size(); ++i)
			{
				String key = keys.elementAt(i);
				if (hash.isInteger(key))
					sb.append("\"" + key + "\": " + hash.getInt(key));
				else if (hash.isString(key))
					sb.append("\"" + key + "\": \"" + hash.getString(key) + "\"");
				else if (hash.isMixedHash(key))
					sb.append("\"" + key + "\": " + parseMixedHashAsJSON(hash.getMixedHash(key)));
				else if (hash.isVector(key))
				{
					sb.append("\"" + key + "\": ");
					sb.append("[ ");
					Vector<MixedHash> values = hash.getMixedHashVector(key);
					for (int j = 0; j < values.size(); ++j)
					{
						sb.append(parseMixedHashAsJSON(values.elementAt(j)));
						if (j != values.size() - 1)
							sb.append(", ");
					}
					sb.append(" ]");
				}
				else
				{
					// Keys of any other type are logged and skipped; the continue also skips the
					// separator step below.
					Debug.log("Unknown object mixedhash->json: " + key);
					continue;
				}
				if (i != keys.size() - 1)
					sb.append(", ");
			}
			sb.append(" }");
			return sb.toString();
		}
		catch (Exception ex)
		{
			Debug.log("Failed to parse mixed hash as JSON.", ex);
		}
		return "{ }";
	}

	/**
	 * Turns null into the literal text "null". safeStringNullCheck treats that text and a real
	 * null alike, so a value passed through safeString still reads as missing.
	 */
	public static String safeString(String s)
	{
		if (s == null)
			return "null";
		return s;
	}

	public static boolean safeStringNullCheck(String s)
	{
		if (s == null)
			return true;
		if (s.equals("null"))
			return true;
		return false;
	}

	/**
	 * Keeps only digits and dots: "$1,299.99" gives "1299.99". Grouping commas vanish, and a comma
	 * used as a decimal mark is lost, so "1,5" becomes "15".
	 */
	public static String stripCurrency(String s)
	{
		String ret = "";
		char[] sCArray = s.toCharArray();
		for (int i = 0; i < sCArray.length; ++i)
			if (sCArray[i] == '.' || (sCArray[i] >= '0' && sCArray[i] <= '9'))
				ret += sCArray[i];
		return ret;
	}

	/**
	 * Joins with ", ": ["a","b"] gives "a, b" and an empty vector gives "".
	 */
	public static String stringVectorToPrintableList(Vector<String> v)
	{
		String ret = "";
		for (int i = 0; i < v.size(); ++i)
			ret += (i > 0 ? ", " : "") + v.elementAt(i);
		return ret;
	}

	/**
	 * Keeps the longest leading run of digits and dots from the package's versionName. "1.2.3b"
	 * gives "1.2.3", and a name starting with a letter gives "". It throws when the package cannot
	 * be looked up.
	 */
	public static String grabVersionString() throws Exception
	{
		String version = GameLet.instance.getPackageManager().getPackageInfo(GameLet.instance.getPackageName(), 0xffffffff).versionName;
		Debug.log("Base version string: " + version);

		// keep only the leading digits and dots
		if (version.length() != 0)
		{
			char[] ca = version.toCharArray();
			int pos = 0;
			while (pos < ca.length)
				if (!(ca[pos] == '.' || (ca[pos] >= '0' && ca[pos] <= '9')))
					break;
				else
					++pos;
			if (pos == 0)
				version = "";
			else
				version = version.substring(0, pos);
		}

		return version;
	}

	/**
	 * s must not be null. "abcdef" with maxLength 3 gives "abc", and shorter strings come back
	 * unchanged.
	 */
	public static String safeStringTruncate(String s, int maxLength)
	{
		return s.length() > maxLength ? s.substring(0, maxLength) : s;
	}

	/**
	 * Converts a Java (UTF-16) string to UTF-8 bytes.
	 *
	 * @param utf16Str
	 * @param nullTerminate
	 * @return
	 */
	public static byte[] utf16ToUtf8(String utf16Str, boolean nullTerminate)
	{
		// Encodes in two passes. The first counts 1, 2 or 3 bytes per UTF-16 unit, and the second
		// writes them into a char array that charArrayToByteArray narrows to bytes. "é" (0xE9)
		// becomes C3 A9 and "€" (0x20AC) becomes E2 82 AC. Each unit is encoded on its own, so a
		// character outside the Basic Multilingual Plane becomes two three-byte sequences.
		char [] src = utf16Str.toCharArray();

		// Byte-scan the String
		int len = 0;
		int wcharIdx = 0;
		int i;
		// Units below 0x80 take one byte, 0x80 to 0x7FF take two, and everything from 0x800 up
		// takes three.
		for (i = 0; i < src.length; i++)
		{
			char tmp = src[i];
			if (tmp >= 0x80 && tmp <= 0x07FF)
				len += 2;
			else if (tmp < 0x800 && tmp >= 0)
				len++;
			else
				len += 3;
		}

		// Perform the byte conversion
		char[] dst = new char[len];
		// i walks output slots and wcharIdx walks input units; the two-byte and three-byte cases
		// advance i inside the branch for their extra bytes.
		for (i = 0; i < len; i++)
		{
			char tmp = src[wcharIdx];
			if (tmp >= 0x80 && tmp <= 0x07FF)
			{
				dst[i] = (char)(((tmp >> 6) & b00111111) | b11000000);
				if (++i >= len)
					break;
				dst[i] = (char)((tmp & b00111111) | b10000000);
			}
			else if (tmp < 0x800 && tmp >= 0)
			{
				dst[i] = tmp;
				// A U+0000 in the input ends encoding here and leaves the rest of dst as 0. The
				// output keeps its counted length but carries nothing after the first NUL.
				if (tmp == 0)
					break;
			}
			else
			{
				dst[i] = (char)(((tmp >> 12) & b00001111) | b11100000);
				if (++i >= len)
					break;
				dst[i] = (char)(((tmp >> 6) & b00111111) | b10000000);
				if (++i >= len)
					break;
				dst[i] = (char)((tmp & b00111111) | b10000000);
			}
			wcharIdx++;
		}

		// Convert into bytes
		return charArrayToByteArray(dst, nullTerminate);
	}



	/**
	 * Keeps only the part after the last dot, so "com.example.Foo" gives "Foo". A name without
	 * dots comes back whole, and null gives "".
	 */
	public static String stripPackagePrefix(String packageName)
	{
		if (packageName == null)
			return "";
		if (packageName.lastIndexOf(".") == -1)
			return packageName;
		packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
		return packageName;
	}

	/**
	 * Joins every demuxFactor-th array of nativeCACA into one array per offset.
	 * The first entry of the result holds the number of source arrays.
	 * @param nativeCACA
	 * @param demuxFactor
	 * @return
	 */
	public static char[][] createLongNativeCAListFromNativeCharDoubleArray(char[][] nativeCACA, int demuxFactor)
	{
		// Element 0 holds the count of source arrays as a char. For each offset k, arrays k, k +
		// demuxFactor, k + 2·demuxFactor and so on are joined in order into element k + 1. With
		// demuxFactor 2 and sources A0..A3, element 1 is A0+A2 and element 2 is A1+A3. The first
		// inner loop sizes each joined array and the second copies into it.
		char[][] ret = new char[demuxFactor + 1][];
		char[] lengthArray = { (char)nativeCACA.length, 0 };
		ret[0] = lengthArray;
		for (int srcOffset = 0; srcOffset < demuxFactor; ++srcOffset)
		{
			int length = 0;
			for (int i = srcOffset; i < nativeCACA.length; i += demuxFactor)
				length += nativeCACA[i].length;
			char[] current = new char[length];
			int curPos = 0;
			for (int i = srcOffset; i < nativeCACA.length; i += demuxFactor)
			{
				System.arraycopy(nativeCACA[i], 0, current, curPos, nativeCACA[i].length);
				curPos += nativeCACA[i].length;
			}
			ret[srcOffset + 1] = current;
		}
		return ret;
	}

	/**
	 * Converts an integer to a String, and pads leading zeroes out depending on places filled
	 *
	 * @param amount
	 * @return
	 */
	public static String intToStringWithLeadingZeroes(int amount, int places)
	{
		// Will not handle negative values correctly
		String ret = "";
		// Each enabled place takes one digit by modulo and division, starting with the highest.
		// Digits beyond places are dropped, and a places above 10 acts as 10. 7 with 4 places
		// gives "0007", and 1234 with 2 places gives "34".
		if (places >= 10)
			ret += (char)((amount / 1000000000) + '0');
		if (places >= 9)
			ret += (char)(((amount % 1000000000) / 100000000) + '0');
		if (places >= 8)
			ret += (char)(((amount % 100000000) / 10000000) + '0');
		if (places >= 7)
			ret += (char)(((amount % 10000000) / 1000000) + '0');
		if (places >= 6)
			ret += (char)(((amount % 1000000) / 100000) + '0');
		if (places >= 5)
			ret += (char)(((amount % 100000) / 10000) + '0');
		if (places >= 4)
			ret += (char)(((amount % 10000) / 1000) + '0');
		if (places >= 3)
			ret += (char)(((amount % 1000) / 100) + '0');
		if (places >= 2)
			ret += (char)(((amount % 100) / 10) + '0');
		if (places >= 1)
			ret += (char)((amount % 10) + '0');
		return ret;
	}

	/**
	 * Returns the given percentage of stringDPointCC, with four decimal places.
	 *
	 * @param stringDPointCC Must be formatted as Dollars.CC
	 * @param percentage
	 * @return
	 * @throws Exception
	 */
	public static String getStringCurrencyFromPercent(String stringDPointCC, int percentage) throws Exception
	{
		// Works in hundredths of a cent. "12.50" at 15 percent drops the dot to 1250, multiplies
		// to 125000, takes 15 percent to 18750, and splits into 1 dollar and 8750, giving
		// "1.8750". The products must fit in an int, which at 100 percent caps the input near
		// 2147.48. At least four characters are needed, the shortest form being "D.CC".
		if (stringDPointCC.length() < 4)
			throw new Exception("Currency string must be formatted Dollars.CC (c = cents)");
		// The dot must sit third from the end, so exactly two cent digits follow it.
		if (stringDPointCC.charAt(stringDPointCC.length() - 3) != '.')
			throw new Exception("Currency string must have exactly two digits for cents, and must contain cents.");
		stringDPointCC = stringDPointCC.substring(0, stringDPointCC.length() - 3) + stringDPointCC.substring(stringDPointCC.length() - 2);
		int hundredthCents = Integer.parseInt(stringDPointCC) * 100;
		int cut = hundredthCents * percentage / 100;
		int cutDollars = cut / 10000;
		int cutCents = cut % 10000;
		String retStr = ""+cutDollars+".";
		retStr += intToStringWithLeadingZeroes(cutCents, 4);
		return retStr;
	}

	/**
	 * Returns a decimal string from the input string or NULL if invalid
	 * @param String hexString
	 * @return String decimal String or null
	 */
	public static String hexStringToLongString(String hexString)
	{
		// Up to 16 hex digits fit in 64 bits. The text is lowercased and checked before
		// hexStringToLong, which only reads lowercase. "ff" gives "255", "ffffffffffffffff" gives
		// "-1" since long is signed, and an empty string gives "0".
		if (hexString == null || hexString.length() > 16)
			return null;
		hexString = hexString.toLowerCase();
		for (int i = 0; i < hexString.length(); ++i)
			if (!((hexString.charAt(i) >= '0' && hexString.charAt(i) <= '9') || (hexString.charAt(i) >= 'a' && hexString.charAt(i) <= 'f')))
				return null;
		return "" + hexStringToLong(hexString);
	}

	/**
	 * Returns a long for the supplied hex string
	 */
	public static long hexStringToLong(String hexString)
	{
		// Reads from the last character, shifting each digit by 4 bits per place. It expects 0-9
		// and a-f only: an uppercase letter does not map to its value, so callers lowercase first
		// as hexStringToLongString does.
		long ret = 0;
		for (int i = 0; i < hexString.length(); ++i)
		{
			char ch = hexString.charAt(hexString.length() - i - 1);
			long chVal;
			if (ch >= '0' && ch <= '9')
				chVal = ch - '0';
			else
				chVal = (ch - 'a') + 10;
			ret += (chVal << (i << 2));
		}
		return ret;
	}

	/**
	 * Lifts negative bytes by 256: -1 becomes 255 and -128 becomes 128.
	 */
	public static int unsignedByteToInt(byte b)
	{
		int ret;
		if (b < 0)
			ret = b + 256;
		else
			ret = b;
		return ret;
	}

	public static float sumFloatArray(float[] arr)
	{
		float res = 0;
		for (int i = 0; i < arr.length; i++)
		{
			res = res + arr[i];
		}
		return res;
	}
	public static int sumIntArray(int[] arr)
	{
		int res = 0;
		for (int i = 0; i < arr.length; i++)
		{
			res = res + arr[i];
		}
		return res;
	}

	/**
	 * 16.16 fixed point: 1.5 becomes 98304, and the cast truncates toward zero.
	 */
	public static int floatToFixed(float f)
	{
		return (int)(f * 65536);
	}

	public static float fixedToFloat(int i)
	{
		return (float)i / 65536;
	}

	public static int intToFixed(int i)
	{
		return i << 16;
	}

	/**
	 * The arithmetic shift floors, so -1.5 in fixed point (-98304) becomes -2, not -1.
	 */
	public static int fixedToInt(int fixed)
	{
		return fixed >> 16;
	}

	/**
	 * 24.8 fixed point: 3 becomes 768, and lowFixedToInt shifts it back.
	 */
	public static int intToLowFixed(int i)
	{
		return i << 8;
	}

	public static int lowFixedToInt(int fixed)
	{
		return fixed >> 8;
	}

	public static void zero(byte[] arr)
	{
		for (int i = 0; i < arr.length; i++)
			arr[i] = 0;
	}

	public static void zero(char[] arr)
	{
		for (int i = 0; i < arr.length; i++)
			arr[i] = 0;
	}

	public static void zero(boolean[] arr)
	{
		for (int i = 0; i < arr.length; i++)
			arr[i] = false;
	}

	/**
	 * A null or non-numeric string gives 0, so a stored "0" and a parse failure look the same to
	 * callers.
	 */
	public static int safeParseInt(String numStr)
	{
		try
		{
			return Integer.parseInt(numStr);
		}
		catch (Exception ex)
		{}
		return 0;
	}

	/**
	 * offset is a one-element array read and updated in place, so successive calls walk a
	 * space-separated list. Leading spaces are skipped, digits are collected, and a number counts
	 * only when a space follows it. On "12 34" the first call returns 12 and sets offset to 2,
	 * while the second reaches the end without a space and returns 0 with offset -1. Any byte
	 * other than a digit or space also gives 0 and -1.
	 */
	public static int getNextIntFromByteArray(byte[] bArray, int[] offset)
	{
		int off = offset[0], ret = 0, i, startPos = off, endPos = -1;
		boolean foundNum = false;
		for (i = off; i < bArray.length; ++i)
			if (bArray[i] >= '0' && bArray[i] <= '9')
			{
				if (!foundNum)
				{
					foundNum = true;
					startPos = i;
				}
			}
			else if (bArray[i] == ' ')
			{
				if (foundNum)
				{
					endPos = i - 1;
					break;
				}
			}
			else
			{
				endPos = -1;
				break;
			}
		// Digits are added from the last one back, each multiplied by 10 once per place it stands
		// from the end.
		if (endPos != -1)
			for (i = endPos; i >= startPos; --i)
			{
				int curDigit = bArray[i] - 0x30;
				for (int j = 0; j < endPos - i; ++j)
					curDigit *= 10;
				ret += curDigit;
			}
		offset[0] = endPos == -1 ? endPos : endPos + 1;
		return ret;
	}

	/**
	 * x lives in the high 16 bits and y in the low 16, both as unsigned 0..65535.
	 */
	public static int xyToX(int xy)
	{
		return (xy >> 16) & 0xffff;
	}

	public static int xyToY(int xy)
	{
		return xy & 0xffff;
	}

	/**
	 * Packs anchor in bits 28-31, x in bits 14-27 and y in bits 0-13. The mask after the shift is
	 * needed because an anchor of 8 or more sets the sign bit and the shift copies it. With it,
	 * anchor 8, x 100, y 50 reads back as 8, 100 and 50.
	 */
	public static int xyanchorToAnchor(int xyanchor)
	{
		return (xyanchor >> 28) & 0x0f;
	}

	public static int xyanchorToX(int xyanchor)
	{
		return (xyanchor >> 14) & 0x3fff;
	}

	public static int xyanchorToY(int xyanchor)
	{
		return xyanchor & 0x3fff;
	}

	/**
	 * Removes one trailing slash and turns an empty result into ".". "a/b/" gives "a/b", "/" gives
	 * "." through the second check, and null gives ".". Only one slash is removed, so "a//" gives
	 * "a/".
	 */
	public static final String filePathNoEnder(String filename)
	{
		if (filename == null || filename.equals(""))
			filename = ".";
		else if (filename.endsWith("/"))
			filename = filename.substring(0, filename.length() - 1);
		if (filename == null || filename.equals(""))
			filename = ".";

		return filename;
	}

	/**
	 * Always ends with exactly the slash it adds: "a/b" and "a/b/" both give "a/b/", and null
	 * gives "./".
	 */
	public static final String filePathWithEnder(String filename)
	{
		filename = filePathNoEnder(filename);
		return filename + "/";
	}

	/**
	 * Reads one character at a time up to '\n' and trims the line, which also strips a '\r' from
	 * CRLF endings. It returns null for end of file only when nothing was read; a blank line
	 * mid-file comes back as "".
	 */
	public static String readLine(FileReader fr) throws Exception
	{
		int ic;
		StringBuffer sb = new StringBuffer("");
		char c;

		while (true)
		{
			ic = fr.read();
			if (ic == -1)
			{
				return (sb.toString().equals("") ? null : sb.toString().trim());
			}
			else if ((c = (char) ic) == 10)
				break;
			sb.append(c);
		}
		return sb.toString().trim();
	}

	/**
	 * Returns the part after the last slash once any trailing slash is removed: "/a/b/c.txt" gives
	 * "c.txt" and "/a/b/" gives "b".
	 */
	public static String getRelativeFilename(String absoluteFilename)
	{
		absoluteFilename = filePathNoEnder(absoluteFilename);
		return absoluteFilename.lastIndexOf('/') == -1 ? absoluteFilename : absoluteFilename.substring(absoluteFilename.lastIndexOf('/') + 1);
	}

	/**
	 * Keeps everything through the last slash, so "/a/b/c.txt" gives "/a/b/". A bare name with no
	 * slash gives "/".
	 */
	public static String getFileDirectoryWithEnder(String absoluteFilename)
	{
		absoluteFilename = filePathNoEnder(absoluteFilename);
		return absoluteFilename.lastIndexOf('/') == -1 ? "/" : absoluteFilename.substring(0, absoluteFilename.lastIndexOf('/') + 1);
	}

	public static boolean copyFile(File sourceFile, File targetFile)
	{
		return copyFile(sourceFile, targetFile, 0);
	}

	/**
	 * The target is opened without append, so an existing file is truncated first. Any exception
	 * is logged and reported as false.
	 */
	public static boolean copyFile(File sourceFile, File targetFile, int startOffset)
	{
		// With startOffset, that many source bytes are skipped first. Returns true only when the
		// target exists and has the length of the source less those bytes.
		Debug.log("Copying " + sourceFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(targetFile, false);
			if (startOffset > 0)
				fis.skip(startOffset);
			// Copies in 32 KB chunks until read returns 0 or less.
			byte[] buffer = new byte[32768];
			int len;
			while (true)
			{
				len = fis.read(buffer);
				if (len <= 0)
					break;
				fos.write(buffer, 0, len);
			}
			fis.close();
			fos.close();

			// Verify the copy by comparing sizes
			return targetFile.exists() && sourceFile.length() - startOffset == targetFile.length();
		}
		catch (Exception ex)
		{
			Debug.log("Warning: Cannot copy " + getRelativeFilename(sourceFile.getAbsolutePath()) + ": " + ex, ex);
			return false;
		}
		finally
		{
			if (fis != null)
				try{fis.close();}catch (Exception ex){}
			if (fos != null)
				try{fos.close();}catch (Exception ex){}
		}
	}

	/**
	 * Opens f positioned after the 4-byte checksum written by saveSecureFile, so readers see only
	 * the payload. The caller closes the stream.
	 */
	public static FileInputStream getFISCrc32(File f) throws Exception
	{
		FileInputStream ret = new FileInputStream(f);
		ret.skip(4);
		return ret;
	}

	/**
	 * Writes each element followed by LINE_BREAK, replacing any existing file. On failure it only
	 * logs and still returns the File, which may then be missing or partly written.
	 */
	public static File saveTextFileToNative(Vector<String> fileContents, String desiredFilenameRelativeToSaveDir)
	{
		File nativeFilePointer = getNativeFilePointer(desiredFilenameRelativeToSaveDir);
		try
		{
			FileWriter fw = new FileWriter(nativeFilePointer, false);
			for (int i = 0; i < fileContents.size(); ++i)
				fw.write(fileContents.elementAt(i) + LINE_BREAK);
			fw.close();
		}
		catch (Exception ex)
		{
			Debug.log("Error: Could not save native file " + desiredFilenameRelativeToSaveDir, ex);
		}
		return nativeFilePointer;
	}

	/**
	 * getLocalSaveDirectory already ends with "/", so the name is appended directly.
	 */
	public static File getNativeFilePointer(String relativeFilename)
	{
		return new File(getLocalSaveDirectory() + relativeFilename);
	}

	// Deletes the contents of a directory recursively
	public static void rmrf(File dir)
	{
		// Deletes everything below dir but leaves dir itself. Subdirectories are emptied by
		// recursion before their own delete, since a non-empty directory cannot be deleted. A
		// non-directory argument does nothing.
		Debug.log("rmrf(" + dir.getAbsolutePath() + ")");

		if (dir.isDirectory())
		{
			// listFiles returns null on an I/O error as well as for a non-directory, so this log
			// line covers both.
			File[] files = dir.listFiles();
			if (files == null)
				Debug.log("Dir is empty...");
			else
			{
				for (int i = 0; i < files.length; ++i)
				{
					boolean isDir = files[i].isDirectory();
					if (isDir)
						rmrf(files[i]);
					if (files[i].delete())
						Debug.log("Deleted " + (isDir ? "directory" : "file") + " successfully: " + files[i].getAbsolutePath());
					else
						Debug.log("!!!CANNOT DELETE " + (isDir ? "DIRECTORY" : "FILE") + "!!!: " + files[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Returns the text after the last dot anywhere in the name: "a.tar.gz" gives "gz", "readme"
	 * gives null, and "dir.x/file" gives "x/file".
	 */
	public static String getFileExtension(String fileName)
	{
		return fileName.lastIndexOf(".") == -1 ? null : fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	public static void copyRawResourceToNative(int resourceID, String relativeFilename)
	{
		copyRawResourceToNative(resourceID, relativeFilename, false);
	}

	/**
	 * Reads the resource through GluApplication.instance when set, else through GameLet.instance.
	 * With isAbsolute false, the name is taken relative to the local save directory. Errors are
	 * logged, not thrown, and a failed copy can leave a partial file.
	 */
	public static void copyRawResourceToNative(int resourceID, String filename, boolean isAbsolute)
	{
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			Debug.log("Copying raw resource: " + getIntHexNice(resourceID) + "   to " + filename);
			Context bestContext = GluApplication.instance == null ? GameLet.instance : GluApplication.instance;
			byte[] buffer = new byte[8192];
			is = bestContext.getResources().openRawResource(resourceID);
			File nativePropertiesFile;
			if (isAbsolute)
				nativePropertiesFile = new File(filename);
			else
				nativePropertiesFile = getNativeFilePointer(filename);
			fos = new FileOutputStream(nativePropertiesFile, false);
			int len;
			while (true)
			{
				len = is.read(buffer);
				if (len == -1)
					break;
				if (len > 0)
					fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		}
		catch (Exception ex)
		{
			Debug.log("Error: Could not copy file: " + filename, ex);
		}
		finally
		{
			if (is != null)
				try{is.close();}catch (Exception ex){}
			if (fos != null)
				try{fos.close();}catch (Exception ex){}
		}
	}

	/**
	 * Big-endian: 0x12345678 is written as 12 34 56 78, the order readInt reads.
	 */
	public static void writeInt(FileOutputStream fos, int i) throws Exception
	{
		fos.write((i >> 24) & 0xff);
		fos.write((i >> 16) & 0xff);
		fos.write((i >> 8) & 0xff);
		fos.write(i & 0xff);
	}

	/**
	 * Reads eight bytes big-endian to match writeLong. If the stream ends early, the last read
	 * returns -1, which ORs in as all ones, so the result is -1.
	 */
	public static long readLong(FileInputStream fis) throws Exception
	{
		long a = fis.read();
		long b = fis.read();
		long c = fis.read();
		long d = fis.read();
		long e = fis.read();
		long f = fis.read();
		long g = fis.read();
		long h = fis.read();
		return (a << 56) | (b << 48) | (c << 40) | (d << 32) | (e << 24) | (f << 16) | (g << 8) | h;
	}

	public static void writeLong(FileOutputStream fos, long i) throws Exception
	{
		fos.write((int)((i >> 56) & 0xff));
		fos.write((int)((i >> 48) & 0xff));
		fos.write((int)((i >> 40) & 0xff));
		fos.write((int)((i >> 32) & 0xff));
		fos.write((int)((i >> 24) & 0xff));
		fos.write((int)((i >> 16) & 0xff));
		fos.write((int)((i >> 8) & 0xff));
		fos.write((int)(i & 0xff));
	}

	/**
	 * Matches writeInt. When the stream ends early the final read is -1, which fills every bit, so
	 * a short file reads as -1, the same as a stored -1.
	 */
	public static int readInt(FileInputStream fis) throws Exception
	{
		int a = fis.read();
		int b = fis.read();
		int c = fis.read();
		int d = fis.read();
		return (a << 24) | (b << 16) | (c << 8) | d;
	}

	public static void writeBoolean(FileOutputStream fos, boolean b) throws Exception
	{
		fos.write(b ? 1 : 0);
	}

	/**
	 * Only a stored 1 reads as true; 0, any other byte and end of stream (-1) read as false.
	 */
	public static boolean readBoolean(FileInputStream fis) throws Exception
	{
		return fis.read() == 1;
	}

	public static void writeByteArray(FileOutputStream fos, byte[] ba) throws Exception
	{
		fos.write(ba);
	}

	public static void readByteArray(FileInputStream fis, byte[] ba) throws Exception
	{
		fis.read(ba);
	}

	/**
	 * Writes two bytes per char, low byte first (UTF-16 little-endian), then a 0 char as
	 * terminator: "Hi" becomes 48 00 69 00 00 00. A null string writes only the terminator, which
	 * readString returns as null.
	 */
	public static void writeString(FileOutputStream fos, String s) throws Exception
	{
		if (s != null)
		{
			char[] ca = s.toCharArray();
			byte[] ba = new byte[ca.length << 1];
			for (int i = 0; i < ca.length; ++i)
			{
				ba[i << 1] = (byte)(ca[i] & 0xff);
				ba[(i << 1) | 1] = (byte)(ca[i] >> 8);
			}
			writeByteArray(fos, ba);
		}
		fos.write(0);
		fos.write(0);
	}

	/**
	 * Reads a null-terminated little-endian UTF-16 string of any length.
	 * @param fis
	 * @return the string, or null if it is empty
	 * @throws Exception
	 */
	public static String readString(FileInputStream fis) throws Exception
	{
		// Reads pairs of bytes, low first, until a 0 char or end of stream. The 100-char buffer is
		// flushed into ret whenever it fills, so strings of any length come back. An empty string,
		// as written for null, reads as null, and a string containing U+0000 stops there.
		String ret = "";
		char[] buffer = new char[100];
		int pos = 0;
		while (true)
		{
			int b1 = fis.read();
			if (b1 == -1)
				break;
			int b2 = fis.read();
			if (b2 == -1)
				break;
			buffer[pos] = (char)((b2 << 8) | b1);
			if (buffer[pos] == 0)
				break;
			else
				++pos;
			if (pos == buffer.length)
			{
				ret += new String(buffer);
				pos = 0;
			}
		}
		if (pos != 0)
			ret += new String(buffer, 0, pos);
		return ret.equals("") ? null : ret;
	}

	/**
	 * Writes each char's low byte and a 0 terminator, the format readStringASCII reads.
	 */
	public static void writeStringASCII(FileOutputStream fos, String s) throws Exception
	{
		byte[] ba = charArrayToByteArray(s.toCharArray(), true);
		writeByteArray(fos, ba);
	}

	/**
	 * Reads a null-terminated single-byte string of any length.
	 * @param fis
	 * @return
	 * @throws Exception
	 */
	public static String readStringASCII(FileInputStream fis) throws Exception
	{
		// Stops at a 0 byte or end of stream and flushes the 256-byte buffer whenever it fills.
		// new String(byte[]) decodes with the platform default charset.
		String ret = "";
		byte[] buffer = new byte[256];
		int pos = 0;
		while (true)
		{
			int ch = fis.read();
			if (ch == -1 || ch == 0)
				break;
			else
				buffer[pos] = (byte)ch;
			// The post-increment means the flush happens right after index 255 is filled, when all
			// 256 slots hold data.
			if (pos++ == buffer.length - 1)
			{
				ret += new String(buffer);
				pos = 0;
			}
		}
		if (pos != 0)
			ret += new String(buffer, 0, pos);
		return ret;
	}

	/**
	 * Big-endian into four slots from offset: 0x12345678 becomes 12 34 56 78, and deserializeInt
	 * reads it back.
	 */
	public static void serialize(byte[] serial, int src, int offset)
	{
		serial[offset] = (byte)((src >> 24) & 0xff);
		serial[offset + 1] = (byte)((src >> 16) & 0xff);
		serial[offset + 2] = (byte)((src >> 8) & 0xff);
		serial[offset + 3] = (byte)(src & 0xff);
	}

	/**
	 * serial needs room for src.length bytes from offset, or this throws
	 * ArrayIndexOutOfBoundsException. deserializeBA copies dest.length bytes back out the same
	 * way.
	 */
	public static void serialize(byte[] serial, byte[] src, int offset)
	{
		for (int i = 0; i < src.length; ++i)
			serial[offset + i] = src[i];
	}

	public static void deserializeBA(byte[] serial, byte[] dest, int offset)
	{
		for (int i = 0; i < dest.length; ++i)
			dest[i] = serial[offset + i];
	}

	/**
	 * Each byte goes through unsignedByteToInt so a byte of 0x80 or more does not sign-extend into
	 * the higher bytes.
	 */
	public static int deserializeInt(byte[] serial, int offset)
	{
		return (unsignedByteToInt(serial[offset]) << 24) | (unsignedByteToInt(serial[offset + 1]) << 16) | (unsignedByteToInt(serial[offset + 2]) << 8)
				| (unsignedByteToInt(serial[offset + 3]));
	}

	/**
	 * Copies the bundled raw data files into the local save directory, writing the events_test
	 * resource under both a dashed and an underscored name. All five names are in
	 * FILES_TO_SKIP_BACKUP, so backups never carry them.
	 */
	public static void copyPropertiesFileToNative()
	{
		copyRawResourceToNative(R.raw.properties, "properties.dat");
		copyRawResourceToNative(R.raw.events, "events.dat");
		copyRawResourceToNative(R.raw.events_test, "events-test.dat");
		copyRawResourceToNative(R.raw.events_test, "events_test.dat");
		copyRawResourceToNative(R.raw.res_map, "res_map.dat");
	}

	/**
	 * Parses properties.dat from the local save directory, the copy written by
	 * copyPropertiesFileToNative. Lines starting with '#' and lines without '=' are ignored. The
	 * rest split at the first '=' with both sides trimmed, so "Foo = a=b" maps Foo to "a=b". Any
	 * failure, such as a missing file, returns null.
	 */
	public static CaseInsensitiveHash<String, String> getNativeProperties()
	{
		FileReader fr = null;
		try
		{
			CaseInsensitiveHash<String, String> props = new CaseInsensitiveHash<String, String>();
			String nativePropertiesFileName = getLocalSaveDirectory() + "properties.dat";
			fr = new FileReader(new File(nativePropertiesFileName));
			while (true)
			{
				String line = readLine(fr);
				if (line == null)
					break;
				else if (!line.startsWith("#"))
				{
					int index = line.indexOf("=");
					if (index != -1)
					{
						String key = line.substring(0, index).trim();
						String value = line.substring(index + "=".length()).trim();
						props.put(key, value);
					}
				}
			}
			return props;
		}
		catch (Exception ex)
		{
			Debug.log("Failed to get properties file.");
		}
		finally
		{
			if (fr != null)
				try{fr.close();}catch (Exception ex){}
		}
		return null;
	}

	/**
	 * Lines come back trimmed by readLine. Exceptions reach the caller, and the reader is closed
	 * either way.
	 */
	public static Vector<String> getFileContentsAsVector(File f) throws Exception
	{
		FileReader fr = new FileReader(f);
		Vector<String> contents = new Vector<String>();
		try
		{
			while (true)
			{
				String line = readLine(fr);
				if (line == null)
					break;
				else
					contents.add(line);
			}
		}
		finally
		{
			fr.close();
		}
		return contents;
	}

	public static byte[] getFileContentsAsByteArray(File f) throws Exception
	{
		return getFileContentsAsByteArray(f, 0);
	}

	/**
	 * Sizes the array as the file length less position and fills it with one read. Above 8192
	 * bytes only a warning is logged. A position past the end makes the array size negative and
	 * throws.
	 */
	public static byte[] getFileContentsAsByteArray(File f, int position) throws Exception
	{
		if (f.length() - position > 8192)
		{
			Debug.log("Warning: Trying to get BA file contents of excessively large file may fail.");
		}
		FileInputStream fis = new FileInputStream(f);
		byte[] ret = new byte[(int)f.length() - position];
		if (position != 0)
			fis.skip(position);
		fis.read(ret);
		fis.close();
		return ret;
	}

	/**
	 * The cache directory with a trailing slash, or null when the platform gives none.
	 */
	public static String getOldLocalSaveDirectory()
	{
		return GameLet.instance.getCacheDir() == null ?
				null :
					filePathWithEnder(GameLet.instance.getCacheDir().getAbsolutePath());
	}

	/**
	 * Prefers the application context and falls back to GameLet.instance. Context.getDir creates
	 * the directory when missing, and the result always ends in "/", so callers append file names
	 * directly. The two methods below follow the same pattern with other directory names.
	 */
	public static String getLocalSaveDirectory()
	{
		Context bestContext = GluApplication.instance;
		if (bestContext == null)
			bestContext = GameLet.instance;
		return filePathWithEnder(bestContext.getDir("save", Context.MODE_PRIVATE).getAbsolutePath());
	}

	public static String getFacebookSaveDirectory()
	{
		Context bestContext = GluApplication.instance;
		if (bestContext == null)
			bestContext = GameLet.instance;
		return filePathWithEnder(bestContext.getDir("fb", Context.MODE_PRIVATE).getAbsolutePath());
	}

	public static String getSecureSaveDirectory()
	{
		Context bestContext = GluApplication.instance;
		if (bestContext == null)
			bestContext = GameLet.instance;
		return filePathWithEnder(bestContext.getDir("etc", Context.MODE_PRIVATE).getAbsolutePath());
	}

	/**
	 * Takes the "etc" directory's absolute path and drops its last three characters, the length of
	 * "etc".
	 */
	public static String getBaseGameDataDirectory()
	{
		String ret = GameLet.instance.getDir("etc", Context.MODE_PRIVATE).getAbsolutePath();
		return ret.substring(0, ret.length() - 3);
	}

	/**
	 * Staging file for saveSecureFile. Callers write the payload here first, and a successful save
	 * deletes it.
	 */
	public static File getTmpSecureFile()
	{
		return new File(getSecureSaveDirectory() + "tmp");
	}

	/**
	 * Writes f as a 4-byte big-endian int from GluJNI.systemEvent(SYSTEM_EVENT_CHECKSUM, ...)
	 * followed by the raw contents of the staged tmp file, then deletes tmp. verifySecureFile and
	 * getFISCrc32 read this layout.
	 */
	public static boolean saveSecureFile(File f)
	{
		// Without a staged tmp file there is nothing to save, and f is left untouched.
		File tmp = getTmpSecureFile();
		if (!tmp.exists())
		{
			Debug.log("No file to copy...");
			return false;
		}

		try
		{
			byte[] contents = getFileContentsAsByteArray(tmp);
			int checksum = GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_CHECKSUM, contents.length, contents);
			FileOutputStream fos = new FileOutputStream(f, false);
			try
			{
				writeInt(fos, checksum);
				writeByteArray(fos, contents);
			}
			finally
			{
				fos.close();
			}
			// tmp is deleted only after the output was written and closed without error, so a
			// failed save leaves the staged data in place.
			tmp.delete();
		}
		catch (Exception ex)
		{
			Debug.log("Error saving file... ", ex);
			return false;
		}

		return true;
	}

	/**
	 * Recomputes the native checksum over everything after the first 4 bytes and compares it with
	 * the big-endian value stored there. A missing file, one shorter than 4 bytes or any read
	 * error gives false.
	 */
	public static boolean verifySecureFile(File f)
	{
		if (!f.exists())
		{
			Debug.log("No file to check...");
			return false;
		}

		try
		{
			byte[] contents = getFileContentsAsByteArray(f, 4);
			int desiredChecksum = GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_CHECKSUM, contents.length, contents);
			FileInputStream fis = new FileInputStream(f);
			int realChecksum = readInt(fis);
			fis.close();
			return desiredChecksum == realChecksum;
		}
		catch (Exception ex)
		{
			Debug.log("Error with something...", ex);
		}

		return false;
	}

	/**
	 * Returns null when the file passes, or a localized message describing the failure. A missing
	 * path or a directory throws RuntimeException instead. The size is compared first, so the
	 * native checksum only runs on a file of the expected length.
	 */
	public static String performChecksum(File f)
	{
		if (!f.exists() || f.isDirectory())
		{
			Debug.log("performChecksum() to engineer: Stop passing me bad files!!");
			Debug.log(f.getAbsolutePath());
			throw new RuntimeException();
		}
		try
		{
			long filesize = f.length();
			if (filesize != GameLet.RES_FILE_SIZE_TO_USE)
			{
				Debug.log("File size check failed. Is " + filesize + ", expected " + GameLet.RES_FILE_SIZE_TO_USE);
				return String.format(getString(R.string.IDS_CHECKSUM_FAILED_SIZE), filesize, GameLet.RES_FILE_SIZE_TO_USE);
			}
			else
			{
				long checksum = GluJNI.nativeChecksumJ(f.getAbsolutePath(), (int)filesize, 1024, 131072);
				Debug.log("Checksum result: " + checksum + "   expected: " + GameLet.RES_FILE_CHECKSUM_TO_USE);
				if (checksum != GameLet.RES_FILE_CHECKSUM_TO_USE)
				{
					return String.format(getString(R.string.IDS_CHECKSUM_FAILED_CHECKSUM), checksum);
				}
			}
		}
		catch (Exception ex)
		{
			Debug.log("Checksum failed: " + ex);
			return getString(R.string.IDS_DOWNLOAD_FAILED_GENERIC) + ex.toString();
		}

		Debug.log("Checksum passed.");
		return null;
	}

	/**
	 * @return false on failure to prepare SD card (no card or read only)
	 */
	public static boolean prepareBackupSDDir()
	{
		// A read-only card only logs a warning and still tries the directories below; any other
		// unmounted state returns false at once. mkdir makes one level, so the parent directory is
		// made before its child, and true means both exist afterwards.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			Debug.log("Warning: SD card is read only. If res file isn't found, sd card will be unusable.");
		else if (!state.equals(Environment.MEDIA_MOUNTED))
			return false;
		File gluDir = new File("/sdcard/glu/");
		File gameDir = new File("/sdcard/glu/ck");
		return (gluDir.exists() || gluDir.mkdir()) && (gameDir.exists() || gameDir.mkdir());
	}

	public static void createNoMedia(String directoryPath)
	{
		// A file named .nomedia tells the media scanner to ignore the directory. An existing one
		// is left as is, and a failed write is only logged.
		String noMediaPath = filePathWithEnder(directoryPath) + ".nomedia";
		File noMediaFile = new File(filePathWithEnder(noMediaPath));
		if (!noMediaFile.exists())
		{
			try
			{
				Debug.log("Creating .nomedia file...");
				FileOutputStream fos = new FileOutputStream(noMediaFile, false);
				fos.write('0');
				fos.close();
			}
			catch (Exception ex)
			{
				Debug.log("Failed to create .nomedia file for some reason.", ex);
			}
		}
	}

	/**
	 * Makes one level only, so the parent must already exist, which is why getResourceSDDir calls
	 * this once per path level. A plain file at the path gives false.
	 */
	public static boolean testMKDIR(String dirPath)
	{
		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory())
			return true;
		else if (dir.exists() && !dir.isDirectory())
			return false; // a file exists and is blocking us
		else
		{
			dir.mkdir(); // just return false if it can't be made for some reason
			return dir.exists() && dir.isDirectory();
		}
	}

	/**
	 * Looks in "/sdcard/glu/ck/", and when that is absent, in the same path with "sd/" inserted
	 * after its first 8 characters, "/sdcard/". It deletes the current build variant's resource
	 * file and each special resource file found there. Returns true when any of them existed,
	 * whether or not the delete succeeded.
	 */
	public static boolean cleanupOldSDDir()
	{
		boolean altered = false;
		Debug.log("Cleaning up old SD dir. (if applicable)");
		String dirName = filePathWithEnder("/sdcard/glu/ck");
		if (!new File(dirName).exists())
			dirName = dirName.substring(0, 8) + "sd/" + dirName.substring(8);
		if (new File(dirName).exists())
		{
			if (GameLet.RESOURCE_FILENAME_ARRAY[GameLet.instance.m_buildVariant] != null)
			{
				File deleteMe = new File(dirName + GameLet.RESOURCE_FILENAME_ARRAY[GameLet.instance.m_buildVariant]);
				if (deleteMe.exists())
				{
					altered = true;
					Debug.log("deleting: " + deleteMe.getAbsolutePath());
					deleteMe.delete();
				}
			}
			if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
			{
				for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; ++i)
				{
					File deleteMe = new File(dirName + GameLet.SPECIAL_RES_FILENAME_ARRAY[i]);
					if (deleteMe.exists())
					{
						altered = true;
						Debug.log("deleting: " + deleteMe.getAbsolutePath());
						deleteMe.delete();
					}
				}
			}
		}
		return altered;
	}

	/**
	 * Only builds the path string. getResourceSDDir below creates the same directories level by
	 * level and returns null if any level cannot be made or is blocked by a file.
	 */
	public static String getResourceSDDirFilename()
	{
		return filePathNoEnder(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/data/" + GameLet.instance.m_packageID + "/files/";
	}

	public static File getResourceSDDir()
	{
		String filename = filePathNoEnder(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/";
		if (!testMKDIR(filename))
			return null;
		filename += "data/";
		if (!testMKDIR(filename))
			return null;
		filename += GameLet.instance.m_packageID + "/";
		if (!testMKDIR(filename))
			return null;
		filename += "files/";
		if (!testMKDIR(filename))
			return null;
		return new File(filename);
	}

	/**
	 * Tries "/sdcard/glu/ck" and then its "/sdcard/sd/" form. When a directory is found it also
	 * makes sure a .nomedia file is there, and it returns null when neither exists.
	 */
	public static File getBackupSDCardDir()
	{
		File gameDir = new File("/sdcard/glu/ck");
		if (!gameDir.exists())
			gameDir = new File(replaceAllNotRegex(gameDir.getAbsolutePath(), "/sdcard/", "/sdcard/sd/"));
		if (!gameDir.exists())
			gameDir = null;
		else
		{
			// Found path, make sure it has .nomedia
			createNoMedia(gameDir.getAbsolutePath());
		}
		return gameDir;
	}

	/**
	 * The four names below pair a path in the local save directory with one in the external
	 * resource directory, for the main resource file and for a temporary file.
	 */
	public static String getDiskFilename()
	{
		return getLocalSaveDirectory() + GameLet.RESOURCE_FILENAME;
	}

	public static String getPrimaryResSDCardFilename()
	{
		return filePathWithEnder(getResourceSDDirFilename()) + GameLet.RESOURCE_FILENAME;
	}

	public static String getTempDiskFilename()
	{
		return getLocalSaveDirectory() + "BountyHunter_temp";
	}

	public static String getTempSDCardFilename()
	{
		return filePathWithEnder(getResourceSDDirFilename()) + "BountyHunter_temp";
	}

	public static boolean resFileExists()
	{
		return findResourceFile() != null;
	}

	/**
	 * The copy in the local save directory wins over the external one; null when neither exists.
	 */
	public static File findResourceFile()
	{
		File ret = new File(getDiskFilename());
		if (!ret.exists())
		{
			ret = new File(getPrimaryResSDCardFilename());
			if (!ret.exists())
				ret = null;
		}
		return ret;
	}

	/**
	 * Places the temporary file beside whichever copy findResourceFile returned, or gives null
	 * when there is none.
	 */
	public static File getTempFilenameRelativeToResFile()
	{
		File f = findResourceFile();
		if (f == null || !f.exists())
			return null;
		return new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/") + 1) + "BountyHunter_temp");
	}

	/**
	 * Looks in three places in order. These are the local save directory, the external resource
	 * directory, and that path with "/sdcard/" replaced by "/sdcard/sd/". The last differs only
	 * when the path contains "/sdcard/". Returns null when none exists.
	 */
	public static File findMediaResourceFile(String filenameRelativeToResDir)
	{
		File ret = new File(getLocalSaveDirectory() + filenameRelativeToResDir);
		if (!ret.exists())
		{
			String sdPath = getResourceSDDirFilename();
			ret = new File(sdPath + "/" + filenameRelativeToResDir);
			if (!ret.exists())
			{
				sdPath = replaceAllNotRegex(sdPath, "/sdcard/", "/sdcard/sd/");
				ret = new File(sdPath + "/" + filenameRelativeToResDir);
				if (!ret.exists())
					ret = null;
			}
		}
		return ret;
	}

	/**
	 * Only the file name part is checked: any ".big" name counts, as does an exact match with an
	 * entry of GameLet.SPECIAL_RES_FILENAME_ARRAY.
	 */
	public static boolean isResourceFile(String absoluteFilename)
	{
		String relativeFilename = getRelativeFilename(absoluteFilename);
		if (relativeFilename.endsWith(".big"))
			return true;
		if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
			for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; ++i)
				if (GameLet.SPECIAL_RES_FILENAME_ARRAY[i].equals(relativeFilename))
					return true;
		return false;
	}

	/**
	 * A positive startOffset adds a Range header asking for the bytes from that offset to the end,
	 * the form used to resume a transfer. Only the read timeout is set here; the connection is
	 * made when the caller first asks for the response.
	 */
	public static HttpURLConnection createURLConnection(String url, int startOffset) throws Exception
	{
		URL nurl = new URL(url);
		HttpURLConnection huc = (HttpURLConnection)nurl.openConnection();
		if (startOffset > 0)
			huc.addRequestProperty("Range", "bytes=" + startOffset + "-");
		huc.setReadTimeout(60000); // 60 second read timeout
		return huc;
	}

	public static int getContentLength(HttpURLConnection huc)
	{
		return getContentLength(huc, true);
	}

	/**
	 * Returns 0 when the header is missing, cannot be parsed or the headers cannot be read, so 0
	 * stands for both an empty body and an unknown length. debugPrint logs every header first.
	 */
	public static int getContentLength(HttpURLConnection huc, boolean debugPrint)
	{
		try
		{
			Map<String, List<String>> headerFields = huc.getHeaderFields();
			if (debugPrint)
				Debug.printMapListStringProperties("Header fields", headerFields);
			// Looked up by the connection, which matches the header's name in any case.
			final String contentLength = huc.getHeaderField("content-length");
			if (contentLength != null)
			{
				try
				{
					return Integer.parseInt(contentLength);
				}
				catch (Exception ex)
				{
					Debug.log("Couldn't get content-length, but the property exists.", ex);
				}
			}
		}
		catch (Exception ex){}
		return 0;
	}

	public static byte[] getByteArrayContentsFromURL(String url)
	{
		return getByteArrayContentsFromURL(url, true);
	}

	/**
	 * Returns the body only for HTTP 200, and anything else gives null. Each chunk grows the
	 * result by copying everything read so far into a new array, and an empty body leaves ret
	 * null. Any exception also ends in null, and the connection is disconnected in every case.
	 */
	public static byte[] getByteArrayContentsFromURL(String url, boolean debugPrint)
	{
		HttpURLConnection huc = null;
		try
		{
			huc = createURLConnection(url, 0);
			int responseCode = huc.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
				Debug.log("Bad response code: " + responseCode);
			else
			{
				int contentLength = getContentLength(huc, debugPrint);
				byte[] ret = null;
				InputStream is = huc.getInputStream();
				Debug.log("contents from:" + url + " size:" + contentLength);
				byte[] buffer = new byte[8192];
				int readCount;
				while (true)
				{
					readCount = is.read(buffer);

					if (readCount == -1)
					{
						is.close();
						break;
					}
					else if (readCount > 0)
					{
						if (ret == null)
						{
							ret = new byte[readCount];
							System.arraycopy(buffer, 0, ret, 0, readCount);
						}
						else
						{
							byte[] oldBA = ret;
							ret = new byte[oldBA.length + readCount];
							System.arraycopy(oldBA, 0, ret, 0, oldBA.length);
							System.arraycopy(buffer, 0, ret, oldBA.length, readCount);
						}
					}
				}

				return ret;
			}
		}
		catch (Exception ex){}
		finally
		{
			if (huc != null)
				huc.disconnect();
		}
		return null;
	}

	/**
	 * Prefers GameLet.instance and falls back to GluApplication.instance. With neither set it
	 * returns the literal "null" rather than throwing.
	 */
	public static String getString(int id)
	{
		Context bestContext = GameLet.instance;
		if (bestContext == null)
			bestContext = GluApplication.instance;
		if (bestContext == null)
			return "null";
		Resources res = bestContext.getResources();
		return res.getString(id);
	}

	/**
	 * Caches drawables in GameLet.instance.m_imageStore by id, so every caller gets the same
	 * Drawable object. Bounds and color filters set by one caller, as drawImage and
	 * basePaintButton do, stay on it for the next.
	 */
	public static Drawable getDrawable(int id)
	{
		Integer key = new Integer(id);
		Drawable ret = GameLet.instance.m_imageStore.get(key);
		if (ret == null)
		{
			Resources res = GameLet.instance.getResources();
			ret = res.getDrawable(id);
			GameLet.instance.m_imageStore.put(key, ret);
		}
		return ret;
	}

	public static void copyRectToRectF(Rect r, RectF rf)
	{
		rf.top = r.top;
		rf.bottom = r.bottom;
		rf.left = r.left;
		rf.right = r.right;
	}

	/**
	 * Draws the corner pixel, one diagonal pixel inward, and two three-pixel arms along the edges.
	 * The arms run right and down unless ANCHOR_RIGHT or ANCHOR_BOTTOM flips them. A top-left
	 * corner at (10,10) sets (10,10), (11,11), (11..13,10) and (10,11..13).
	 */
	public static void drawRoundEdge(Canvas g, Paint p, final int x, final int y, final int corner)
	{
		g.drawPoint(x, y, p);
		g.drawPoint(x + ((corner & GluUtil.ANCHOR_RIGHT) != 0 ? -1 : 1), y + ((corner & GluUtil.ANCHOR_BOTTOM) != 0 ? -1 : 1), p);
		final int startY = (corner & GluUtil.ANCHOR_BOTTOM) != 0 ? y - 3 : y + 1;
		final int endY   = (corner & GluUtil.ANCHOR_BOTTOM) != 0 ? y - 1 : y + 3;
		final int startX = (corner & GluUtil.ANCHOR_RIGHT) != 0 ? x - 3 : x + 1;
		final int endX   = (corner & GluUtil.ANCHOR_RIGHT) != 0 ? x - 1 : x + 3;
		for (int xx = startX; xx <= endX; ++xx)
			g.drawPoint(xx, y, p);
		for (int yy = startY; yy <= endY; ++yy)
			g.drawPoint(x, yy, p);
	}

	public static float getStringWidth(String s, Paint p)
	{
		return p.measureText(s);
	}

	/**
	 * Shrinks p's text size by 2 while above 12 and by 1 below that, until s fits maxWidth or the
	 * size reaches 6. p keeps the new size.
	 */
	public static void scalePaintToFitText(String s, Paint p, int maxWidth)
	{
		while (true)
		{
			if (p.getTextSize() <= 6 || getStringWidth(s, p) <= maxWidth)
				break;
			if (p.getTextSize() > 12)
				p.setTextSize(p.getTextSize() - 2);
			else
				p.setTextSize(p.getTextSize() - 1);
		}
		if (p.getTextSize() <= 6)
			Debug.log("Warning: Cannot scale down wrapped text (single line) -- already down to size 6 or below. Your text will not fit: " + s);
	}

	/**
	 * 99999999 leaves no practical height limit, so only width wrapping applies.
	 */
	public static Vector<String> wrapText(String fullString, int width, Paint p)
	{
		return wrapText(fullString, width, p, 99999999);
	}

	public static Vector<String> wrapText(String fullString, int width, Paint scratchP, int maxHeight)
	{
		return wrapText(fullString, width, scratchP, maxHeight, null);
	}

	/**
	 * Wraps, then checks whether the line count times text size fits maxHeight; if not, it shrinks
	 * scratchP as scalePaintToFitText does and wraps again. Five lines at size 20 are 100 pixels,
	 * over a maxHeight of 80, so the size drops to 18 and the text is rewrapped. scratchP keeps
	 * the final size, and scratchpad, when given, is cleared and refilled on each pass.
	 */
	public static Vector<String> wrapText(String fullString, int width, Paint scratchP, int maxHeight, Vector<String> scratchpad)
	{
		Vector<String> lines = scratchpad == null ? null : scratchpad;
		while (true)
		{
			if (lines != null)
				lines.clear();
			lines = trueWrapText(fullString, width, scratchP, lines);
			if (lines.size() * scratchP.getTextSize() <= maxHeight)
				break;
			if (scratchP.getTextSize() <= 6)
			{
				Debug.log("Warning: Cannot scale down wrapped text -- already down to size 6 or below. Your text will not fit.");
				Debug.log(fullString);
				break;
			}
			if (scratchP.getTextSize() > 12)
				scratchP.setTextSize(scratchP.getTextSize() - 2);
			else
				scratchP.setTextSize(scratchP.getTextSize() - 1);
		}
		return lines;
	}

	/**
	 * Breaks the text into words with LINE_BREAK tokens between paragraphs, then fills lines
	 * greedily. A word's width includes its leading space except at the start of a line, and a
	 * line always takes at least one token. A word wider than the whole line is cut where its
	 * share of the width suggests, then shortened until the first part fits, keeping at least one
	 * character. The rest goes back in as the next token.
	 */
	private static Vector<String> trueWrapText(String fullString, int width, Paint scratchP, Vector<String> scratchpad)
	{
		Vector<String> paragraphs = simpleTokenizer(fullString, LINE_BREAK), tokens = new Vector<String>();
		for (int i = 0; i < paragraphs.size(); ++i)
		{
			simpleTokenizer(paragraphs.elementAt(i), " ", tokens);
			if (i + 1 != paragraphs.size())
				tokens.addElement(LINE_BREAK);
		}
		Vector<String> lines = scratchpad == null ? new Vector<String>() : scratchpad;

		float myStoredWidth = 1.0f * width;

		int tokensProcessed = 0;
		while (tokensProcessed < tokens.size())
		{
			// Compute the string that we want for this line
			String line = "";
			float cumulative = 0;
			for (int lineTokensProcessed = 0; tokensProcessed < tokens.size(); ++tokensProcessed)
			{
				// A LINE_BREAK token ends the current line, even an empty one, and is consumed so
				// the next line starts with the following word.
				if (tokens.elementAt(tokensProcessed).equals(LINE_BREAK))
				{
					++tokensProcessed;
					break;
				}

				float currentWidth = getStringWidth(tokens.elementAt(tokensProcessed) + (lineTokensProcessed == 0 ? "" : " "), scratchP);
				if (cumulative + currentWidth > myStoredWidth && lineTokensProcessed > 0)
					break;

				// Split a token that is wider than the line on its own
				if (currentWidth > myStoredWidth)
				{
					String bigToken = tokens.elementAt(tokensProcessed);
					// Estimates the cut by width ratio: a 12-character word measuring 300 on a
					// 100-wide line starts at 4 characters, then steps back while that prefix is
					// still too wide.
					int cutPos = (int)(bigToken.length() * (myStoredWidth / currentWidth));
					if (cutPos < 1)
						cutPos = 1;
					while (cutPos != 1 && !(getStringWidth(bigToken.substring(0, cutPos), scratchP) <= myStoredWidth))
						--cutPos;
					// The first part takes this position and the remainder moves to the next one,
					// so the loop continues with the part that fits.
					tokens.insertElementAt(bigToken.substring(0, cutPos), tokensProcessed);
					tokens.setElementAt(bigToken.substring(cutPos), tokensProcessed + 1);
				}
				cumulative += currentWidth;
				line += (lineTokensProcessed == 0 ? "" : " ") + tokens.elementAt(tokensProcessed);
				++lineTokensProcessed;
			}
			lines.addElement(line);
		}

		return lines;
	}

	/**
	 * Names View visibility values; anything else is shown as UNKNOWN with the number.
	 */
	public static String viewVisibilityToString(int val)
	{
		return val == View.VISIBLE ? "VISIBLE" :
			val == View.INVISIBLE ? "INVISIBLE" :
				val == View.GONE ? "GONE" : "UNKNOWN (" + val + ")";
	}

	/**
	 * Scales by the shorter screen side over 320 with integer math: on a 480-pixel side, 10
	 * becomes 15.
	 */
	public static int scaleRelativeToG1(int val)
	{
		return val * Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) / 320;
	}

	/**
	 * With base build variant 1 and a short side of 480 or more, the factor is fixed at 1.5.
	 * Otherwise a side of 640 or more fixes it at 2, and sides of 600 to 639 subtract 4 before
	 * scaling, so 20 on 600 gives 16 × 600 / 320 = 30. Smaller screens scale proportionally, and
	 * without GameLet.instance val comes back unchanged.
	 */
	public static int scaleRelativeToG1WithSpecialTabletLogic(int val)
	{
		if (GameLet.instance != null)
		{
			int buildVariant = GameLet.instance.getBaseBuildVariant();
			int smallerDimension = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());

			if (smallerDimension >= 480 && buildVariant == 1)
				return (val * 480 / 320);
			else if (smallerDimension >= 640)
				return (val * 640 / 320);
			else if (smallerDimension >= 600)
				return ((val - 4) * smallerDimension / 320);
			else
				return (val * smallerDimension / 320);
		}
		else
			return val;
	}

	/**
	 * Same as scaleRelativeToG1 with 480 as the base: 30 on a 720-pixel side gives 45.
	 */
	public static int scaleRelativeToDroid(int val)
	{
		return val * Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) / 480;
	}

	public static int scaleRelativeToXoom(int val)
	{
		return val * Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) / 800;
	}

	/**
	 * These size tests all use the shorter side, so they hold in either orientation.
	 */
	public static boolean isQVGA()
	{
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) == 240;
	}

	public static boolean isHVGA()
	{
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) == 320;
	}

	public static boolean isWVGA() {
		return Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) == 480;
	}

	public static final boolean isPortraitMode() { return GluUtil.getScreenWidth() < GluUtil.getScreenHeight(); }
	/**
	 * Tablet means a shorter side above 480; the ads variant needs 640 or more.
	 */
	public static final boolean isTabletSize() { return Math.min(getScreenWidth(), getScreenHeight()) > 480; }
	public static final boolean isTabletSizeForAds() { return Math.min(getScreenWidth(), getScreenHeight()) >= 640; }
	public static final boolean usesTabletResources() { return GameLet.instance.m_buildVariant == 2 ||
			GameLet.instance.m_buildVariant == 6 ||
			GameLet.instance.m_buildVariant == 10 ||
			GameLet.instance.m_buildVariant == 14; }
	public static final boolean usesHDTabletResources() { return GameLet.instance.m_buildVariant == 3 ||
			GameLet.instance.m_buildVariant == 7 ||
			GameLet.instance.m_buildVariant == 11 ||
			GameLet.instance.m_buildVariant == 15; }

	/**
	 * Every size helper here reads these two fields, so GameLet.instance must be set before any of
	 * them runs.
	 */
	public static final int getScreenWidth() { return GameLet.instance.m_screenWidth; }

	public static final int getScreenHeight() { return GameLet.instance.m_screenHeight; }

	/**
	 * Clips to the area and steps by the image's intrinsic size from the top-left, so tiles at the
	 * right and bottom edges are cut by the clip. save and restore undo the clip, but img keeps
	 * the last bounds set. The drawable must report a positive intrinsic width and height, or the
	 * loops never advance.
	 */
	public static void drawImageTiled(Canvas g, Drawable img, int xStart, int yStart, int xEnd, int yEnd)
	{
		final int imgW = img.getIntrinsicWidth(), imgH = img.getIntrinsicHeight();
		g.save();
		g.clipRect(xStart, yStart, xEnd, yEnd);
		for (int x = xStart; x < xEnd; x += imgW)
			for (int y = yStart; y < yEnd; y += imgH)
			{
				img.setBounds(x, y, x + imgW, y + imgH);
				img.draw(g);
			}
		g.restore();
	}

	/**
	 * Scales each of red, green and blue by val / 128 and drops alpha: 0x80FF40 at val 64 gives
	 * 0x407F20.
	 */
	public static final int calcPartialBlendedColor(int color, int val)
	{
		return (((((color & 0xff0000) >> 16) * val) >> BLEND_SHIFT) << 16) | ((((color & 0x00ff00) >> 8) * val) >> BLEND_SHIFT << 8)
				| (((color & 0x0000ff) * val) >> BLEND_SHIFT);
	}

	/**
	 * Also scales alpha; the unsigned shift >>> keeps an alpha of 0xFF from turning negative
	 * before the multiply.
	 */
	public static final int calcFullBlendedColor(int color, int val)
	{
		return ((((color & 0xff000000) >>> 24) * val) >> BLEND_SHIFT << 24) | (((((color & 0xff0000) >> 16) * val) >> BLEND_SHIFT) << 16)
				| ((((color & 0x00ff00) >> 8) * val) >> BLEND_SHIFT << 8) | (((color & 0x0000ff) * val) >> BLEND_SHIFT);
	}

	/**
	 * Maps val from start..end to a weight from 0 to 128 and blends the two colors with weights
	 * that sum to 128. No channel can then exceed 255, so the two parts can be added without
	 * carries, and the result is fully opaque. val 5 between 0 and 10 gives weights 64 and 64, so
	 * black to white yields 0xFF7F7F7F. start and end must differ, or the division throws.
	 */
	public static int findMedianColor(int val, int start, int end, int startColor, int endColor)
	{
		val -= start;
		val <<= BLEND_SHIFT;
		val /= end - start;
		int colorRatio2 = val;
		int colorRatio1 = -val + (1 << BLEND_SHIFT);
		int ret = -1 << 24;
		ret += GluUtil.calcPartialBlendedColor(startColor, colorRatio1);
		ret += GluUtil.calcPartialBlendedColor(endColor, colorRatio2);
		return ret;
	}

	/**
	 * Same weights as findMedianColor, but alpha is blended too instead of forced opaque, so the
	 * sum starts from 0.
	 */
	public static int findMedianColorAndAlpha(int val, int start, int end, int startColor, int endColor)
	{
		val -= start;
		val <<= BLEND_SHIFT;
		val /= end - start;
		int colorRatio2 = val;
		int colorRatio1 = -val + (1 << BLEND_SHIFT);
		int ret = 0;
		ret += GluUtil.calcFullBlendedColor(startColor, colorRatio1);
		ret += GluUtil.calcFullBlendedColor(endColor, colorRatio2);
		return ret;
	}

	/**
	 * Returns how far a gradient line is inset at a rounded end. The distance counts from the
	 * nearer end of the span, and within radius the inset is (1 - sin(d / r · π/2)) · r. With
	 * radius 4 the first line (d = 1) is inset about 2.47, and lines at distance 4 or more are not
	 * inset.
	 */
	private static final float calcRoundRectLineReduction(int currentX, int height, int radius)
	{
		float ret;
		float distanceFromEdge = Math.min(currentX + 1, height - currentX);
		if (distanceFromEdge >= radius)
			ret = 0;
		else
		{
			ret = (float)(1.0 - Math.sin(distanceFromEdge / radius * RAD_90DEG)) * radius;
			if (ret > radius)
				Debug.log("Math error with calcRoundRectLineReduction. ret=" + ret + "   radius=" + radius);
		}
		return ret;
	}

	public static void drawGradientRect(Canvas g, int[] colors, boolean vertical, int x, int y, int dx, int dy)
	{
		drawGradientRect(g, colors, vertical, x, y, dx, dy, 1);
	}

	public static void drawGradientRect(Canvas g, int[] colors, boolean vertical, int x, int y, int dx, int dy, int skipIncrement)
	{
		drawGradientRoundRect(g, colors, vertical, x, y, dx, dy, 0, skipIncrement);
	}

	public static void drawGradientRoundRect(Canvas g, int[] colors, boolean vertical, int x, int y, int dx, int dy, int radius)
	{
		drawGradientRoundRect(g, colors, vertical, x, y, dx, dy, radius, 1);
	}

	public static void drawGradientRoundRect(Canvas g, int[] colors, boolean vertical, int x, int y, int dx, int dy, int radius, int skipIncrement)
	{
		if ((colors.length & 0x01) != 0)
			Debug.log("Drawing a gradient rect with an odd number of colors. This could crash...");
		if (m_gradientPaint == null)
		{
			m_gradientPaint = new Paint();
			m_gradientPaint.setStrokeWidth(skipIncrement);
		}
		// Anti-aliasing is only turned on for rounded ends, where lines start at fractional
		// insets.
		if (radius == 0)
			m_gradientPaint.setAntiAlias(false);
		else
			m_gradientPaint.setAntiAlias(true);
		if (vertical)
		{
			int t1 = x;
			x = y;
			y = t1;
			int t2 = dx;
			dx = dy;
			dy = t2;
		}
		int cycles = colors.length >> 1;
		int totalLines = dx - x + 1;
		int[] points = new int[cycles + 1];
		points[0] = x;
		points[points.length - 1] = dx;
		for (int i = 1; i < points.length - 1; ++i)
			points[i] = x + (((dx - x) * i) / cycles);
		for (int cy = 0; cy < cycles; ++cy)
		{
			int xx1 = points[cy];
			int xx2 = points[cy + 1];
			for (int xx = xx1; xx < xx2; xx += skipIncrement)
			{
				m_gradientPaint.setColor(findMedianColor(xx, xx1, xx2, colors[cy << 1], colors[(cy << 1) | 1]));
				float rectReduction;
				if (radius == 0)
					rectReduction = 0;
				else
					rectReduction = calcRoundRectLineReduction(xx - x, totalLines, radius);
				if (vertical)
					g.drawLine(y + rectReduction, xx, dy - rectReduction, xx, m_gradientPaint);
				else
					g.drawLine(xx, y + rectReduction, xx, dy - rectReduction, m_gradientPaint);
			}
		}
	}

	public static void drawImage(Canvas g, Drawable d, int x, int y)
	{
		drawImage(g, d, x, y, false);
	}

	public static void drawImage(Canvas g, Drawable d, int x, int y, boolean flipHoriz)
	{
		// The right and bottom passed on are x plus width minus 1 and y plus height minus 1.
		drawImage(g, d, x, y, d.getIntrinsicWidth() + x - 1, d.getIntrinsicHeight() + y - 1, flipHoriz);
	}

	public static void drawImage(Canvas g, Drawable d, int x, int y, int dx, int dy)
	{
		drawImage(g, d, x, y, dx, dy, false);
	}

	public static void drawImage(Canvas g, Drawable d, int x, int y, int dx, int dy, boolean flipHoriz)
	{
		// flipHoriz moves the left edge to x - (width - 1), treating x as the image's right edge.
		d.setBounds(flipHoriz ? x - (d.getIntrinsicWidth() - 1) : x, y, dx, dy);
		d.draw(g);
	}

	/**
	 * Paints a three-part button: the left cap, center pieces repeated across, and the right cap,
	 * all scaled to the rect's height by the left cap's proportions. Center pieces advance by
	 * three quarters of their width, so each overlaps the last by seamWidth. A 40×30 cap in a
	 * 60-high rect scales by 2 to 80 wide, making seamWidth 20 and the step 60. The filter is set
	 * on the shared cached drawables.
	 */
	private static void basePaintButton(Canvas g, Rect r, ColorFilter cf)
	{
		Drawable buttonImgL, buttonImgC, buttonImgR;

		buttonImgL = getDrawable(R.drawable.buttonl);
		buttonImgC = getDrawable(R.drawable.buttonc);
		buttonImgR = getDrawable(R.drawable.buttonr);

		if (cf == null)
			cf = CF_BUTTON_DEFAULT;
		buttonImgL.setColorFilter(cf);
		buttonImgC.setColorFilter(cf);
		buttonImgR.setColorFilter(cf);
		float scaleFactor = (r.bottom - r.top) / (float)buttonImgL.getIntrinsicHeight();
		int buttonImgSpriteWidth = (int)(buttonImgL.getIntrinsicWidth() * scaleFactor);
		int buttonImgSpriteHeight = (int)(buttonImgL.getIntrinsicHeight() * scaleFactor);
		int seamWidth = buttonImgSpriteWidth >> 2;
		int repeatPortionWidth = buttonImgSpriteWidth - seamWidth;
		drawImage(g, buttonImgL, r.left, r.top, r.left + buttonImgSpriteWidth, r.bottom);
		for (int x = r.left + buttonImgSpriteWidth; x + buttonImgSpriteWidth + seamWidth < r.right; x += repeatPortionWidth)
			drawImage(g, buttonImgC, x, r.top, x + buttonImgSpriteWidth, r.bottom);
		drawImage(g, buttonImgR, r.right - buttonImgSpriteWidth, r.top, r.right, r.bottom);
	}

	public static void paintButton(Canvas g, Rect r, ColorFilter cf, String label, Paint p)
	{
		basePaintButton(g, r, cf);
		// x is the rect's horizontal middle, so the label looks centered only when p uses center
		// alignment. Half the text size is added to the middle to place the baseline.
		g.drawText(label, (r.right - r.left >> 1) + r.left, (r.bottom - r.top >> 1) + r.top + p.getTextSize() / 2, p);
	}

	/**
	 * The first baseline sits half a line below the rect's middle and each further line one text
	 * size lower, so the block grows downward from the middle.
	 */
	public static void paintButton(Canvas g, Rect r, ColorFilter cf, Vector<String> vLabel, Paint p)
	{
		basePaintButton(g, r, cf);
		float height = p.getTextSize();
		int numLines = vLabel.size();
		float startY = (r.bottom - r.top) / 2 + r.top;
		for (int i = 0; i < numLines; ++i)
			g.drawText(vLabel.elementAt(i), (r.right - r.left) / 2 + r.left, startY + height * i + height / 2, p);
	}

	/**
	 * Fits d into 85 percent of the tighter dimension and centers it: a 40×40 image in a 100×50
	 * rect scales by min(1.0625, 2.125) to 42×42.
	 */
	public static void paintButton(Canvas g, Rect r, ColorFilter cf, Drawable d)
	{
		basePaintButton(g, r, cf);
		float maxHeightScaleFactor = (r.bottom - r.top) / (float)d.getIntrinsicHeight();
		maxHeightScaleFactor *= 0.85f;
		float maxWidthScaleFactor = (r.right - r.left) / (float)d.getIntrinsicWidth();
		maxWidthScaleFactor *= 0.85f;
		float scaleFactor = Math.min(maxHeightScaleFactor, maxWidthScaleFactor);
		int imageWidth = (int)(d.getIntrinsicWidth() * scaleFactor),
				imageHeight = (int)(d.getIntrinsicHeight() * scaleFactor);
		int imageX = (r.right + r.left >> 1) - (imageWidth >> 1);
		int imageY = (r.bottom + r.top >> 1) - (imageHeight >> 1);
		drawImage(g, d, imageX, imageY, imageX + imageWidth, imageY + imageHeight);
	}

	public static final boolean isInRect(Rect r, float x, float y) { return isInRect(r, (int)x, (int)y); }

	/**
	 * Includes the right and bottom edges, unlike Rect.contains, which excludes them.
	 */
	public static final boolean isInRect(Rect r, int x, int y) { return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom; }

	public static void openModalDialog(String title, String prompt, String ok)
	{
		openModalDialog(title, prompt, ok, null, null);
	}

	public static void openModalDialog(String title, String prompt, String ok, Method callback)
	{
		openModalDialog(title, prompt, ok, null, callback);
	}

	/**
	 * Stores the dialog content on GameLet.instance and asks it to open the dialog. A null title
	 * becomes the app name and a null prompt becomes "null" through safeString. callback is kept
	 * for GameLet to use.
	 */
	public static void openModalDialog(String title, String prompt, String ok, String cancel, Method callback)
	{
		GameLet.instance.m_modalDialogTitle = title == null ? GluUtil.getString(R.string.app_name) : title;
		GameLet.instance.m_modalDialogText = GluUtil.safeString(prompt);
		GameLet.instance.m_buttonOneText = ok;
		GameLet.instance.m_buttonTwoText = cancel;
		GameLet.instance.m_dialogCallback = callback;
		GameLet.instance.handlerOpenModalDialog();
	}

	public static void openAlertFromDialogCallback(String prompt)
	{
		openAlertFromDialogCallback(null, prompt, null);
	}

	/**
	 * The fields are set at once, but the dialog opens from a new thread after 1200 ms. Any other
	 * dialog call in that time changes what this one shows.
	 */
	public static void openAlertFromDialogCallback(String title, String prompt, String ok)
	{
		GameLet.instance.m_modalDialogTitle = title == null ? GluUtil.getString(R.string.app_name) : title;
		GameLet.instance.m_modalDialogText = GluUtil.safeString(prompt);
		GameLet.instance.m_buttonOneText = ok == null ? GluUtil.getString(R.string.IDS_OK) : ok;
		GameLet.instance.m_buttonTwoText = null;
		GameLet.instance.m_dialogCallback = null;

		// open the dialog after a short delay on a separate thread
		try
		{
			new Thread()
			{
				@Override
                public void run()
				{
					GluUtil.sleep(1200);
					GameLet.instance.handlerOpenModalDialog();
				}
			}.start();
		}
		catch (Exception ex)
		{
			Debug.log("openAlertFromDialogCallback error launching thread.", ex);
		}
	}

	public static boolean isModalDialogOpen()
	{
		return GameLet.instance.m_modalDialog != null && GameLet.instance.m_modalDialog.isShowing();
	}

	/**
	 * Draws a fixed sample button; ResFileDownloadView.instance must exist for its paint.
	 */
	public static void buttonTest(SurfaceView sv)
	{
		Canvas g = sv.getHolder().lockCanvas();
		if (g == null)
			Debug.log("button test failed");
		else
		{
			paintButton(g, new Rect(30, 30, 280, 180), CF_BUTTON_SELECTED, "blah blah", ResFileDownloadView.instance.m_buttonPaint);
			sv.getHolder().unlockCanvasAndPost(g);
		}
	}

	/**
	 * Seeded from the current time; calling again replaces the generator.
	 */
	public static void createRandomizer()
	{
		randomizer = new Random(System.currentTimeMillis());
	}

	/**
	 * @param endExclusive
	 * @return a random int from 0 to (endExclusive - 1)
	 */
	public static int getRandomInt(int endExclusive)
	{
		// getRandomInt(3) gives 0, 1 or 2. An endExclusive of 0 or less makes nextInt throw
		// IllegalArgumentException.
		return getRandomInt(0, endExclusive - 1);
	}

	/**
	 * @param includeMin
	 * @param includeMax
	 * @return a random int from includeMin to includeMax
	 */
	public static int getRandomInt(int includeMin, int includeMax)
	{
		// getRandomInt(3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5.
		return randomizer.nextInt(includeMax - includeMin + 1) + includeMin;
	}

	public static boolean getRandomBoolean()
	{
		return randomizer.nextBoolean();
	}

	/**
	 * An interruption is logged and swallowed, and the thread's interrupt status stays cleared.
	 */
	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (Exception ex)
		{
			Debug.log("Sleep for " + ms + "ms interrupted...somehow.", ex);
		}
	}

	/**
	 * With no GameLet.instance the app counts as paused.
	 */
	public static final boolean isAppPaused() { return GameLet.instance == null ? true : (GameLet.instance != null && GameLet.instance.m_appPaused); }

	public static void sendNotification(String message)
	{
		sendNotification(message, sm_notID++);
	}

	public static void sendNotification(String message, String ticker)
	{
		sendNotification(message, ticker, sm_notID++);
	}

	public static void sendNotification(String message, int id)
	{
		sendNotification(message, message, id);
	}

	/**
	 * Uses GameLet.instance as context, or GluApplication.instance, and sends nothing when neither
	 * is set. Tapping opens GluEmbeddedPush.sm_activityClass, and FLAG_AUTO_CANCEL removes the
	 * notification once tapped. A notification with an id already showing replaces that one.
	 */
	public static void sendNotification(String message, String ticker, int id)
	{
		Debug.log("Sending user notification id#" + id + ": " + message);
		Debug.log("Ticker: " + message);

		Context bestContext = GameLet.instance;
		if (bestContext == null)
			bestContext = GluApplication.instance;

		if (bestContext != null)
		{
			Notification not = new Notification(R.drawable.icon, ticker, (System.currentTimeMillis() + 500));
			Intent notificationIntent = new Intent(bestContext, GluEmbeddedPush.sm_activityClass);
			PendingIntent contentIntent = PendingIntent.getActivity(bestContext, 0, notificationIntent, 0);
			not.setLatestEventInfo(bestContext, GluUtil.getString(R.string.app_name), message, contentIntent);
			not.flags = Notification.FLAG_AUTO_CANCEL;
			NotificationManager notMan = (NotificationManager)bestContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notMan.notify(id, not);
		}
	}

	public static Method getMethod(String className, String methodName)
	{
		return getMethod(className, methodName, DIALOG_CALLBACK_PARAMS);
	}

	public static Method getMethod(String className, String methodName, Class[] params)
	{
		Method method = null;
		try
		{
			// A name without '.' is looked up in com.nordanix.android. Class.getMethod finds public
			// methods only. Failures return null, so callers that invoke the result land in their
			// own catch.
			String fullClassName = className.indexOf(".") == -1 ? "com.nordanix.android." + className : className;
			Class c = Class.forName(fullClassName);
			method = c.getMethod(methodName, params);
		}
		catch (ClassNotFoundException cnfex)
		{
			Debug.log("Error getting method (class): " + className + "." + methodName + "()", cnfex);
		}
		catch (NoSuchMethodException nsmex)
		{
			Debug.log("Error getting method (method): " + className + "." + methodName + "()", nsmex);
		}
		return method;
	}

	/**
	 * Same class-name rule as getMethod. Class.getField finds public fields only, and any failure
	 * is logged and returns null.
	 */
	public static Field getField(String className, String fieldName)
	{
		Field field = null;
		try
		{
			String fullClassName = className.indexOf(".") == -1 ? "com.nordanix.android." + className : className;
			Class c = Class.forName(fullClassName);
			field = c.getField(fieldName);
		}
		catch (ClassNotFoundException cnfex)
		{
			Debug.log("Error getting field (class): " + className + "." + fieldName + "()", cnfex);
		}
		catch (NoSuchFieldException nsfex)
		{
			Debug.log("Error getting field (field): " + className + "." + fieldName + "()", nsfex);
		}
		catch (SecurityException scex)
		{
			Debug.log("Error getting field (security): " + className + "." + fieldName + "()", scex);
		}
		return field;
	}

	/**
	 * Below ANDROID_OS_2_0, multi-touch is reported absent. The feature check goes through
	 * reflection, so a platform without hasSystemFeature fails the lookup, lands in the catch and
	 * also reports false.
	 */
	public static boolean determineMultiTouchPossible()
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
		{
			Debug.log("API level too low for multi-touch.");
			return false;
		}

		PackageManager pm = GameLet.instance.getPackageManager();
		try
		{
			Class[] params = { Class.forName("java.lang.String") };
			Method hasSystemFeature = GluUtil.getMethod("android.content.pm.PackageManager", "hasSystemFeature", params);
			boolean ret = (Boolean)hasSystemFeature.invoke(pm, "android.hardware.touchscreen.multitouch");
			Debug.log("Multi touch possible = " + ret);
			return ret;
		}
		catch (Exception ex)
		{
			Debug.log("Error with determineMultiTouchPossible", ex);
		}

		return false;
	}

	public static boolean determineDistinctMultiTouchBroken()
	{
		// Multi-touch is treated as broken on devices without distinct multi-touch (e.g. Nexus One)
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_2)
		{
			// Below ANDROID_OS_2_2, or when the reflected check fails, the answer is false, so
			// touch handling is then treated as not broken.
			Debug.log("API level too low to check for distinct(broken, i.e. Nexus One) multi-touch.");
			return false;
		}

		PackageManager pm = GameLet.instance.getPackageManager();
		try
		{
			Class[] params = { Class.forName("java.lang.String") };
			Method hasSystemFeature = GluUtil.getMethod("android.content.pm.PackageManager", "hasSystemFeature", params);
			boolean ret = (Boolean)hasSystemFeature.invoke(pm, "android.hardware.touchscreen.multitouch.distinct");
			Debug.log("Distinct Multi touch possible = " + ret);
			return !ret;
		}
		catch (Exception ex)
		{
			Debug.log("Error with determineDistinctMultiTouchPossible", ex);
		}

		return false;
	}

	/**
	 * The four pointer helpers share one pattern: below ANDROID_OS_2_0 or on any reflection
	 * failure they return 0. getX and getY truncate the float coordinate to an int.
	 */
	public static int reflectedMotionEventGetPointerCount(MotionEvent mEvent)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
		{
			Debug.log("API level too low for getPointerCount()");
			return 0;
		}

		try
		{
			Method getPointerCount = GluUtil.getMethod("android.view.MotionEvent", "getPointerCount", null);
			return (Integer)getPointerCount.invoke(mEvent);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedMotionEventGetPointerCount", ex);
		}

		return 0;
	}

	public static int reflectedMotionEventGetPointerId(MotionEvent mEvent, int pointerIndex)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
		{
			Debug.log("API level too low for getPointerId()");
			return 0;
		}

		try
		{
			Method getPointerId = GluUtil.getMethod("android.view.MotionEvent", "getPointerId", PARAMS_INT);
			return (Integer)getPointerId.invoke(mEvent, pointerIndex);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedMotionEventGetPointerId", ex);
		}

		return 0;
	}

	public static int reflectedMotionEventGetX(MotionEvent mEvent, int pointerIndex)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
		{
			Debug.log("API level too low for getX()");
			return 0;
		}

		try
		{
			Method getX = GluUtil.getMethod("android.view.MotionEvent", "getX", PARAMS_INT);
			return ((Float)getX.invoke(mEvent, pointerIndex)).intValue();
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedMotionEventGetX", ex);
		}

		return 0;
	}

	public static int reflectedMotionEventGetY(MotionEvent mEvent, int pointerIndex)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
		{
			Debug.log("API level too low for getY()");
			return 0;
		}

		try
		{
			Method getY = GluUtil.getMethod("android.view.MotionEvent", "getY", PARAMS_INT);
			return ((Float)getY.invoke(mEvent, pointerIndex)).intValue();
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedMotionEventGetY", ex);
		}

		return 0;
	}

	/**
	 * If ViewRoot or the method is absent, getMethod returns null and the invoke throws, which the
	 * catch logs.
	 */
	public static void reflectedViewRootProcessPositionEvents(boolean torf)
	{
		// The parent of the decor view's root view is the ViewRoot
		try
		{
			Method setProcessPositionEvents = GluUtil.getMethod("android.view.ViewRoot", "setProcessPositionEvents", PARAMS_BOOLEAN);
			View root = GameLet.instance.getWindow().getDecorView().getRootView();
			ViewParent viewRoot = root.getParent();
			setProcessPositionEvents.invoke(viewRoot, new Boolean(torf));
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedViewRootProcessPositionEvents", ex);
		}
	}

	/**
	 * Below ANDROID_OS_2_3, or when reflection fails, every event counts as coming from the
	 * touchscreen; reflectedKeyEventGetSource below does the same for key events.
	 */
	public static int reflectedMotionEventGetSource(MotionEvent mEvent)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_3)
			return INPUTDEVICE_SOURCE_TOUCHSCREEN;

		try
		{
			Method getSource = GluUtil.getMethod("android.view.MotionEvent", "getSource", null);
			return (Integer)getSource.invoke(mEvent);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedMotionEventGetSource", ex);
		}

		return INPUTDEVICE_SOURCE_TOUCHSCREEN;
	}

	public static int reflectedKeyEventGetSource(KeyEvent kEvent)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_3)
			return INPUTDEVICE_SOURCE_TOUCHSCREEN;

		try
		{
			Method getSource = GluUtil.getMethod("android.view.KeyEvent", "getSource", null);
			return (Integer)getSource.invoke(kEvent);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedKeyEventGetSource", ex);
		}

		return INPUTDEVICE_SOURCE_TOUCHSCREEN;
	}

	/**
	 * Reads the public navigationHidden field by reflection and falls back to
	 * CONFIGURATION_NAVIGATIONHIDDEN_UNDEFINED.
	 */
	public static int reflectedConfigurationNavigationHidden(Configuration c)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_2_0)
			return GluUtil.CONFIGURATION_NAVIGATIONHIDDEN_UNDEFINED;
		try
		{
			Field navigationHidden = GluUtil.getField("android.content.res.Configuration", "navigationHidden");
			return navigationHidden.getInt(c);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedConfigurationNavigationHidden", ex);
		}
		return GluUtil.CONFIGURATION_NAVIGATIONHIDDEN_UNDEFINED;
	}

	/**
	 * Returns 8 below ANDROID_OS_3_0 and when the call fails.
	 */
	public static int reflectedViewGetSystemUiVisibility(View v)
	{
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_3_0)
			return 8;
		try
		{
			Method getSystemUiVisibility = GluUtil.getMethod("android.view.View", "getSystemUiVisibility", null); // returns int
			return (Integer)getSystemUiVisibility.invoke(v);
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedViewGetSystemUiVisibility", ex);
		}
		return 8;
	}

	/**
	 * No version check here: on platforms without the method the lookup returns null and the
	 * failed invoke is only logged. doStandardViewGroupConfiguration only calls it from
	 * ANDROID_OS_3_0 up.
	 */
	public static void reflectedViewSetSystemUiVisibility(View v, int status)
	{
		try
		{
			Method setSystemUiVisibility = GluUtil.getMethod("android.view.View", "setSystemUiVisibility", PARAMS_INT);
			setSystemUiVisibility.invoke(v, new Integer(status));
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedViewSetSystemUiVisibility", ex);
		}
	}

	/**
	 * Writes a public field of the layout params by reflection, logging its value before and
	 * after.
	 */
	public static void reflectedWindowManagerLayoutParamsSystemUiVisibilityFieldSet(WindowManager.LayoutParams wmlp, int vis)
	{
		try
		{
			Field systemUiVisibility = GluUtil.getField("android.view.WindowManager$LayoutParams", "systemUiVisibility");
			Debug.log("before changed: " + systemUiVisibility.getInt(wmlp));
			systemUiVisibility.setInt(wmlp, vis);
			Debug.log("after changed: " + systemUiVisibility.getInt(wmlp));
		}
		catch (Exception ex)
		{
			Debug.log("Error with reflectedConfigurationNavigationHidden", ex);
		}
	}

	public static final boolean hasKeyboard()
	{
		return GameLet.instance.m_keyboardSupported;
	}

	/**
	 * The soft keyboard is shown when no hardware keyboard is known, in portrait, or when forced.
	 * It needs both GameLet.instance and GluView.instance to exist.
	 */
	public static void showKeyboard(boolean force)
	{
		if (GameLet.instance != null && GluView.instance != null)
		{
			if (!hasKeyboard() || isPortraitMode() || force)
			{
				InputMethodManager mgr = ((InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE));
				mgr.showSoftInput(GluView.instance, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * Hides the soft keyboard using GluView's window token, and does nothing until both instances
	 * exist.
	 */
	public static void hideKeyboard()
	{
		if (GameLet.instance != null && GluView.instance != null)
		{
			InputMethodManager mgr = ((InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE));
			mgr.hideSoftInputFromWindow(GluView.instance.getWindowToken(), 0);
		}
	}

	/**
	 * Opens a yes/no quit dialog whose callback is quitGameCallback(int) on GluCallbacks, resolved
	 * through getMethod's package rule. If that lookup fails the callback is null.
	 */
	public static void promptUserQuit()
	{
		GluUtil.openModalDialog(
				GluUtil.getString(R.string.app_name),
				GluUtil.getString(R.string.IDS_QUIT_PROMPT),
				GluUtil.getString(R.string.IDS_YES),
				GluUtil.getString(R.string.IDS_NO),
				GluUtil.getMethod("GluCallbacks", "quitGameCallback"));
	}

	/**
	 * Callback for the quit prompt; quits when the first button was chosen.
	 * @param which
	 */
	public static void quitGameCallback(int which)
	{
		Debug.log("quitGameCallback: " + which);
		GameLet.instance.handlerCloseModalDialog();
		// BUTTON_POSITIVE is the first button. Any other choice only closes the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE)
			GameLet.instance.queueDestroy();
	}

	/**
	 * Whatever button was chosen, only the dialog is closed.
	 */
	public static void quitGameCallbackWithNativeCallback(int which)
	{
		Debug.log("quitGameCallbackWithNativeCallback: " + which);
		GameLet.instance.handlerCloseModalDialog();
	}

	/**
	 * Copies each file in the local save directory to getResourceSDDir() by its bare name,
	 * overwriting earlier copies. A file is skipped when its path ends with an entry of
	 * FILES_TO_SKIP_BACKUP, GameLet.SPECIAL_RES_FILENAME_ARRAY or GluFBConnect.NGS_TEMP_FILES, or
	 * when shouldSkipGeneralFile rejects it. Copy failures are only logged by copyFile, and
	 * Settings.NO_SD_BACKUP turns the whole method off.
	 */
	public static void backupSaveFilesToSDCard()
	{
		if (Settings.NO_SD_BACKUP)
			return;

		File dir = new File(getLocalSaveDirectory());
		File[] files = dir.listFiles();
		if (dir.isDirectory() && files != null)
		{
			// Its result is not checked; getResourceSDDir below decides whether copying goes
			// ahead.
			prepareBackupSDDir();
			File sdDir = getResourceSDDir();

			if (sdDir == null)
				Debug.log("Error: Could not determine SD card dir.");
			else
			{
				String sdDirPath = filePathWithEnder(sdDir.getAbsolutePath());
				for (int i = 0; i < files.length; ++i)
				{
					boolean skipFile = false;
					for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; ++j)
						if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
						{
							Debug.log("Backup: Skipping file: " + FILES_TO_SKIP_BACKUP[j]);
							skipFile = true;
							break;
						}
					if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
						for (int j = 0; j < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; ++j)
							if (files[i].getAbsolutePath().endsWith(GameLet.SPECIAL_RES_FILENAME_ARRAY[j]))
							{
								Debug.log("Backup: Skipping special res file: " + GameLet.SPECIAL_RES_FILENAME_ARRAY[j]);
								skipFile = true;
								break;
							}
					for (int j = 0; j < GluFBConnect.NGS_TEMP_FILES.length; ++j)
						if (files[i].getAbsolutePath().endsWith(GluFBConnect.NGS_TEMP_FILES[j]))
						{
							Debug.log("Backup: Skipping NGS file: " + GluFBConnect.NGS_TEMP_FILES[j]);
							skipFile = true;
							break;
						}
					if (skipFile)
						continue;
					if (shouldSkipGeneralFile(files[i], true))
						continue;
					String relativeFilename = getRelativeFilename(files[i].getAbsolutePath());
					copyFile(files[i], new File(sdDirPath + relativeFilename));
				}
			}
		}
		else
		{
			Debug.log("No game files to back up.");
		}
	}

	/**
	 * @return  true if data was restored to the local saves directory
	 */
	public static boolean restoreFilesFromSDCard()
	{
		// Restores only when isDataDirEmpty finds no real save data, so existing saves are never
		// overwritten. Reads from getResourceSDDir, where the backup goes, with the same skip rules.
		if (Settings.NO_SD_BACKUP)
			return false;

		Debug.log("~~restoreFilesFromSDCard");

		if (!isDataDirEmpty())
			return false;

		Debug.log("Data dir is empty. Restoring SD card backup. (if applicable)");
		File sdDir = getResourceSDDir();

		if (sdDir == null)
		{
			Debug.log("Error: Could not determine SD card dir.");
			return false;
		}

		File[] files = sdDir.listFiles();
		if (files == null)
		{
			Debug.log("No files to back up.");
			return false;
		}

		// Set for every file attempted, whatever copyFile returns.
		boolean somethingHappened = false;
		String localSaveDirFN = filePathWithEnder(getLocalSaveDirectory());
		File localSaveDir = new File(localSaveDirFN);
		// getLocalSaveDirectory already creates this directory through Context.getDir, so the
		// check normally finds it present.
		if (!localSaveDir.exists())
			localSaveDir.mkdir();

		for (int i = 0; i < files.length; ++i)
		{
			boolean skipFile = false;
			for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; ++j)
				if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
				{
					Debug.log("Restore: Skipping file: " + FILES_TO_SKIP_BACKUP[j] + " (us3r h4x0r phail?)");
					skipFile = true;
					break;
				}
			if (GameLet.SPECIAL_RES_FILENAME_ARRAY != null)
				for (int j = 0; j < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; ++j)
					if (files[i].getAbsolutePath().endsWith(GameLet.SPECIAL_RES_FILENAME_ARRAY[j]))
					{
						Debug.log("Restore: Skipping file: " + GameLet.SPECIAL_RES_FILENAME_ARRAY[j]);
						skipFile = true;
						break;
					}
			for (int j = 0; j < GluFBConnect.NGS_TEMP_FILES.length; ++j)
				if (files[i].getAbsolutePath().endsWith(GluFBConnect.NGS_TEMP_FILES[j]))
				{
					Debug.log("Restore: Skipping NGS file: " + GluFBConnect.NGS_TEMP_FILES[j]);
					skipFile = true;
					break;
				}
			if (skipFile)
				continue;
			if (shouldSkipGeneralFile(files[i], true))
				continue;
			String relativeFilename = getRelativeFilename(files[i].getAbsolutePath());
			copyFile(files[i], new File(localSaveDirFN + relativeFilename));
			somethingHappened = true;
		}
		return somethingHappened;
	}

	/**
	 * Counts a file as non-data when shouldSkipGeneralFile rejects it or its path ends with an
	 * entry of FILES_TO_SKIP_BACKUP; the directory is empty when every file is such. A missing
	 * directory or one with no listed files also counts as empty. A directory holding only
	 * properties.dat and a 200 KB file gives true.
	 */
	public static boolean isDataDirEmpty()
	{
		File dir = new File(getLocalSaveDirectory());
		if (!dir.isDirectory())
		{
			Debug.log("Local save dir doesn't exist.");
			return true;
		}

		File[] files = dir.listFiles();
		if (files == null || files.length == 0)
		{
			Debug.log("Local save dir has no files.");
			return true;
		}

		int skipAffected = 0;
		for (int i = 0; i < files.length; ++i)
		{
			if (shouldSkipGeneralFile(files[i], false))
				++skipAffected;
			else
				for (int j = 0; j < FILES_TO_SKIP_BACKUP.length; ++j)
					if (files[i].getAbsolutePath().endsWith(FILES_TO_SKIP_BACKUP[j]))
					{
						++skipAffected;
						break;
					}
		}

		// send true back if all files in dir were skipped
		return skipAffected == files.length;
	}

	/**
	 * Files that are never backed up or restored: large files, png files and directories.
	 */
	private static boolean shouldSkipGeneralFile(File thisFile, boolean showDebug)
	{
		// Size is checked first, then the ".png" ending, which is case-sensitive, then whether it
		// is a directory; showDebug only controls logging.
		String absp = thisFile.getAbsolutePath();
		if (thisFile.length() > FILE_BACKUP_SIZE_LIMIT)
		{
			if (showDebug)
				Debug.log("Skipping large file(" + thisFile.length() + " bytes): " + absp);
			return true;
		}
		if (absp.endsWith(".png"))
		{
			if (showDebug)
				Debug.log("Skipping png file (only used by features like NetAlert): " + absp);
			return true;
		}
		if (thisFile.isDirectory())
		{
			if (showDebug)
				Debug.log("Skipping directory (we don't back up those): " + absp);
			return true;
		}
		return false;
	}

	/**
	 * Writes backupnotify.dat through writeBackupNotifyFile when it is missing or not exactly one
	 * byte long. That name is in FILES_TO_SKIP_BACKUP, so the marker is never backed up or
	 * restored.
	 */
	public static void discloseDataBackupPolicy()
	{
		if (Settings.NO_SD_BACKUP)
			return;

		File f = new File(filePathWithEnder(getLocalSaveDirectory()) + "backupnotify.dat");
		if (!f.exists() || f.length() != 1)
			writeBackupNotifyFile();
	}

	/**
	 * Goes straight to writeBackupNotifyFile, which applies the same missing-or-not-one-byte check
	 * itself, so a valid marker is left alone.
	 */
	public static void notifyUserOfDataRestore()
	{
		if (Settings.NO_SD_BACKUP)
			return;

		writeBackupNotifyFile();
	}

	// Writes the one byte backupnotify.dat file if it isn't there yet
	private static void writeBackupNotifyFile()
	{
		// Because the check is repeated here, calling both public methods does not rewrite a valid
		// file.
		File f = new File(filePathWithEnder(getLocalSaveDirectory()) + "backupnotify.dat");
		if (!f.exists() || f.length() != 1)
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(f, false);
				fos.write(1);
				fos.close();
			}
			catch (Exception ex)
			{
				Debug.log("Cannot write the one byte file backupnotify.dat. That's not good.", ex);
			}
		}
	}

	/**
	 * All false until determineVideoPlaybackSettings runs; sm_canPlayVideo is public and not set
	 * by that method.
	 */
	private static boolean sm_shouldUseDMAActivity = false;
	private static boolean sm_shouldHideGameView = false;
	private static boolean sm_shouldShrinkGameView = false;

	private static boolean sm_canVideoViewHaveNegativeCoordinates = false;
	private static boolean sm_canVideoViewBeLargerThanScreen = false;
	private static boolean sm_canVideoViewSizeBeSlightlyInaccurate = false;
	public static boolean sm_canPlayVideo = false;

	public static boolean shouldUseDeviceMovieActivity() { return sm_shouldUseDMAActivity; }
	public static boolean shouldHideGameView() { return sm_shouldHideGameView; }
	public static boolean shouldShrinkGameView() { return sm_shouldShrinkGameView; }
	public static boolean canVideoViewHaveNegativeCoordinates() { return sm_canVideoViewHaveNegativeCoordinates; }
	public static boolean canVideoViewBeLargerThanScreen() { return sm_canVideoViewBeLargerThanScreen; }
	public static boolean canVideoViewSizeBeSlightlyInaccurate() { return sm_canVideoViewSizeBeSlightlyInaccurate; }
	public static boolean canPlayVideo() { return sm_canPlayVideo; }

	/**
	 * Decides video handling from the API level and device name. Negative video view coordinates
	 * are always allowed, and a view larger than the screen never is. Below ANDROID_OS_2_1 the
	 * separate movie activity is used. Up to ANDROID_OS_2_1 the game view is shrunk, and from
	 * ANDROID_OS_2_2 it is hidden; these two branches cover every level. Level 8 gives hide, no
	 * shrink and no separate activity.
	 */
	public static void determineVideoPlaybackSettings(int platformVersionI, String deviceName)
	{
		boolean vzSG_Fascinate = deviceName.indexOf("SCH-I500") != -1 ? true : false;
		boolean vzSG_Viewer = deviceName.indexOf("SGH-I897") != -1 ? true : false;
		boolean vzSG_Indulge = deviceName.indexOf("SCH-I800") != -1 ? true : false;

		sm_canVideoViewHaveNegativeCoordinates = true;
		sm_canVideoViewBeLargerThanScreen = false;
		if (vzSG_Fascinate)
		{
			// video view must exactly fit the screen on this device
			sm_canVideoViewSizeBeSlightlyInaccurate = false;
		}
		else
		{
			// Only the one device name tested above turns this tolerance off; every other device
			// allows a slightly inaccurate video view size.
			sm_canVideoViewSizeBeSlightlyInaccurate = true;
		}

		if (platformVersionI < GluUtil.ANDROID_OS_2_1)
			sm_shouldUseDMAActivity = true;
		else
			sm_shouldUseDMAActivity = false;

		if (platformVersionI <= GluUtil.ANDROID_OS_2_1)
		{
			sm_shouldHideGameView = false;
			sm_shouldShrinkGameView = true;
		}
		else if (platformVersionI >= GluUtil.ANDROID_OS_2_2)
		{
			if (platformVersionI >= ANDROID_OS_2_3)
				Debug.log("*** WARNING: Video playback behavior not verified on Android 2.3 and above. Defaulting to Android 2.2 behavior. Please test thoroughly.");
			sm_shouldHideGameView = true;
			sm_shouldShrinkGameView = false;
		}
	}

	/**
	 * Copies the video file to the SD card video file.
	 * @return true if success
	 */
	public static boolean copyVideoToSDCard(File f)
	{
		// Replaces any earlier copy before copying. Returns false when the external resource
		// directory cannot be made or f is missing.
		Debug.log("Attempting to play local file video... " + f);
		File dir = getResourceSDDir();
		if (dir == null)
			return false;

		File data = getSDVideoFile();
		if (data == null)
			return false;

		if (!f.exists())
			return false;
		if (data.exists())
			data.delete();
		return copyFile(f, data);
	}

	/**
	 * null when getResourceSDDir cannot create the external directories.
	 */
	public static File getSDVideoFile()
	{
		File ret;
		File dir = getResourceSDDir();
		if (dir == null)
			return null;
		else
			ret = new File(filePathWithEnder(dir.getAbsolutePath()) + SD_CARD_VIDEO_FILENAME);
		return ret;
	}

	/**
	 * Builds a MotionEvent of the given action at (x, y) with no meta state; the event time is the
	 * current wall-clock time.
	 */
	public static MotionEvent createFakeMotionEvent(int event, int x, int y)
	{
		return MotionEvent.obtain(20, System.currentTimeMillis(), event, x, y, 0);
	}

	/**
	 * From ANDROID_OS_3_0 up, on-screen core buttons are needed.
	 */
	public static boolean deviceNeedsVirtualCoreButtons()
	{
		return GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_3_0;
	}

	public static final int getVirtualButtonAlpha() { return 160; }  // 62.5%

	/**
	 * requestWindowFeature must run before the activity sets its content. Full-screen and
	 * no-limits flags are set for every version, then cleared again from ANDROID_OS_3_0 up to, but
	 * not including, ANDROID_OS_4_0.
	 */
	public static void doStandardActivityConfiguration(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		if (GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_3_0 && GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_4_0)
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Makes the group focusable in both modes and visible. From ANDROID_OS_3_0 up it also sets
	 * system UI visibility to VIEW_STATUS_BAR_HIDDEN, logging the value before and after.
	 */
	public static void doStandardViewGroupConfiguration(ViewGroup viewGroup)
	{
		viewGroup.setFocusable(true);
		viewGroup.setFocusableInTouchMode(true);
		viewGroup.setVisibility(View.VISIBLE);

		if (GameLet.instance.m_platformVersionI >= ANDROID_OS_3_0)
		{
			Debug.log("Before system UI view visibility: " + viewVisibilityToString(reflectedViewGetSystemUiVisibility(viewGroup)));

			reflectedViewSetSystemUiVisibility(viewGroup, GluUtil.VIEW_STATUS_BAR_HIDDEN);

			Debug.log("After system UI view visibility: " + viewVisibilityToString(reflectedViewGetSystemUiVisibility(viewGroup)));
		}
	}

	/**
	 * Compares leading bytes against known signatures in order. ba should hold at least four
	 * bytes, since a shorter array can be indexed past its end when an earlier byte matches.
	 */
	public static int getMIMEType(byte[] ba)
	{
		if (ba[0] == ((byte)0xff) && ba[1] == ((byte)0xd8))
			return MIME_TYPE_JPG;
		else if (ba[0] == ((byte)0x89) && ba[1] == ((byte)0x50) && ba[2] == ((byte)0x4e) && ba[3] == ((byte)0x47))
			return MIME_TYPE_PNG;
		else if (ba[0] == ((byte)0x47) && ba[1] == ((byte)0x49) && ba[2] == ((byte)0x46) && ba[3] == ((byte)0x38))
			return MIME_TYPE_GIF;
		else if (ba[0] == ((byte)0x42) && ba[1] == ((byte)0x4d))
			return MIME_TYPE_BMP;
		return MIME_TYPE_UNKNOWN;
	}

	public static final String mimeTypeToExtension(int mimeType)
	{
		return mimeType == MIME_TYPE_JPG ? ".jpg" :
			mimeType == MIME_TYPE_PNG ? ".png" :
				mimeType == MIME_TYPE_GIF ? ".gif" :
					mimeType == MIME_TYPE_BMP ? ".bmp" :
						"";
	}

	/**
	 * A missing or unreadable file leaves the wake lock wanted. An empty file reads as false
	 * rather than the default, because readBoolean treats end of stream as false.
	 */
	public static void loadUserWakeLockSettings()
	{
		File f = new File(getSecureSaveDirectory() + WAKE_LOCK_FILE);
		if (!f.exists())
			GameLet.instance.m_userWantsWakeLock = true;
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(f);
				GameLet.instance.m_userWantsWakeLock = GluUtil.readBoolean(fis);
				fis.close();
			}
			catch (Exception ex)
			{
				// File is corrupt, read default
				Debug.log("Failed to read wake lock file.", ex);
				GameLet.instance.m_userWantsWakeLock = true;
			}
		}
	}

	/**
	 * Stores the current GameLet.instance.m_userWantsWakeLock as one byte, replacing the file; a
	 * write failure is only logged.
	 */
	private static void saveUserWakeLockSettings()
	{
		File f = new File(getSecureSaveDirectory() + WAKE_LOCK_FILE);
		try
		{
			FileOutputStream fos = new FileOutputStream(f, false);
			GluUtil.writeBoolean(fos, GameLet.instance.m_userWantsWakeLock);
			fos.close();
		}
		catch (Exception ex)
		{
			Debug.log("Failed to write wake lock file.", ex);
		}
	}

	public static boolean isUserWakeLockOn()
	{
		return GameLet.instance.m_userWantsWakeLock;
	}

	/**
	 * Sets the field first because both the save and configureWakeLock read it.
	 */
	public static void setUserWakeLock(boolean torf)
	{
		GameLet.instance.m_userWantsWakeLock = torf;
		saveUserWakeLockSettings();
		GameLet.instance.configureWakeLock();
	}

	/**
	 * No active network gives false.
	 */
	public static boolean isUserOnWiFi()
	{
		ConnectivityManager connMgr = (ConnectivityManager)(GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();

		if (nwInfo == null)
			return false;

		Debug.log("WiFi check, " + nwInfo.getType() + " ?= " + ConnectivityManager.TYPE_WIFI);
		return nwInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns 1 or 0 instead of a boolean; no active network gives 0.
	 */
	public static int isNetworkAvailable()
	{
		ConnectivityManager connMgr = (ConnectivityManager)(GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
		return nwInfo == null ? 0 : (nwInfo.isAvailable() ? 1 : 0);
	}

	/**
	 * Compares against the LTE type on every version; below ANDROID_OS_3_0 it only adds a log
	 * line.
	 */
	public static boolean isUserOnLTE()
	{
		TelephonyManager tm = (TelephonyManager)(GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE));
		int networkId = tm.getNetworkType();
		if (GameLet.instance.m_platformVersionI < GluUtil.ANDROID_OS_3_0)
			Debug.log("Probably cannot determine if device is on 4G LTE: On android OS below 3.0. Network type: " + networkId);
		return networkId == GluUtil.NETWORK_TYPE_LTE;
	}

	// Checksums 1K out of every 128K of the file
	public static long computeChecksum(File f)
	{
		// Reads 1 KB and then skips 127 KB. Bit 10 of bytesRead is set right after each full 1 KB
		// block, so the read blocks start at 0, 131072, 262144 and so on. Each byte is added
		// shifted left by bytesRead & 15 after the count is incremented, so a first byte of 0x01
		// adds 2. Errors print a stack trace and return the sum so far.
		long filesize = f.length();
		long checksum = 0;
		int bytesRead = 0;
		try
		{
			FileInputStream fis = new FileInputStream(f);
			byte[] buffer = new byte[1024];
			while (bytesRead < filesize)
			{
				if ((bytesRead & 1024) != 0)
				{
					fis.skip(1024 * 127);
					bytesRead += 1024 * 127;
					continue;
				}
				int count = fis.read(buffer);
				for (int i = 0; i < count; ++i)
				{
					int c = buffer[i];
					if (c < 0)
						c += 256;
					++bytesRead;
					checksum += c << (bytesRead & 15);
				}
			}
			fis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return checksum;
	}
}
