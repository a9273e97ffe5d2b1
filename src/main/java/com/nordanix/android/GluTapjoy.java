/*
 * Tracks reward points and virtual-good counts earned through the Tapjoy offer service, keeps them
 * in a per-device save file, and feeds featured-app and banner ad data to FeaturedAppAd. Points
 * flow in from a background getTapPoints request to getUpdatePoints, which adds only the growth of
 * the server total to the spendable balance and saves at once. initUserData must run before the
 * point getters, since m_userData stays null until then. tick drives the delayed startup requests
 * on its fifth call and counts down the retry timers that the failure callbacks arm. The numeric
 * event constants name the queries the game can make.
 */
package com.nordanix.android;

import android.view.View;

import com.tapjoy.TJCVirtualGoods;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAd;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.VGStoreItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * <p>The GluTapjoy class handles the point system with tapjoy.
 *
 */
public class GluTapjoy implements TapjoyNotifier, TJCVirtualGoods.TapjoyDownloadListener,
								  TapjoyFeaturedAppNotifier,
							      TapjoyDisplayAdNotifier
{
	/**
	 * Set by the constructor and cleared by onDestroy; the server-points thread passes it to
	 * getTapPoints as the notifier.
	 */
	public static GluTapjoy instance = null;

	/**
	 * <p>The tTapjoyData struct stores the data we need for tapjoy.
	 *
	 */
	public static class tTapjoyData
	{
		/**
		 * Size of the fixed header: two ints, the UDID bytes and the reserved padding.
		 */
		public static final int TAPJOY_DATA_SIZE = 256;
		/**
		 * Adjusted device-id bytes are cut to this many; shorter ids leave the rest zero.
		 */
		public static final int UDID_LENGTH = 32;

		/**
		 * The server's cumulative point total last applied, used to find how many points are new
		 * in getUpdatePoints.
		 */
		public int m_totalPointsHandled = 0;
		/**
		 * Points earned but not yet spent by consumeTapjoyPoints.
		 */
		public int m_remainingPointsToAward = 0;
		public byte[] m_udid = new byte[UDID_LENGTH];
		/**
		 * The 8 covers the two 4-byte int fields, so the padding is 216 bytes and the header
		 * totals TAPJOY_DATA_SIZE.
		 */
		public byte[] m_reserved = new byte[TAPJOY_DATA_SIZE - (UDID_LENGTH + 8)];

		/**
		 * Absolute count of each item granted; remaining counts are this minus m_usedItemsList.
		 */
		public TapjoyItemList m_allItemsList = new TapjoyItemList();
		public TapjoyItemList m_usedItemsList = new TapjoyItemList();

		/**
		 * Shifts each char of the device id by 2i+1 so the raw id is not stored as is; for example
		 * 'a' (97) at index 0 becomes 98 and 'a' at index 1 becomes 100.
		 */
		private byte[] getAdjustedUDID()
		{
			byte[] ret = new byte[m_udid.length];
			GluUtil.zero(ret);
			char[] udid = GameLet.instance.m_deviceID.toCharArray();
			for (int i = 0; i < udid.length && i < ret.length; i++)
			{
				ret[i] = (byte) (udid[i] + ((i + 1) + i));
			}
			return ret;
		}

		public void setUDID()
		{
			m_udid = getAdjustedUDID();
		}

		/**
		 * Compares only up to the shorter array, which is UDID_LENGTH for arrays this class makes.
		 */
		public boolean doesUDIDMatch()
		{
			byte[] tmp = getAdjustedUDID();
			for (int i = 0; i < tmp.length && i < m_udid.length; i++)
			{
				if (m_udid[i] != tmp[i])
				{
					return false;
				}
			}
			return true;
		}

		/**
		 * Field initializers run first, so setDefault finds m_reserved allocated.
		 */
		public tTapjoyData()
		{
			setDefault();
		}

		/**
		 * Clears the item lists too, unlike the constructor, which gets empty lists from the field
		 * initializers.
		 */
		public void reset()
		{
			setDefault();
			m_allItemsList.reset();
			m_usedItemsList.reset();
		}

		private void setDefault()
		{
			m_totalPointsHandled = 0;
			m_remainingPointsToAward = 0;
			GluUtil.zero(m_reserved);
			setUDID();
		}

		/**
		 * Field order must match read(): two ints, UDID, padding, then the all-items list followed
		 * by the used-items list.
		 */
		public void write(FileOutputStream fos) throws Exception
		{
			GluUtil.writeInt(fos, m_totalPointsHandled);
			GluUtil.writeInt(fos, m_remainingPointsToAward);
			GluUtil.writeByteArray(fos, m_udid);
			GluUtil.writeByteArray(fos, m_reserved);

			m_allItemsList.write(fos);
			m_usedItemsList.write(fos);
		}

		/**
		 * Reads into the existing arrays, so the UDID and padding lengths come from their current
		 * sizes. Any exception while reading returns false with whatever fields were filled so
		 * far.
		 */
		public boolean read(FileInputStream fis)
		{
			boolean success = false;

			try
			{
				m_totalPointsHandled = GluUtil.readInt(fis);
				m_remainingPointsToAward = GluUtil.readInt(fis);
				GluUtil.readByteArray(fis, m_udid);
				GluUtil.readByteArray(fis, m_reserved);

				// A UDID mismatch makes read() report failure and drops the values already read, so
				// another device's points and items are neither kept nor saved.
				if (doesUDIDMatch())
				{
					success = true;
				}
				else
				{
					reset();
					return false;
				}

				m_allItemsList.read(fis);
				m_usedItemsList.read(fis);
			}
			catch (Exception e)
			{
				success = false;
			}

			return success;
		}

		/**
		 * An id missing from either list counts as zero there, so an unknown id gives 0.
		 */
		public int getRemainingCount(String itemID)
		{
			return m_allItemsList.getItemCount(itemID) - m_usedItemsList.getItemCount(itemID);
		}

		/**
		 * For example with "gem" at 5 in all-items and 2 in used-items, consuming 2 passes because
		 * 3 >= 2 and sets used to 4. Asking for more than remains changes nothing and returns
		 * false.
		 */
		public boolean consumeItem(String itemID, int count)
		{
			int remaining = getRemainingCount(itemID);
			if (remaining < count)
			{
				Debug.log("Could not consume " + itemID + "    remaining=" + remaining + "   count=" + count);
				return false;
			}

			m_usedItemsList.addOrModify(itemID, m_usedItemsList.getItemCount(itemID) + count);
			return true;
		}

		/**
		 * Sets the total to count rather than adding to it.
		 */
		public void addOrModifyTotal(String itemID, int count)
		{
			m_allItemsList.addOrModify(itemID, count);
		}

		/**
		 * Returns true for an empty list, and false when any item has a nonzero remainder,
		 * negative included.
		 */
		public boolean areAllItemsClaimed()
		{
			for (int i = 0; i < m_allItemsList.m_itemList.size(); i++)
			{
				if (getRemainingCount(m_allItemsList.m_itemList.elementAt(i).itemId) != 0)
				{
					return false;
				}
			}

			return true;
		}
	};

	/**
	 * <p>The TapjoyItem class handles information for one virtual good.
	 *
	 */
	public static class TapjoyItem
	{
		public String itemId = null;
		public int itemCount = 0;
		/**
		 * Padding written and read with each item so the record keeps a fixed size after its id.
		 */
		public byte[] reserved = new byte[32];

		public TapjoyItem(String itemId, int itemCount)
		{
			this.itemId = itemId;
			this.itemCount = itemCount;
			GluUtil.zero(reserved);
		}
	}

	/**
	 * <p>The TapjoyItemList class is a list of virtual goods and their info.
	 *
	 */
	public static class TapjoyItemList
	{
		public Vector<TapjoyItem> m_itemList = new Vector<TapjoyItem>();

		/**
		 * Linear search by id; the first match is overwritten with the new count, otherwise the
		 * item is appended.
		 */
		public void addOrModify(String itemId, int itemCount)
		{
			for (int i = 0; i < m_itemList.size(); i++)
			{
				if (m_itemList.elementAt(i).itemId.equals(itemId))
				{
					m_itemList.elementAt(i).itemCount = itemCount;
					return;
				}
			}

			TapjoyItem tji = new TapjoyItem(itemId, itemCount);
			m_itemList.addElement(tji);
		}

		public void reset()
		{
			m_itemList.removeAllElements();
		}

		/**
		 * Reads records until an empty id is read or the stream reports no bytes left; each record
		 * is id, count, then reserved bytes, matching write().
		 */
		public void read(FileInputStream fis) throws Exception
		{
			while (fis.available() > 0)
			{
				String itemId = GluUtil.readStringASCII(fis);
				if (itemId.equals(""))
				{
					break;
				}

				int itemCount = GluUtil.readInt(fis);

				TapjoyItem tji = new TapjoyItem(itemId, itemCount);
				GluUtil.readByteArray(fis, tji.reserved);

				m_itemList.addElement(tji);
			}
		}

		public void write(FileOutputStream fos) throws Exception
		{
			// Every list ends with a single zero byte, so an empty list is that byte alone.
			for (int i = 0; i < m_itemList.size(); i++)
			{
				GluUtil.writeStringASCII(fos, m_itemList.elementAt(i).itemId);
				GluUtil.writeInt(fos, m_itemList.elementAt(i).itemCount);
				GluUtil.writeByteArray(fos, m_itemList.elementAt(i).reserved);
			}

			fos.write(0);
		}

		/**
		 * Linear search; an id that is not present reports 0.
		 */
		public int getItemCount(String itemId)
		{
			for (int i = 0; i < m_itemList.size(); i++)
			{
				if (m_itemList.elementAt(i).itemId.equals(itemId))
				{
					return m_itemList.elementAt(i).itemCount;
				}
			}

			return 0;
		}
	}

	/**
	 * Stays null until initUserData runs and is nulled by onDestroy; getters that read it need it
	 * set.
	 */
	public tTapjoyData m_userData = null;
	/**
	 * Each timer holds milliseconds left before a retry, or DO_NOT_RETRY when idle; tick counts
	 * them down.
	 */
	private int m_updatePointsRetryTimer = DO_NOT_RETRY;
	private int m_featuredAppRetryTimer = DO_NOT_RETRY;
	private int m_bannerAdRetryTimer = DO_NOT_RETRY;

	/**
	 * Once set, getDataFile keeps returning the old public path for this object's lifetime.
	 */
	private boolean m_usingOldTapjoyFile = false;

	/**
	 * Non-null while a getTapPoints request thread runs, so updateDataFromServer starts at most
	 * one at a time.
	 */
	private Thread m_getTapPointsThread = null;
	/**
	 * Blocks new featured-app requests until one of the two featured-app callbacks clears it.
	 */
	private boolean m_featuredAdGetInProgress = false;

	// Interface
	public static final int TAPJOY_EVENT_OPEN_INTERFACE = 1;
	public static final int TAPJOY_EVENT_CLOSE_INTERFACE = 2;
	public static final int TAPJOY_EVENT_GET_TJ_POINTS = 3;
	public static final int TAPJOY_EVENT_CONSUME_TJ_POINTS = 4;
	public static final int TAPJOY_EVENT_TICK = 5;
	public static final int TAPJOY_EVENT_CAN_DISPLAY_INTERFACE = 6;
	public static final int TAPJOY_EVENT_IS_INTERFACE_OPEN = 7;
	public static final int TAPJOY_EVENT_GET_LAST_CONSUMED = 8;
	public static final int TAPJOY_EVENT_HANDLE_RESUME = 9;

	public static final int TAPJOY_EVENT_DEBUG_GIVE_POINTS = -1;

	/**
	 * Amount from the last successful consumeTapjoyPoints; not saved to disk.
	 */
	public int m_lastConsumed = 0;

	// Virtual Goods
	public static final int TAPJOY_EVENT_SHOW_IAP_INTERFACE = 10;
	public static final int TAPJOY_EVENT_GET_REMAINING_ITEM_COUNT = 11;
	public static final int TAPJOY_EVENT_CONSUME_VIRTUAL_GOOD = 12;
	public static final int TAPJOY_EVENT_ARE_ALL_ITEMS_CLAIMED = 13;

	// OTHER
	public static final int TAPJOY_EVENT_IS_TAPJOY_READY = 14;
	public static final int TAPJOY_EVENT_GET_LAST_POINT_TOTAL = 15;

	// FEATURED APP
	public static final int TAPJOY_EVENT_SHOW_FEATURED_APP = 16;
	public static final int TAPJOY_EVENT_IS_FEATURED_APP_READY = 17;
	/**
	 * Values 100 and 101 are the int queries handled by getFeaturedAppIntAttribute; 200 to 207 are
	 * the string queries of getFeaturedAppStringAttribute.
	 */
	public static final int TAPJOY_EVENT_GET_FEATURED_AMOUNT = 100;
	public static final int TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY = 101;
	public static final int TAPJOY_EVENT_GET_FEATURED_COST = 200;
	public static final int TAPJOY_EVENT_GET_FEATURED_STORE_ID = 201;
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_NAME = 202;
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION = 203;
	public static final int TAPJOY_EVENT_GET_FEATURED_ICON_URL = 204;
	public static final int TAPJOY_EVENT_GET_FEATURED_TARGET_URL = 205;
	public static final int TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL = 206;
	public static final int TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME = 207;

	/**
	 * Same file name in both the local and the secure save directory.
	 */
	public static final String TAPJOY_STATUS_FILENAME = "tapjoy.dat";

	public int m_tickCount = 0;
	public boolean m_gotDataFromServer = false;

	/**
	 * Delay in milliseconds before asking for points again after a failure.
	 */
	private static final int UPDATE_POINTS_RETRY_TIMER = 60000;
	private static final int RETRY_TIMER = 10000;
	/**
	 * Sentinel compared by tick to mean the timer is not running.
	 */
	private static final int DO_NOT_RETRY = 16435934;

	/**
	 * <p>Sets up the static instance and initializes.
	 *
	 */
	public GluTapjoy()
	{
		// Set first so callbacks and onDestroy can reach this object through the static field.
		GluTapjoy.instance = this;

		if (Settings.TAPJOY_ENABLED)
		{
			// The first call creates the Tapjoy connection with the game activity as context;
			// later calls fetch that connection.
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance);
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).setUserDefinedColor(0x00000000);
		}
	}

	/**
	 * <p>Called when the app is destroyed.
	 *
	 */
	public static void onDestroy()
	{
		// Does nothing when either instance is already gone, so a second call is harmless.
		if (GluTapjoy.instance != null && GameLet.instance != null)
		{
			if (Settings.TAPJOY_ENABLED)
			{
				TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).finalize();
			}
			GluTapjoy.instance.m_userData = null;
			GluTapjoy.instance = null;
		}
	}

	// -------------------------------------------- APP STUFF ---------------------------------------

	/**
	 * <p>One time load the user data from disk, and also get server data.
	 *
	 */
	public void initUserData()
	{
		// Load and server fetch happen only on the first call; later calls keep the data already
		// in memory.
		if (m_userData == null)
		{
			m_userData = new tTapjoyData();
			loadData();
			updateDataFromServer();
		}
	}

	/**
	 * <p>Request a new banner advertisement.
	 *
	 */
	public void requestNewBannerAd()
	{
        // Result arrives in getDisplayAdResponse or getDisplayAdResponseFailed on this object.
        TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getDisplayAd(GameLet.instance, this);
	}

	/**
	 * <p>Open the tapjoy display to allow the user to get points.
	 *
	 */
	public void displayInterface()
	{
		if (Settings.TAPJOY_ENABLED)
		{
			TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).showOffers(GameLet.instance);
		}
	}

	/**
	 * <p>Close the tappjoy display.
	 *
	 */
	public void closeInterface()
	{
		// Not used.
	}

	/**
	 * <p>Get the tappjoy points available to spend.
	 *
	 */
	public int getTapjoyPoints()
	{
		// Throws if initUserData has not run, since m_userData is null then.
		return m_userData.m_remainingPointsToAward;
	}

	/**
	 * <p>Consume the tappjoy points so they can't be used again.
	 *
	 */
	public boolean consumeTapjoyPoints(int points)
	{
		if (!Settings.TAPJOY_ENABLED)
		{
			return false;
		}

		// A request equal to the balance passes and leaves zero.
		if (points > m_userData.m_remainingPointsToAward)
		{
			// We cannot consume more than the available points.
			return false;
		}

		// The balance is saved straight after each spend so a restart cannot restore spent points.
		m_userData.m_remainingPointsToAward = m_userData.m_remainingPointsToAward - points;
		m_lastConsumed = points;
		saveData();

		return true;
	}

	/**
	 * <p>Per-frame update: delayed startup requests and retry timers.
	 *
	 */
	public void tick(int deltaMS)
	{
		if (!Settings.TAPJOY_ENABLED)
		{
			return;
		}

		m_tickCount++;

		// On the fifth tick only, the featured app, banner ad and user data are requested once.
		if (m_tickCount == 5)
		{
			internalShowFeaturedApp();
			requestNewBannerAd();
			GameLet.instance.handlerInitTapjoyUserData();
		}

		// Check to see if we need to re-request the featured ad.
		if (m_featuredAppRetryTimer != DO_NOT_RETRY)
		{
			// For example with RETRY_TIMER 10000 and 16 ms frames, the retry fires after about 625
			// ticks.
			m_featuredAppRetryTimer = m_featuredAppRetryTimer - deltaMS;
			if (m_featuredAppRetryTimer <= 0)
			{
				// Reset to idle before the request so a new failure callback can arm the timer
				// again.
				m_featuredAppRetryTimer = DO_NOT_RETRY;
				internalShowFeaturedApp();
			}
		}

		// Check to see if we need to re-request the display ad.
		if (m_bannerAdRetryTimer != DO_NOT_RETRY)
		{
			m_bannerAdRetryTimer = m_bannerAdRetryTimer - deltaMS;
			if (m_bannerAdRetryTimer <= 0)
			{
				m_bannerAdRetryTimer = DO_NOT_RETRY;
				requestNewBannerAd();
			}
		}

		// Check to see if we need to re-request data from the server.
		if (m_updatePointsRetryTimer != DO_NOT_RETRY)
		{
			m_updatePointsRetryTimer = m_updatePointsRetryTimer - deltaMS;
			if (m_updatePointsRetryTimer <= 0)
			{
				m_updatePointsRetryTimer = DO_NOT_RETRY;
				updateDataFromServer();
			}
		}
	}

	/**
	 * <p>Determines if we can display tappjoy.
	 *
	 */
	public boolean canDisplayInterface()
	{
		if (!Settings.TAPJOY_ENABLED)
		{
			return false;
		}

		// Needs a live game view to show the offers screen on top of.
		return GluView.instance != null;
	}

	/**
	 * <p>Determines if the tapjoy interface is open.
	 *
	 */
	public boolean isInterfaceOpen()
	{
		// Not used.
		return false;
	}

	/**
	 * <p>Get the last number of points that were consumed.
	 *
	 */
	public int getLastConsumed()
	{
		return m_lastConsumed;
	}

	/**
	 * <p>Called when we resume the app from the background.
	 *
	 */
	public void handleResume(boolean virtualGoodsEnabled)
	{
		if (Settings.TAPJOY_ENABLED)
		{
			updateDataFromServer();
		}
	}

	// -------------------------------------------- FILE IO STUFF -----------------------------------

	/**
	 * <p>Copy the old tapjoy file to a new more secure location.
	 *
	 */
	private void copyDataFileToNewLocation()
	{
		// Moves a save from the old public location into the secure directory before loading.
		File oldF = getOldDataFile();
		if (oldF.exists())
		{
			File trueF = getDataFile();
			File tmp = GluUtil.getTmpSecureFile();

			// Copies into the temporary secure file, which saveSecureFile then stores under the
			// new path, the same two-step write saveData uses.
			if (GluUtil.copyFile(oldF, tmp, 4))
			{
				GluUtil.saveSecureFile(trueF);
				Debug.log("Copied old Tapjoy file to new location.");
				oldF.delete();
			}
			else
			{
				Debug.log("Error: Could not copy old Tapjoy file for some reason.");
				// On a failed copy the old file is kept and used for later reads and writes.
				m_usingOldTapjoyFile = true;
			}
		}
	}

	/**
	 * <p>Get the old public file.
	 *
	 */
	private File getOldDataFile()
	{
		return new File(GluUtil.getLocalSaveDirectory() + TAPJOY_STATUS_FILENAME);
	}

	/**
	 * <p>Get the data file.
	 *
	 */
	private File getDataFile()
	{
		return m_usingOldTapjoyFile ? getOldDataFile() :
				new File(GluUtil.getSecureSaveDirectory() + TAPJOY_STATUS_FILENAME);
	}

	/**
	 * <p>Load the local user data.
	 *
	 */
	private void loadData()
	{
		// Must run before getDataFile so the path reflects a successful or failed copy.
		copyDataFileToNewLocation();

		boolean success = false;
		try
		{
			File tjFile = getDataFile();

			if (tjFile.exists())
			{
				Debug.log("Reading Tapjoy save file.");
				// The stream is opened through GluUtil's CRC32 helper and closed before
				// verifySecureFile checks the file.
				FileInputStream fis = GluUtil.getFISCrc32(tjFile);

				success = m_userData.read(fis);
				fis.close();

				// Verify the file's integrity after it has been read.
				if (GluUtil.verifySecureFile(tjFile) == false)
				{
					Debug.log("File " + tjFile.getAbsolutePath() + " integrity failed.");
					// A file that fails the check is removed and the in-memory data goes back to
					// defaults.
					tjFile.delete();
					m_userData.reset();
				}
			}
			else
			{
				Debug.log("Tapjoy data file not present.");
			}
		}
		catch (Exception ex)
		{
			Debug.log("GluTapjoy.loadData() failed.", ex);
		}

		// When nothing was read, as for a missing file or a device mismatch, current data is saved
		// so a valid file exists afterwards.
		if (success == false)
		{
			saveData();
		}
	}

	/**
	 * <p>Save the local user data.
	 *
	 */
	private void saveData()
	{
		try
		{
			Debug.log("Writing Tapjoy save file.");
			// Data goes to a temporary file first; saveSecureFile then stores it at the real path.
			File tmp = GluUtil.getTmpSecureFile();
			File dataFile = getDataFile();

			FileOutputStream fos = new FileOutputStream(tmp);
			try
			{
				m_userData.write(fos);
			}
			finally
			{
				// Closed in finally so the stream is released even if write throws.
				fos.close();
			}

			GluUtil.saveSecureFile(dataFile);
		}
		catch (Exception ex)
		{
			// Failures are only logged; the in-memory data stays as it was.
			Debug.log("GluTapjoy.saveData() failed.", ex);
		}
	}

	/**
	 * <p>Update the local data from the tapjoy server.
	 *
	 */
	private void updateDataFromServer()
	{
		Debug.log("Getting TJ data from server...");

		if (m_getTapPointsThread == null)
		{
			// getTapPoints runs off the calling thread; its result comes back through
			// getUpdatePoints or getUpdatePointsFailed.
			m_getTapPointsThread = new Thread()
			{
				public void run()
				{
					TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getTapPoints(GluTapjoy.instance);
					// Cleared once getTapPoints returns, letting the next call start a new thread.
					m_getTapPointsThread = null;
				}
			};

			m_getTapPointsThread.start();
		}
		else
		{
			Debug.log("Attempted to update TJ data from server while it's already being done...");
		}
	}

	/**
	 * <p>Update local data from the tapjoy VG server.
	 *
	 */
	private void updateVGDataFromServer()
	{
		// Not used.
	}

	/**
	 * <p>Update local data from the tapjoy VG server.
	 *
	 */
	private void populateUpdatedVGData()
	{
		// Not used.
	}

	// -------------------------------------------- VIRTUAL GOODS STUFF -----------------------------

	/**
	 * <p>Show the IAP interface.
	 *
	 */
	public void showIAPInterface()
	{
		// Not used.
		if (!Settings.TAPJOY_ENABLED)
		{
			return;
		}
	}

	/**
	 * <p>How many items remain for this commodity.
	 *
	 */
	public int getRemainingItemCount(String itemID)
	{
		return 0;
	}

	/**
	 * <p>Mark this virtual good as used.
	 *
	 */
	public boolean consumeVirtualGood(String itemID, int count)
	{
		return false;
	}

	/**
	 * <p>Are all the items claimed?
	 *
	 */
	public boolean areAllItemsClaimed()
	{
		return true;
	}

	/**
	 * <p>Is Tapjoy initialized?
	 *
	 */
	public boolean isInit()
	{
		if (!Settings.TAPJOY_ENABLED)
		{
			return false;
		}

		// True once initUserData has created the user data.
		return (m_userData != null);
	}

	// -------------------------------------------- OTHER STUFF -------------------------------------

	/**
	 * <p>Get the last point total.
	 *
	 */
	public int getLastPointTotal()
	{
		// The server's cumulative total, not the spendable balance.
		return m_userData.m_totalPointsHandled;
	}

	public void showFeaturedApp()
	{
	}

	/**
	 * <p>Is the featured app ready?
	 *
	 */
	public boolean isFeaturedAppReady() {
		return FeaturedAppAd.instance.m_view.isFeaturedAdValid();
	}

	/**
	 * <p>Get an int attribute from the featured app.
	 *
	 */
	public int getFeaturedAppIntAttribute(int event)
	{
		// Runs on every query, including an unknown event.
		FeaturedAppAd.instance.queueFeaturedAdRotation();

		switch (event)
		{
			case TAPJOY_EVENT_GET_FEATURED_AMOUNT:
				return FeaturedAppAd.instance.m_view.getAmount();
			case TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY:
				return FeaturedAppAd.instance.m_view.getAdIterations();
			default:
				Debug.log("Invalid featured app event: " + event);
				return 0;
		}

	}

	/**
	 * <p>Get a String attribute from the featured app.
	 *
	 */
	public String getFeaturedAppStringAttribute(int event)
	{
		FeaturedAppAd.instance.queueFeaturedAdRotation();

		switch (event)
		{
			case TAPJOY_EVENT_GET_FEATURED_COST:
				return FeaturedAppAd.instance.m_view.getCost();
			case TAPJOY_EVENT_GET_FEATURED_STORE_ID:
				return FeaturedAppAd.instance.m_view.getStoreId();
			case TAPJOY_EVENT_GET_FEATURED_APP_NAME:
				return FeaturedAppAd.instance.m_view.getAppName();
			case TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION:
				return FeaturedAppAd.instance.m_view.getAppDescription();
			case TAPJOY_EVENT_GET_FEATURED_ICON_URL:
				return FeaturedAppAd.instance.m_view.getIcon();
			case TAPJOY_EVENT_GET_FEATURED_TARGET_URL:
				return FeaturedAppAd.instance.m_view.getTargetURL();
			case TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL:
				return FeaturedAppAd.instance.m_view.getFullScreenAdURL();
			case TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME:
				return FeaturedAppAd.instance.m_view.getCurrencyName();
			default:
				Debug.log("Invalid featured app event: " + event);
				return null;
		}
	}

	/**
	 * <p>Shows a new featured app ad.
	 *
	 */
	public void internalShowFeaturedApp()
	{
		// The in-progress flag keeps a second request from starting before a callback answers.
		if (Settings.TAPJOY_ENABLED)
		{
			if (!m_featuredAdGetInProgress)
			{
				m_featuredAdGetInProgress = true;
				TapjoyConnect.getTapjoyConnectInstance(GameLet.instance).getFeaturedApp(GameLet.instance, this);
			}
		}
	}

	/**
	 * <p>Debug hook for giving points; does nothing.
	 *
	 */
	public void debugGivePoints(int amount)
	{
	} // end debugGivePoints()

	// -------------------------------------------- CALLBACKS & LISTENERS ---------------------------

	@Override
	public void onDownLoad(VGStoreItem downloadItem)
	{
		// Not used.
	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		if (GameLet.instance != null) {
			Debug.log("getUpdatePointsFailed " + error);
			// tick counts this down and then calls updateDataFromServer again.
			m_updatePointsRetryTimer = UPDATE_POINTS_RETRY_TIMER;
		}
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		// Callbacks arriving after GameLet.instance or the user data is gone are ignored.
		if (GameLet.instance != null && m_userData != null) {
			Debug.log("getUpdatePoints got currency=" + currencyName + " points=" + pointTotal);

			// Only the growth of the server total is added; for example with 100 handled and a
			// reported total of 150, the balance rises by 50 and 150 becomes the handled total.
			m_userData.m_remainingPointsToAward += pointTotal - m_userData.m_totalPointsHandled;
			m_userData.m_totalPointsHandled = pointTotal;

			saveData();

			if (FeaturedAppAd.instance != null) {
				FeaturedAppAd.instance.m_view.setCurrencyName(currencyName);
			}
		}
	}

	/**
	 * Counts featured-app failures across this object's life; success does not reset it.
	 */
	private int retryCount = 0;
	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject)
	{
		m_featuredAdGetInProgress = false;
		Debug.log("Get featured app success.");
		Debug.log("cost=" + featuredAppObject.cost);
		Debug.log("storeID=" + featuredAppObject.storeID);
		Debug.log("name=" + featuredAppObject.name);
		Debug.log("description=" + featuredAppObject.description);
		Debug.log("amount=" + featuredAppObject.amount);
		Debug.log("iconURL=" + featuredAppObject.iconURL);
		Debug.log("redirectURL=" + featuredAppObject.redirectURL);
		Debug.log("maxTimesToDisplayThisApp=" + featuredAppObject.maxTimesToDisplayThisApp);
		Debug.log("fullScreenAdURL=" + featuredAppObject.fullScreenAdURL);

		if ( FeaturedAppAd.instance != null) {
			FeaturedAppAd.instance.m_view.setCost(featuredAppObject.cost);
			FeaturedAppAd.instance.m_view.setStoreId(featuredAppObject.storeID);
			FeaturedAppAd.instance.m_view.setAppName(featuredAppObject.name);
			FeaturedAppAd.instance.m_view.setAppDescription(featuredAppObject.description);
			FeaturedAppAd.instance.m_view.setAmount(featuredAppObject.amount);
			FeaturedAppAd.instance.m_view.setIcon(featuredAppObject.iconURL);
			FeaturedAppAd.instance.m_view.setTargetURL(featuredAppObject.redirectURL);
			// A display limit of 0 from the server is replaced by 5.
			FeaturedAppAd.instance.m_view.setAdIterations(featuredAppObject.maxTimesToDisplayThisApp == 0 ?
				5 : featuredAppObject.maxTimesToDisplayThisApp);
			FeaturedAppAd.instance.m_view.setFullScreenAdURL(featuredAppObject.fullScreenAdURL);
		}
	}

	@Override
	public void getFeaturedAppResponseFailed(String error)
	{
		m_featuredAdGetInProgress = false;
		Debug.log("getFeaturedAppResponseFailed(" + error + ")");
		retryCount++;
		// The tenth failure does not arm the retry timer, so the timer asks no more after it.
		if (retryCount != 10)
		{
			m_featuredAppRetryTimer = RETRY_TIMER;
		}
	}

	/**
	 * Fills every featured-app field of the view with fixed literal values, with no server
	 * request.
	 */
	public void setupFakeFeaturedApp()
	{
		FeaturedAppAd.instance.m_view.setCost("0.00");
		FeaturedAppAd.instance.m_view.setStoreId("S25C1FAKE6NV");
		FeaturedAppAd.instance.m_view.setAppName("pwnz0r lolcat");
		FeaturedAppAd.instance.m_view.setAppDescription("Watch lolcats in harrowing situations, for free!");
		FeaturedAppAd.instance.m_view.setAmount(55);
		FeaturedAppAd.instance.m_view.setIcon("http://www.sample-site.example/lolcat.png");
		FeaturedAppAd.instance.m_view.setTargetURL("http://www.slashdot.org");
		FeaturedAppAd.instance.m_view.setAdIterations(2);
		FeaturedAppAd.instance.m_view.setFullScreenAdURL("http://news.google.com");
	}

	@Override
	public void getDisplayAdResponse(View adView)
	{
		Debug.log("getDisplayAdResponse()");
		// The image and click URL are read from TapjoyDisplayAd's static fields; the adView
		// argument goes unused.
		FeaturedAppAd.instance.m_view.setBannerAd(TapjoyDisplayAd.bitmapImage, TapjoyDisplayAd.adClickURL);
	}

	@Override
	public void getDisplayAdResponseFailed(String error)
	{
		Debug.log("getDisplayAdResponseFailed(" + error + ")");
		// tick requests a new banner once this runs out.
		m_bannerAdRetryTimer = RETRY_TIMER;
	}
}
