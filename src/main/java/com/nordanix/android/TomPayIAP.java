package com.nordanix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nordanix.android.ckcn.R;
import com.norvavel.gpointpayment.PaySuccessCallback;
import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.TomPaymentStartup;
import com.norvavel.gpointpayment.components.TomPayChoiceUI;

import java.util.Hashtable;

public class TomPayIAP implements IAP.IAPObject
{

	public static int productPrice = 0;
	private static TomPaymentInfo mTomPayInfo;

	private static final int FAILURE_NETWORK_REFUSED_PURCHASE = 2;
	private static final int FAILURE_NETWORK_TIMEOUT = 3;
	private static final int FAILURE_NO_CONNECTION = 4;
	private static final int FAILURE_CLIENT_CONDITION_NOT_SATISFIED = 5;
	private static final int FAILURE_NOT_AVAILALE_IN_REGION = 6;
	private static final int SUCCESS = 1;
	private static final int USER_CANCELLED = 7;
	
	private static int m_asynchTimer = 0;
	private static int m_asynchCount = 0;
	
	private Hashtable<String, String> m_fakePrices = new Hashtable<String, String>();
	private Hashtable<String, String> m_fakeNames = new Hashtable<String, String>();
	private Hashtable<String, String> m_fakeDescriptions = new Hashtable<String, String>();
	private Hashtable<String, Boolean> m_fakeValidities = new Hashtable<String, Boolean>();
	private boolean m_invalidProductDoneAlready = false;
	
	private int NETWORK_COMMUNICATION_TIMER = 5000;
	/** 16435934 marks that no purchase timeout is running. */
	private int m_purchaseTimeoutTimer = 16435934;
	private int m_networkCommunicationTimer = 0;
	/** 0 none, 1 give item, 2 failed, 3 cancelled, 4 not available in region. */
	public static int m_purchasingState = 0;
	public static long m_lastTick = 0;
	/** Used to allow us to "pretend" to go purchase. */
	private Thread m_pretendToBuyAProductThread = null;
	private Thread m_imaginaryQueryProductThread = null;
	public static String TEST_ASYNCHRONOUS_IAP_ITEM = null;
	public static String TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
	public static boolean SIMULATE_RESTORE = false;
	
	public static final int CURRENT_TEST = SUCCESS;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			final String productId = data.getString("productId");

			productPrice = getPrice(productId);
			String info = GluUtil.getString(R.string.IDS_IAP_NOTIFY_TOMPAY_QUERY);

			AlertDialog.Builder builder = new AlertDialog.Builder(GameLet.instance);
			builder.setMessage(info)
					.setPositiveButton(R.string.IDS_IAP_NOTIFY_TOMPAY_CONFIRM, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							PaySuccessCallback paCallback = new PaySuccessCallback() {

								@Override
								public void payCommitCallback(String strId, String strPrice) {
									m_purchasingState = 1;
									stopLooping = true;
								}

								@Override
								public void psCallback(String detail, String recordId) {
									Log.i("Tom", "Cancel");
									m_purchasingState = 1;
									stopLooping = true;

								}

								@Override
								public void ConnectionFailedCallBack(String step) {

								}

								@Override
								public void payExitCallback(Object arg) {

									Log.i("Tom", "Success");
									m_purchasingState = 3;
									stopLooping = true;
								}

							};

							int nTomPriceIndex = getTompayProductIdIndex(productId);

							if (nTomPriceIndex >= 0) {

								mTomPayInfo = new TomPaymentInfo(GameLet.instance, nTomPriceIndex);
								TomPayChoiceUI.getInstance(GameLet.instance).onCreate(mTomPayInfo, paCallback);

							}
						}
					}).setNegativeButton(R.string.IDS_IAP_NOTIFY_TOMPAY_CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							m_purchasingState = 3;
							dialog.cancel();

						}
					});

			builder.setCancelable(false);
			builder.create();

			builder.show();

		}

	};

	/** Returns a readable name for a test id. */
	public static String testIdToString(int testId)
	{
		String s;
		switch(testId)
		{
			case SUCCESS:
				s = "SUCCESS";
				break;
			case FAILURE_NETWORK_REFUSED_PURCHASE:
				s = "FAILURE_NETWORK_REFUSED_PURCHASE";
				break;
			case FAILURE_NETWORK_TIMEOUT:
				s = "FAILURE_NETWORK_TIMEOUT";
				break;
			case FAILURE_NO_CONNECTION:
				s = "FAILURE_NO_CONNECTION";
				break;
			case FAILURE_CLIENT_CONDITION_NOT_SATISFIED:
				s = "FAILURE_CLIENT_CONDITION_NOT_SATISFIED";
				break;
			case FAILURE_NOT_AVAILALE_IN_REGION:
				s = "FAILURE_NOT_AVAILALE_IN_REGION";
				break;
			case USER_CANCELLED:
				s = "USER_CANCELLED";
				break;
			default:
				s = "UNKNOWN (" + testId + ")";
				break;
		}
		return s;
	}

	public TomPayIAP() {
		TomPaymentStartup.startUpNotify(GameLet.instance);
	}

	private void setupFakeCommunication()
	{
		NETWORK_COMMUNICATION_TIMER = GluUtil.getRandomInt(3000, 7000);
		m_networkCommunicationTimer = 0;
	}

	/** Gets the fake price for a particular item. Assures consistency across
	 *  calls.
	 *  @param productId The product id of the item whose price we are requesting.
	 *  @return The fake price for the item. */
	private String getFakePrice(String productId)
	{
		/** There is a possibility of an infinite loop here.
		 *  It only occurs if putting a new element into the hash does not make
		 *  the hash return a non-null value. This is an impossible condition.
		 *  If it is possible, there is some thread trouble.*/
		String ret;
		while(true)
		{
			ret = m_fakePrices.get(productId);
			if( ret == null )
			{
				m_fakePrices.put(productId, GluUtil.getRandomInt(0, 99) + ".99");
			}
			else
			{
				/** We found a good value. Return it. */
				break;
			}
		}

		return ret;
	}

	/** Gets the fake name for a particular item. Assures consistency across
	 *  calls.
	 *  @param productId The product id of the item whose name we are requesting.
	 *  @return The fake name for the item. */
	private String getFakeName(String productId)
	{
		/** There is a possibility of an infinite loop here.
		 *  It only occurs if putting a new element into the hash does not make
		 *  the hash return a non-null value. This is an impossible condition.
		 *  If it is possible, there is some thread trouble.*/
		String ret;
		while(true)
		{
			ret = m_fakeNames.get(productId);
			if( ret == null )
			{
				m_fakeNames.put(productId, "Shiny " + GluUtil.stripPackagePrefix(productId));
			}
			else
			{
				/** We found a good value. Return it. */
				break;
			}
		}

		return ret;
	}

	/** Gets the fake description for a particular item. Assures consistency
	 *  across calls.
	 *  @param productId The product id of the item whose description we are
	 *         requesting.
	 *  @return The fake description for the item. */
	private String getFakeDescription(String productId)
	{
		/** There is a possibility of an infinite loop here.
		 *  It only occurs if putting a new element into the hash does not make
		 *  the hash return a non-null value. This is an impossible condition.
		 *  If it is possible, there is some thread trouble.*/
		String ret;
		while(true)
		{
			ret = m_fakeDescriptions.get(productId);
			if( ret == null )
			{
				m_fakeDescriptions.put(productId, "It's a shiny " + GluUtil.stripPackagePrefix(productId) + ". It's really nice...and shiny...BUY IT!!");
			}
			else
			{
				/** We found a good value. Return it. */
				break;
			}
		}

		return ret;
	}

	/** Gets the fake validity for a particular item. Assures consistency
	 *  across calls.
	 *  @param productId The product id of the item whose validity we are
	 *         requesting.
	 *  @return The fake validity for the item. */
	private boolean getFakeValidity(String productId)
	{
		/** There is a possibility of an infinite loop here.
		 *  It only occurs if putting a new element into the hash does not make
		 *  the hash return a non-null value. This is an impossible condition.
		 *  If it is possible, there is some thread trouble.*/
		Boolean ret;
		while(true)
		{
			ret = m_fakeValidities.get(productId);
			if( ret == null )
			{
				/** Make sure at least one item is invalid for tests that need to
				 *  test flow. */
				m_fakeValidities.put(productId, new Boolean(GluUtil.getRandomBoolean() && ! m_invalidProductDoneAlready));
			}
			else
			{
				/** We found a good value. Return it. */
				if( ! ret.booleanValue() )
				{
					m_invalidProductDoneAlready = true;
				}
				break;
			}
		}

		return ret.booleanValue();
	}

	/** Returns true if IAP is available on this platform. */
	@Override
	public boolean isIAPSupported()
	{
		return true;
	}

	/** The user attempts to buy a product. This will, after appropriate
	 *  cooldown time, either give the user the product, fail the purchase
	 *  attempt, or time-out on the purchase attempt.
	 *  @param productId The Real product ID as Google knows it.
	 *  @precondition isItemAvailable(productId) */
	@Override
	public void buyProduct(final String productId)
	{
		assertIsInit();

		/** See if we have anything to give pending from last session. */
		boolean didAsynchGive = giveAsynchronousItems(true);
		if( ! didAsynchGive )
		{
			m_savedProductId = getRealProductId(productId);
			m_purchaseTimeoutTimer = 1000*60;
			m_purchasingState = 0;
			setupFakeCommunication();

			synchronized( PURCHASE_COMPLETION_LOCK )
			{
				m_networkCommunicationTimer = 0;
			}

			m_pretendToBuyAProductThread = new Thread()
			{
				@Override
				public void run()
				{
					log("Simulated purchase(" + productId + "): Testing success.");

					stopLooping = false;
					while(! stopLooping)
					{
						synchronized (PURCHASE_COMPLETION_LOCK)
						{
							switch(CURRENT_TEST)
							{
								case SUCCESS:
								{	
									Message msg = handler.obtainMessage();

									Bundle bundle = new Bundle();
									bundle.putString("productId", productId);
									msg.setData(bundle);

									handler.sendMessage(msg);

									stopLooping = true;

								}
								break;

								case FAILURE_NETWORK_REFUSED_PURCHASE:
								{
									if( m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER )
									{
										m_purchasingState = FAILURE_NETWORK_REFUSED_PURCHASE;
										stopLooping = true;
									}
								}
								break;

								case FAILURE_NETWORK_TIMEOUT:
								{
									if( m_pretendToBuyAProductThread == null )
									{
										return;
									}

								}
								break;

								case FAILURE_NO_CONNECTION:
									m_purchasingState = 2;
									stopLooping = true;
									break;

								case USER_CANCELLED:
									m_purchasingState = 3;
									stopLooping = true;
									break;

								default:
									break;
							}
						}

						GluUtil.sleep(250);
					}

					m_pretendToBuyAProductThread = null;
				}
			};

			m_pretendToBuyAProductThread.start();
		}
	}

	/** Does nothing. */
	@Override
	public void restoreUnclaimedItems()
	{
	}

	/** Gives the asynchronous items set by the test bed.
	 *  @return If there was something to give (and it gave successfully). */
	public boolean giveAsynchronousItems(boolean request)
	{
		boolean retVal = false;
		if( TEST_ASYNCHRONOUS_IAP_ITEM != null )
		{
			boolean success = asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM, request);
			if( success )
			{
				retVal = true;
				log("Asynchronous give item successful: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				TEST_ASYNCHRONOUS_IAP_ITEM = null;

				/* Support a second item. */
				if( TEST_ASYNCHRONOUS_IAP_ITEM_SECOND != null )
				{
					success = asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM_SECOND, request);
					if( success )
					{
						retVal = true;
						log("Asynchronous give item (second in a row) successful: " + TEST_ASYNCHRONOUS_IAP_ITEM_SECOND);
					}
					else if( request )
					{
						throw new RuntimeException("Second item failed. Force is set to true. Real IAP will throw a RuntimeException here as well.");
					}

					TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
				}

				GluJNI.iapCallbackEvent(9, 0, null);
			}
			else
			{
				log("Asynchronous give item failed: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				if( request )
				{
					throw new RuntimeException("Force is set to true. Real IAP will throw a RuntimeException here as well.");
				}
			}
		}

		return retVal;
	}

	/** Removes an item from the app, taking Real productId.
	 *  @precondition init(). */
	private boolean asynchronousRemoveUserItem(String productId)
	{
		return GluJNI.iapCallbackEventS(6, 0, IAP.m_realToNativeProductIdHash.get(productId)) != 0;
	}

	/** Gives an item to the user, taking real productId.
	 *  @precondition init(). */
	private boolean asynchronousGiveUserItem(String productId, boolean request)
	{
		int loadingIAP = (request)? 1 : 0;
		return GluJNI.iapCallbackEventS(5, loadingIAP, IAP.m_realToNativeProductIdHash.get(productId)) != 0;
	}

	/** Calls for the init handler event that tells user to load into their
	 *  accounts what they just bought. */
	private void giveUserCurrentItem()
	{
		GluJNI.iapCallbackEventS(2, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = 16435934;
		m_purchasingState = 0;
	}
	
	public static void huyuntest_giveUserCurrentItem()
	{
		GluJNI.iapCallbackEventS(2, 0, IAP.m_realToNativeProductIdHash.get("com.nordanix.bounty.HARD_SILVER_CARD"));
	}

	/** Calls for the init handler event that tells user the purchase was
	 *  cancelled. */
	private void cancelCurrentItem()
	{
		GluJNI.iapCallbackEventS(1, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_purchaseTimeoutTimer = 16435934;
		m_purchasingState = 0;
	}

	/** Calls for the init handler event that tells user the item could not be
	 *  purchased. */
	private void currentItemFailed()
	{
		GluJNI.iapCallbackEventS(4, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = 16435934;
		m_purchasingState = 0;
	}

	/** Calls for the init handler event that tells user the purchase timed
	 *  out. */
	private void currentItemTimeout()
	{
		GluJNI.iapCallbackEventS(8, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = 16435934;
		m_purchasingState = 0;
	}


	/** Calls for the init handler event that tells user the item is not
	 *  available in this region. */
	private void currentItemNotInRegion()
	{
		GluJNI.iapCallbackEventS(7, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = 16435934;
		m_purchasingState = 0;
	}

	/** Returns the given product id unchanged.
	 *  @return Said value. */
	@Override
	public String getRealProductId(String theProductId)
	{
		return theProductId;
	}

	/** The method called on application's start so the app can do everything
	 *  it needs to do. */
	@Override
	public void onAppStart()
	{
		/* Does nothing on Android. */
	}

	/** The method called on application's stop so the app can do everything
	 *  it needs to do and potentially save state. */
	@Override
	public void onAppStop()
	{
		/* Does nothing on Android. */
	}

	/** Marks this IAP as initialized. */
	@Override
	public void init()
	{
		log("init (test IAP)");

		m_isInit = true;
	}

	/** Advances the purchase state and timers.
	 *  @param mills The number of milliseconds passed since last call. */
	@Override
	public void tick(int mills)
	{
		synchronized( PURCHASE_COMPLETION_LOCK )
		{
			m_networkCommunicationTimer += mills;
			if( m_purchasingState == 1 )
			{
				giveUserCurrentItem();
			}
			else if( m_purchasingState == FAILURE_NETWORK_REFUSED_PURCHASE )
			{
				currentItemFailed();
			}
			else if( m_purchasingState == 3 )
			{
				cancelCurrentItem();
			}
			else if( m_purchasingState == 4 )
			{
				currentItemNotInRegion();
			}
			else if( m_purchaseTimeoutTimer != 16435934 )
			{
				m_purchaseTimeoutTimer -= mills;
				if( m_purchaseTimeoutTimer <= 0 )
				{
					/** Drop the thread references. */
					if( m_pretendToBuyAProductThread != null )
					{
						m_pretendToBuyAProductThread = null;
					}
					else if( m_imaginaryQueryProductThread != null )
					{
						m_imaginaryQueryProductThread = null;
					}

					m_purchaseTimeoutTimer = 16435934;
					currentItemTimeout();
				}
			}
		}

		/** Try giving pending asynchronous items once a minute. */
		if( m_asynchTimer / (1000*60) == m_asynchCount )
		{
			m_asynchCount++;
			giveAsynchronousItems(false);
		}

		m_asynchTimer += mills;
	}

	/** Simulates a query for whether a product has already been bought. If
	 *  SIMULATE_RESTORE is set the item is given, otherwise it is bought. */
	@Override
	public void querySingleProduct(final String productId)
	{
		assertIsInit();

		m_savedProductId = getRealProductId(productId);
		m_purchaseTimeoutTimer = 1000*60;
		m_purchasingState = 0;
		setupFakeCommunication();

		m_imaginaryQueryProductThread = new Thread()
		{
			@Override
			public void run()
			{
				GluUtil.getRandomBoolean();
				if( SIMULATE_RESTORE )
				{
					log("Imaginary product query for " + productId + " ALREADY OWNED");
				}
				else
				{
					log("Imaginary product query for " + productId + " NOT YET PURCHASED");
				}

				while( m_networkCommunicationTimer <= NETWORK_COMMUNICATION_TIMER )
				{
					GluUtil.sleep(250);
				}

				synchronized( PURCHASE_COMPLETION_LOCK )
				{
					if( SIMULATE_RESTORE )
					{
						m_purchasingState = 1;
					}
					else
					{
						/** Cheat. If not already here, buy. */
						buyProduct(productId);
					}

					m_imaginaryQueryProductThread = null;
				}

			}
		};

		m_imaginaryQueryProductThread.start();
	}

	/** Checks whether or not a product is valid.
	 *  @param theProductId The product id to be looked up.
	 *  @return A fake validity that stays the same across calls. */
	@Override
	public boolean isProductValid(String theProductId)
	{
		theProductId = getRealProductId(theProductId);
		return getFakeValidity(theProductId);
	}

	/** Gets a string representation of a particular attribute of a product.
	 *  @param attributeId 101 product id, 102 title, 103 description or
	 *         104 price.
	 *  @param theProductId A product ID to get the attribute for.
	 *  @return Said value. If there is no value or the attribute id is not
	 *          supported, ^ is returned. */
	@Override
	public String getAttribute(int attributeId, String theProductId)
	{
		theProductId = getRealProductId(theProductId);

		String val = null;
		if( attributeId == IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID )
		{
			val = theProductId;
		}
		else if( attributeId == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME )
		{
			val = getFakeName(theProductId);
		}
		else if( attributeId == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION )
		{
			val = getFakeDescription(theProductId);
		}
		else if( attributeId == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE )
		{
			val = getFakePrice(theProductId);
		}

		if( val == null )
		{
			val = "^";
		}

		return val;
	}

	/** Does nothing. */
	@Override
	public void onIAPDestroy()
	{
	}
	
	@Override
	public final void onInventoryReceived(Hashtable<String, IAP.Inventory> inventory)
	{
		/* Does nothing. */
	}

	@Override
	public final void onInventoryFailure()
	{
		/* Does nothing. */
	}
	
	/** Gets the type of a particular product id.
	 *  @param theProductId Product id
	 *  @return Always 1. */
	@Override
	public int getProductType(String theProductId)
	{
		theProductId = getRealProductId(theProductId);
		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
	}

	/** Gets the connection state of this interface.
	 *  @return Said value. */
	@Override
	public boolean isIAPConnected()
	{
		return false;
	}

	/** Returns the ID of this object.
	 *  @return Said value. */
	@Override
	public final int getIAPId()
	{
		return 0;
	}

	/** Returns true if billing support is available and false if not. This is
	 *  the same as isIAPSupported in IAP.
	 *  @return Said value. */
	@Override
	public final boolean isGoogleServiceConnected()
	{
		return true;
	}

	/** Refer to IAP javadocs. */
	@Override
	public final boolean hasInventoryLoaded()
	{
		return true;
	}

	/** Refer to IAP javadocs. */
	@Override
	public final boolean isItemAvailable(String productId)
	{
		return true;
	}

	/** This does not control anything.
	 * @param xy the enum value
	 */
	@Override
	public void setButtonCenterXY(int xy)
	{
	}
	
	/** Does nothing. */
	@Override
	public void setButtonVisible(int visible)
	{
	}

	/** Returns true if we should disregard platform and send back 
	 * EVENT_I_WANT_TO_LOAD_IT_MYSELF on buy request events to trigger an
	 * asynchronous give request.
	 * @return Said value. */
	@Override
	public boolean forceAsynchronousPurchaseAward()
	{
		return false;
	}

	private void assertIsInit()
	{
		if( ! m_isInit )
		{
			throw new RuntimeException("Attempted to perform a buy related function without initting IAP.\nYou need to call glujni_iapEvent(ANDROID_IAP_EVENT_INIT, 0, 0, 0) before doing this.");
		}
		log("Init assertion successful.");
	}

	/** Writes text to the log. It makes it really pretty. */
	private void log(String message)
	{
		Debug.log(TAG, IAP_TEST_DECORATION);
		Debug.log(TAG, message);
		Debug.log(TAG, IAP_TEST_DECORATION);
	}

	/** Holds whether or not init successfully called.
	 *  @see init */
	private boolean m_isInit = false;
	private final String TAG = "IAPTest";
	private final String IAP_TEST_DECORATION = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~IAP Test Bed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";

	// TomPay:
	public static boolean stopLooping = false;
	private final Object PURCHASE_COMPLETION_LOCK = new Object();
	private String m_savedProductId = null;
	
	private int getPrice(String IAPITEM) {
		if (null == IAPITEM) {
			return 0;
		}

		if ("com.nordanix.bounty.SOFT_CASH_01".equals(IAPITEM)) {
			return 12;
		} else if ("com.nordanix.bounty.SOFT_CASH_02".equals(IAPITEM)) {
			return 30;
		} else if ("com.nordanix.bounty.SOFT_CASH_03".equals(IAPITEM)) {
			return 68;
		} else if ("com.nordanix.bounty.SOFT_CASH_04".equals(IAPITEM)) {
			return 128;
		} else if ("com.nordanix.bounty.SOFT_CASH_05".equals(IAPITEM)) {
			return 328;
		} else if ("com.nordanix.bounty.HARD_SILVER_CARD".equals(IAPITEM)) {
			return 12;
		} else if ("com.nordanix.bounty.HARD_STANDARD_CARD".equals(IAPITEM)) {
			return 30;
		} else if ("com.nordanix.bounty.HARD_CLASSIC_CARD2".equals(IAPITEM)) {
			return 68;
		} else if ("com.nordanix.bounty.HARD_PREMIUM_CARD".equals(IAPITEM)) {
			return 128;
		} else if ("com.nordanix.bounty.HARD_GOLD_CARD".equals(IAPITEM)) {
			return 328;
		} else if ("com.nordanix.bounty.HARD_PLATINUM_CARD".equals(IAPITEM)) {
			return 648;
		}
		return 0;
	}

	public static void command_G_Man_Offser() {
		Intent intentGoffer = new Intent(GameLet.instance, TomPayGoffer.class);

		intentGoffer.putExtra("GofferFrom", "03");
		intentGoffer.putExtra("GofferData", mTomPayInfo);

		GameLet.instance.startActivity(intentGoffer);

	}

	public static void command_G_Man_NoticeCountQuery() {
		long nCur = System.currentTimeMillis();

		if ((nCur - m_lastTick) < 1000 * 60 * 5) {
			return;
		}

		m_lastTick = nCur;

		int nNum = 0;
		try {
			String info = TomPaymentStartup.GetGofferManInfo(GameLet.instance);
			char chPos;
			boolean bFirstToken = true;
			String[] strList = { "", "" };
			for (int i = 0; i < info.length(); i++) {
				chPos = info.charAt(i);
				if (',' == chPos) {
					bFirstToken = false;
					continue;
				}

				if (bFirstToken) {
					strList[0] += chPos;
				} else {
					strList[1] += chPos;
				}
			}

			if (strList[1].equals("1")) {
				nNum = 0;
			} else {
				nNum = -1;
			}

			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_GMAN_NOTICE, nNum, null);

		} catch (Exception e) {
			return;
		}

	}
	
	private String getTompayProductId(String productId) {
		if (null == productId) {
			return null;
		}

		if ("com.nordanix.bounty.SOFT_CASH_01".equals(productId)) {
			return "329";
		} else if ("com.nordanix.bounty.SOFT_CASH_02".equals(productId)) {
			return "330";
		} else if ("com.nordanix.bounty.SOFT_CASH_03".equals(productId)) {
			return "331";
		} else if ("com.nordanix.bounty.SOFT_CASH_04".equals(productId)) {
			return "332";
		} else if ("com.nordanix.bounty.SOFT_CASH_05".equals(productId)) {
			return "333";
		} else if ("com.nordanix.bounty.HARD_SILVER_CARD".equals(productId)) {
			return "322";
		} else if ("com.nordanix.bounty.HARD_STANDARD_CARD".equals(productId)) {
			return "324";
		} else if ("com.nordanix.bounty.HARD_CLASSIC_CARD2".equals(productId)) {
			return "325";
		} else if ("com.nordanix.bounty.HARD_PREMIUM_CARD".equals(productId)) {
			return "326";
		} else if ("com.nordanix.bounty.HARD_GOLD_CARD".equals(productId)) {
			return "327";
		} else if ("com.nordanix.bounty.HARD_PLATINUM_CARD".equals(productId)) {
			return "328";
		}
		return null;
	}

	private int getTompayProductIdIndex(String strProductId) {
		if (null == strProductId) 
			return -1;

		String strPayId = getTompayProductId(strProductId);
		String[] strMapPayIndex = { "324", "331", "333", "322", "325", "326", "329", "330", "327", "332",	"328" };

		for (int i = 0; i < strMapPayIndex.length; i++) {
			if (strMapPayIndex[i].equals(strPayId)) {
				return i;
			}
		}
		return -1;
	}

	private String getTompayPrice(String productId) {
		if (null == productId) {
			return null;
		}
		
		if ("com.nordanix.bounty.SOFT_CASH_01".equals(productId)) {
			return "400";
		} else if ("com.nordanix.bounty.SOFT_CASH_02".equals(productId)) {
			return "800";
		} else if ("com.nordanix.bounty.SOFT_CASH_03".equals(productId)) {
			return "3000";
		} else if ("com.nordanix.bounty.SOFT_CASH_04".equals(productId)) {
			return "5000";
		} else if ("com.nordanix.bounty.SOFT_CASH_05".equals(productId)) {
			return "10000";
		} else if ("com.nordanix.bounty.HARD_SILVER_CARD".equals(productId)) {
			return "400";
		} else if ("com.nordanix.bounty.HARD_STANDARD_CARD".equals(productId)) {
			return "800";
		} else if ("com.nordanix.bounty.HARD_CLASSIC_CARD2".equals(productId)) {
			return "3000";
		} else if ("com.nordanix.bounty.HARD_PREMIUM_CARD".equals(productId)) {
			return "5000";
		} else if ("com.nordanix.bounty.HARD_GOLD_CARD".equals(productId)) {
			return "10000";
		} else if ("com.nordanix.bounty.HARD_PLATINUM_CARD".equals(productId)) {
			return "20000";
		}
		return null;
	}

	/**
	 * Gets the currency symbol for the default currency.
	 * 
	 * @return A string containing the currency symbol of the iap's default
	 *         currency.
	 */
	@Override
	public String getCurrencySymbol() {
		return IAP.getCurrencySymbol("en", "US");
	}

}
