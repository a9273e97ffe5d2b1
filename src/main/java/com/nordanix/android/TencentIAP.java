/*
 * Sells products through WebNetInterface SMS billing points and reports each outcome to native
 * code through GluJNI callbacks. It also runs a timed demo that asks for an SMS unlock when its
 * countdown ends. A purchase starts in buyProduct, or in querySingleProduct after a simulated
 * wait. Its worker thread runs the pre-billing check and posts to the instance handler for a
 * confirmation dialog, and the billing library answers through SendSMSCB. Threads, dialogs and
 * SendSMSCB only set the static m_purchasingState; tick, fed elapsed milliseconds, reads it under
 * PURCHASE_COMPLETION_LOCK and turns it into one native callback or a timeout. init must run
 * before any buy or query, and the demo countdown in leftTime is persisted in the "data" shared
 * preferences.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordanix.android.ckcn.R;
import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TencentIAP implements IAP.IAPObject, WebNetEvent
{
	// which test we're running
	public static final int CURRENT_TEST = 1;
	
	// all possible test conditions, set CURRENT_TEST to 1 of them
	private static final int SUCCESS = 1;
	private static final int FAILURE_NETWORK_REFUSED_PURCHASE = 2;
	private static final int FAILURE_NETWORK_TIMEOUT = 3;
	private static final int FAILURE_NO_CONNECTION = 4;
	private static final int FAILURE_CLIENT_CONDITION_NOT_SATISFIED = 5;
	private static final int FAILURE_NOT_AVAILALE_IN_REGION = 6;
	private static final int USER_CANCELLED = 7;
    /**
     * While true, the timer task skips its decrement, so the demo countdown pauses without being
     * cancelled.
     */
    public static boolean IS_ON_MAP = false;

	// if true, then restore products
	public static boolean SIMULATE_RESTORE = false;

	/**
	 * Maps a test id to its constant name for logging; an id outside 1..7, for example 9, gives
	 * "UNKNOWN (9)".
	 */
	public static String testIdToString(int testId)
	{
		String ret = null;

		switch (testId)
		{
		case SUCCESS:							ret = "SUCCESS"; break;
		case FAILURE_NETWORK_REFUSED_PURCHASE:	ret = "FAILURE_NETWORK_REFUSED_PURCHASE"; break;
		case FAILURE_NETWORK_TIMEOUT:			ret = "FAILURE_NETWORK_TIMEOUT"; break;
		case FAILURE_NO_CONNECTION:				ret = "FAILURE_NO_CONNECTION"; break;
		case FAILURE_CLIENT_CONDITION_NOT_SATISFIED: ret = "FAILURE_CLIENT_CONDITION_NOT_SATISFIED"; break;
		case FAILURE_NOT_AVAILALE_IN_REGION:	ret = "FAILURE_NOT_AVAILALE_IN_REGION"; break;
		case USER_CANCELLED:					ret = "USER_CANCELLED"; break;
		default:								ret = "UNKNOWN (" + testId + ")"; break;

		}
		return ret;
	}

	private static final String IAP_TEST_DECORATION = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~IAP Test Bed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";

	/**
	 * These caches are filled lazily by the getFake methods, so a product id keeps the same
	 * generated value for the life of this object.
	 */
	private final Hashtable<String, String> m_fakePrices = new Hashtable<String, String>();
	private final Hashtable<String, String> m_fakeNames = new Hashtable<String, String>();
	private final Hashtable<String, String> m_fakeDescriptions = new Hashtable<String, String>();
	private final Hashtable<String, Boolean> m_fakeValidities = new Hashtable<String, Boolean>();
	
	// tricky bit to make sure that only one product on the list ever returns false for validity
	private boolean m_invalidProductDoneAlready = false;

	// various timers for playing with time dependant tests
	private int NETWORK_COMMUNICATION_TIMER = 5000; // choose a random number betweeen 3 and 7 seconds (3000 to 7000ms)
	/**
	 * 16435934 works as the idle marker: tick counts down only while the value differs, buy and
	 * query set 60000, and every current-item reporter puts the marker back.
	 */
	private int m_purchaseTimeoutTimer = 16435934;
	/**
	 * Milliseconds added by tick since the last setupFakeCommunication; the query thread waits
	 * until this passes NETWORK_COMMUNICATION_TIMER.
	 */
	private int m_networkCommunicationTimer = 0;

	// threads because I need to simulate asynchronous processes
	private Thread m_pretendToBuyAProductThread = null;
	private Thread m_imaginaryQueryProductThread = null;

	/**
	 * Real id of the purchase in flight, which the current-item reporters map to a native id and
	 * then clear.
	 */
	private String m_savedProductId = null;

	/**
	 * Seconds of demo time left; shared by the constructor, the timer task and myHandler, and
	 * defaulting to 1200 (20*60) when nothing is stored.
	 */
	static int leftTime;
	private boolean m_isInit = false;
	private final Object PURCHASE_COMPLETION_LOCK = new Object();
	
	/**
	 * Needs GameLet.instance to exist already, because get_demo reads its shared preferences.
	 */
	public TencentIAP()
	{
        GameLet.IS_QQ_SDK = true;
        pay_demo = "true".equals(get_demo("pay_demo"));
        // A stored leftTime that is not an integer makes parseInt throw here.
        leftTime = get_demo("leftTime") == null ? 20*60 : Integer.parseInt(get_demo("leftTime"));
        log("alex.chen ~~~ pay_demo = " + pay_demo +" ~~ leftTime = " + leftTime);
		// Registers this object as the WebNet listener, so billing results arrive in SendSMSCB.
		WebNetInterface.SetWebNetEvent(this);
	}

	/**
	 * Created only by startTimer while the demo is unpaid, and cancelled and cleared by message 0
	 * once the countdown ends.
	 */
	public static Timer timer;
	
	/**
	 * Runs demo dialogs on the looper of the thread that initialises this class; the timer thread
	 * and SendSMSCB reach the UI only through its message codes 0 to 4.
	 */
	final static Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Countdown reached zero: offer the unlock through billing point 1, or fall back to
			// message 4 when pre-billing fails.
			if (msg.what == 0)
			{
				PreSMSReturn rSMSr = null;
				rSMSr = WebNetInterface.PreSMSBillingPoint(1);

				if (rSMSr.m_bSuccess)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GameLet.instance);

					builder.setMessage(rSMSr.m_contents)
							.setPositiveButton(R.string.QQ_PAY_NOW,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id)
										{
											// The "buyDemo" mark is how SendSMSCB tells this demo
											// charge apart from a product purchase.
											WebNetInterface.SMSBillingPoint(1, "buyDemo");
											dialog.cancel();
										}
									})
							.setNegativeButton(R.string.QQ_PAY_EXIT,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id)
										{
											// Refusing to pay shuts the game down, and the dialog
											// cannot be dismissed any other way because it is not
											// cancelable.
											GameLet.instance.onNativeDestroyed();
											dialog.cancel();
										}
									});
					builder.setCancelable(false);
					builder.create();
					builder.show();
				} else
				{
					myHandler.sendEmptyMessage(4);
				}

				// The final leftTime is saved and the timer is stopped, so the task sends no
				// further ticks after the dialog appears.
				save_demo(leftTime);
				
				timer.cancel();
				timer = null;

			} else if (msg.what == 1)
			{
				// Shown after SendSMSCB reports a successful demo charge, once save_demo() has
				// marked the game as paid.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GameLet.instance);
				builder.setMessage(R.string.QQ_PAY_SUCCEESS)
						.setPositiveButton(R.string.IDS_YES,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								});
				builder.setCancelable(false);
				builder.create();
				builder.show();
			} else if (msg.what == 2)
			{
				// A failed demo charge closes the game when the user confirms.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GameLet.instance);
				builder.setMessage(R.string.QQ_PAY_FAIL).setPositiveButton(
						R.string.IDS_YES, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								GameLet.instance.onNativeDestroyed();
								dialog.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
			} else if (msg.what == 3)
			{
				// Sent every second while time remains, so the stored leftTime trails the real
				// value by at most one tick if the app is killed.
				log("alex.chen ~~~ time left : " + leftTime);
				save_demo(leftTime);
			} else if (msg.what == 4)
			{
				// Shown when the pre-billing check for the demo fails; the only button exits the
				// game.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GameLet.instance);

				builder.setMessage(R.string.QQ_PAY_CANNOT)
						.setPositiveButton(R.string.QQ_PAY_EXIT,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										GameLet.instance.onNativeDestroyed();
										dialog.cancel();
									}
								});
				builder.setCancelable(false);

				builder.create();
				builder.show();
			}
		}

	};

	/**
	 * Stores leftTime as a string, because the constructor reads it back through get_demo and
	 * parses it.
	 */
	public static void save_demo(int leftTime)
	{
		SharedPreferences sp_Data = GameLet.instance.getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp_Data.edit();
		sharedata.putString("leftTime", leftTime + "");
		sharedata.commit();
	}
	
	/**
	 * Marks the demo as paid both in preferences and in memory, so later startTimer calls start no
	 * countdown.
	 */
	public static void save_demo()
	{
		SharedPreferences sp_Data = GameLet.instance.getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp_Data.edit();
		sharedata.putString("pay_demo", "true");
		sharedata.commit();
		pay_demo = true;
	}

	/**
	 * Returns null for a key that was never stored, which the constructor treats as the default.
	 */
	public static String get_demo(String demo)
	{
		SharedPreferences sp_Data = GameLet.instance.getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		String data = sp_Data.getString(demo, null);
		return data;
	}

	/**
	 * Read once by the constructor and set by save_demo(); while true, startTimer does nothing.
	 */
	public static boolean pay_demo = false;

	/**
	 * Starts a once-a-second countdown after a one-second delay. A second call while a timer
	 * exists replaces the static reference without cancelling the first timer.
	 */
	public static void startTimer()
	{
		log("alex.chen ~~~ startTimer");
		if (!pay_demo)
		{
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					if(IS_ON_MAP)
					{
						log("alex.chen ~~~ maping");
					}
					else
					{
						// Example: a stored 0 becomes -1 on the first tick and is reset to 1, then
						// reaches 0 on the next tick and sends message 0; from the default 1200,
						// message 0 fires after 1200 counted seconds.
						leftTime--;
						if (leftTime == 0)
						{
							myHandler.sendEmptyMessage(0);

						} else if (leftTime > 0)
						{
							myHandler.sendEmptyMessage(3);
						} else
						{
							leftTime = 1;
						}
					}
					
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Each getFake method loops at most twice: a miss stores a generated value, and the next pass
	 * returns it. For example, a random 42 gives the price "42.99".
	 */
	private String getFakePrice(String productId)
	{
		while (true)
		{
			String ret = m_fakePrices.get(productId);
			if (ret != null)
				return ret;
			m_fakePrices.put(productId, (GluUtil.getRandomInt(0, 99)) + ".99");
		}
	}

	private String getFakeName(String productId)
	{
		while (true)
		{
			String ret = m_fakeNames.get(productId);
			if (ret != null)
				return ret;
			m_fakeNames.put(productId, "Shiny " + GluUtil.stripPackagePrefix(productId));
		}
	}

	private String getFakeDescription(String productId)
	{
		while (true)
		{
			String ret = m_fakeDescriptions.get(productId);
			if (ret != null)
				return ret;
			m_fakeDescriptions.put(productId, "It's a shiny " + GluUtil.stripPackagePrefix(productId) + ". It's really nice...and shiny...BUY IT!!");
		}
	}

	/**
	 * Reading a stored false sets m_invalidProductDoneAlready. Because the new value is read back
	 * in the same call, every product generated after the first invalid one is valid.
	 */
	private boolean getFakeValidity(String productId)
	{
		while (true)
		{
			Boolean ret = m_fakeValidities.get(productId);
			if (ret != null)
			{
				if (!ret)
					m_invalidProductDoneAlready = true;
				return ret;
			}
			m_fakeValidities.put(productId, new Boolean(GluUtil.getRandomBoolean() && !m_invalidProductDoneAlready));
		}
	}

	/**
	 * Picks a simulated network delay of 3000 to 7000 ms and restarts the elapsed counter that
	 * tick advances.
	 */
	private void setupFakeCommunication()
	{
		NETWORK_COMMUNICATION_TIMER = GluUtil.getRandomInt(3000, 7000);
		m_networkCommunicationTimer = 0;
	}

	public boolean isIAPSupported()
	{
		return true;
	}

	public static boolean stopLooping = false;
	
	/**
	 * Throws unless init ran. Pending test items take priority: if giveAsynchronousItems(true)
	 * hands one out, no purchase starts, and if handing out fails it throws instead.
	 */
	public void buyProduct(final String productId)
	{
		assertIsInit();

		if(!giveAsynchronousItems(true))
		{
			m_savedProductId = getRealProductId(productId);
			// Arms the 60-second timeout that tick counts down while m_purchasingState stays 0.
			m_purchaseTimeoutTimer = 60000;
			m_purchasingState = 0;
			setupFakeCommunication();
			synchronized (PURCHASE_COMPLETION_LOCK)
			{
				m_networkCommunicationTimer = 0;
			}
	
			// The worker polls every 250 ms until one of the cases sets stopLooping, then clears
			// its own reference.
			m_pretendToBuyAProductThread = new Thread()
			{
				@Override
				public void run()
				{
					final String savedProductId = productId;
					log("Simulated purchase(" + savedProductId + "): Testing success.");
	
					// stopLooping is static and is also set by the dialog's No button and by
					// SendSMSCB, any of which ends this loop.
					stopLooping = false;
					
					while(!stopLooping)
					{
						// this needs to be covered by this.PURCHASE_COMPLETION_LOCK object
						// as it is a very very edge conditions. This may possibly be called
						// manually right before the thread dies. Concurrency bug!
						synchronized (PURCHASE_COMPLETION_LOCK)
						{
							// CURRENT_TEST is 1, so the SUCCESS case is the branch that runs.
							switch (CURRENT_TEST)
							{
								case SUCCESS:
								{
									PreSMSReturn rSMSr = null;
									// getSMSId returns 0 for an id it does not list, and that 0 is
									// passed to pre-billing as is.
									rSMSr = WebNetInterface.PreSMSBillingPoint(getSMSId(productId));
									
									log("alex.chen ~~~ m_bSuccess = " + rSMSr.m_bSuccess);
									if (rSMSr.m_bSuccess)
									{
										// ask the user to confirm the SMS payment on the UI thread
										Message message = handler.obtainMessage();
								        Bundle b = new Bundle();
								        b.putString("m_contents", rSMSr.m_contents);
								        b.putString("productId", productId);
								        message.setData(b);
								        handler.sendMessage(message);
										stopLooping = true;
									} else
									{
										// State 2 makes tick call currentItemFailed on its next
										// pass.
										m_purchasingState = FAILURE_NETWORK_REFUSED_PURCHASE;
										stopLooping = true;
									}
									
								}
								break;
	
								case FAILURE_NETWORK_REFUSED_PURCHASE:
								{
									// fail once the simulated network communication time has passed
									if (m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER)
									{
										m_purchasingState = FAILURE_NETWORK_REFUSED_PURCHASE;
										stopLooping = true;
									}
								}
								break;
	
								case FAILURE_NETWORK_TIMEOUT:
								{
									// never report anything; let the purchase timeout in tick() fire
									if (m_pretendToBuyAProductThread == null)
									{
										return;
									}
								}
								break;
	
								case FAILURE_NO_CONNECTION:
								{
									m_purchasingState = FAILURE_NETWORK_REFUSED_PURCHASE;
									stopLooping = true;
								}
								break;
	
								case USER_CANCELLED:
								{
									m_purchasingState = 3;
									stopLooping = true;
								}
								break;

								default:
									break;
							}
						}
						
						// The sleep happens outside the lock, so tick can take the lock between
						// polls.
						GluUtil.sleep(250);
					}
	
					// Cleared so that tick's timeout branch and the FAILURE_NETWORK_TIMEOUT case
					// can see that no purchase thread is running.
					m_pretendToBuyAProductThread = null;
				}
			};
	
			m_pretendToBuyAProductThread.start();
		}
	}

	public String getRealProductId(String productId)
	{
		return productId;
	}

	public void restoreUnclaimedItems()
	{

	}

	public void init()
	{
		log("init (test IAP)");
		m_isInit = true;
	}

	/**
	 * Must be called regularly with elapsed milliseconds, since every purchase outcome, the
	 * timeout and the network delay are driven from here.
	 */
	public void tick(int deltaMS)
	{
		synchronized (PURCHASE_COMPLETION_LOCK)
		{
			// several go off based on tick time
			m_networkCommunicationTimer += deltaMS;

			// this needs to be covered by this.PURCHASE_COMPLETION_LOCK object as it is a funny
			// edge conditions (thread vs. thread, or thread vs. JNI) that needs to be protected
			if (m_purchasingState == 1)
			{
				// Each reporter resets m_purchasingState to 0, so an outcome is reported on one
				// tick only.
				giveUserCurrentItem();
			} else if (m_purchasingState == 2)
			{
				currentItemFailed();
			} else if (m_purchasingState == 3)
			{
				cancelCurrentItem();
			} else if (m_purchasingState == 4)
			{
				currentItemNotInRegion();
			} else if (m_purchaseTimeoutTimer != 16435934)
			{
				// Reached only while the state is 0. If the confirmation dialog stays open for
				// 60000 ms of ticks, the timeout is reported before any billing result.
				m_purchaseTimeoutTimer -= deltaMS;

				// hit the timeout case: drop the pending thread reference and fire the timeout
				if (m_purchaseTimeoutTimer <= 0)
				{
					// purchase thread
					if (m_pretendToBuyAProductThread != null)
					{
						// The FAILURE_NETWORK_TIMEOUT case of the purchase thread returns once it
						// sees this reference cleared.
						m_pretendToBuyAProductThread = null;
					}
					// query thread
					else if (m_imaginaryQueryProductThread != null)
					{
						m_imaginaryQueryProductThread = null;
					}
					// Restores the idle marker before reporting, so the countdown does not run
					// again.
					m_purchaseTimeoutTimer = 16435934;
					currentItemTimeout();
				}
			}
		}

		// for testing asynchronous purchases: once a minute, try to give any pending test items
		if (m_asynchTimer / (60 * 1000) == m_asynchCount)
		{
			// The check runs before m_asynchTimer grows, so the first tick at 0 ms tries at once.
			// After that a try happens each time the elapsed time enters a new whole minute, for
			// example at 60000 ms with a count of 1.
			++m_asynchCount;
			giveAsynchronousItems(false);
		}
		m_asynchTimer += deltaMS;
	}

	public static String TEST_ASYNCHRONOUS_IAP_ITEM = null;
	public static String TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
	/**
	 * Static handoff between threads and tick: 1 grants, 2 fails, 3 cancels, 4 reports
	 * not-in-region, and 0 means nothing is pending.
	 */
	public static int m_purchasingState = 0;
	/**
	 * Both asynchronous counters are static, so every instance shares one schedule.
	 */
	private static int m_asynchTimer = 0;
	private static int m_asynchCount = 0;

	// tries to grant the pending test items; with force set, a failure throws
	public boolean giveAsynchronousItems(boolean force)
	{
		// The second item is tried only after the first succeeds; a first item that is null
		// returns false even when a second item is set.
		if (TEST_ASYNCHRONOUS_IAP_ITEM != null)
		{
			// simply try to give the item, will call a JNI callback with success/failure
			if (asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM, force))
			{
				log("Asynchronous give item successful: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				// Clearing the item after success keeps later ticks from granting it twice.
				TEST_ASYNCHRONOUS_IAP_ITEM = null;

				if (TEST_ASYNCHRONOUS_IAP_ITEM_SECOND != null)
				{
					// simply try to give the item, will call a JNI callback with success/failure
					if (asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM_SECOND, force))
					{
						log("Asynchronous give item (second in a row) successful: " + TEST_ASYNCHRONOUS_IAP_ITEM_SECOND);
					}
					else if (force)
					{
						throw new RuntimeException("Second item failed. Force is set to true. Real IAP will throw a RuntimeException here as well.");
					}

					// When force is false, the second item is dropped even if it failed.
					TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
				}

				// tell the engine that the asynchronous items have been handed out
				GluJNI.iapCallbackEvent(9, 0, null);
				// True tells buyProduct and forceAsynchronousPurchaseAward that an item was handed
				// out.
				return true;
			}
			else
			{
				log("Asynchronous give item failed: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				if (force)
				{
					throw new RuntimeException("Force is set to true. Real IAP will throw a RuntimeException here as well.");
				}
			}
		}
		// A failed first item stays set, so a later tick retries it.
		return false;
	}

	// if you are actually storing current product details (title/description) then
	// you need to intercept this call and give it back instead.
	public String getAttribute(int event, String productId)
	{
		String ret = null;

		productId = getRealProductId(productId);

		// Only the real id comes from the request itself; name, description and price are
		// generated once and cached per id.
		if (event == IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID)
		{
			ret = productId;
		} else if (event == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME)
		{
			ret = getFakeName(productId);
		} else if (event == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION)
		{
			ret = getFakeDescription(productId);
		} else if (event == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE)
		{
			ret = getFakePrice(productId);
		}

		// never hand null back to JNI, return "^" instead
		return (ret == null ? "^" : ret);
	}

	public void onIAPDestroy()
	{

	}

    public void onAppStart()
    {
        
    }

    public void onAppStop()
    {
        
    }

	public String getCurrencySymbol()
	{
		return IAP.getCurrencySymbol("en", "US");
	}

	public int getProductType(String productId)
	{
		productId = getRealProductId(productId);
		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
	}

	public boolean isProductValid(String productId)
	{
		productId = getRealProductId(productId);
		// The validity is random on first request and then fixed for that id.
		return getFakeValidity(productId);
	}

	public void setButtonCenterXY(int xy)
	{
	}

	public void setButtonVisible(int visible)
	{
	}

	public boolean isIAPConnected()
	{
		return true;
	}

	/**
	 * Behaves like a purchase with a random 3 to 7 second delay first. After the delay it either
	 * grants the item straight away when SIMULATE_RESTORE is true, or hands off to buyProduct.
	 */
	public void querySingleProduct(final String productId)
	{
		assertIsInit();

		m_savedProductId = getRealProductId(productId);
		m_purchaseTimeoutTimer = 60000;
		m_purchasingState = 0;
		setupFakeCommunication();

		// simulate a product query that takes some time, then either restore the item or buy it
		m_imaginaryQueryProductThread = new Thread()
		{
			@Override
			public void run()
			{
				final String savedProductId = productId;

				GluUtil.getRandomBoolean();
				if (SIMULATE_RESTORE)
				{
					log("Imaginary product query for " + savedProductId + " ALREADY OWNED");
				} else
				{
					log("Imaginary product query for " + savedProductId + " NOT YET PURCHASED");
				}

				// simulate long wait. Once this timeout is reached, then we will
				// try a real purchase or fire an event depending on SIMULATE_RESTORE
				//
				while (true)
				{
					// Relies on tick advancing m_networkCommunicationTimer; without ticks this
					// loop never exits.
					if (m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER)
						break;
					GluUtil.sleep(250);
				}

				synchronized (PURCHASE_COMPLETION_LOCK)
				{
					if (SIMULATE_RESTORE)
					{
						// State 1 makes the next tick call giveUserCurrentItem for the saved id.
						m_purchasingState = 1;
					}
					else
					{
						// Called while holding the lock, which is re-entrant for this thread. It
						// resets the timeout to 60000 and starts the purchase thread.
						buyProduct(savedProductId);
					}

	
					m_imaginaryQueryProductThread = null;
				}
			}
		};
		m_imaginaryQueryProductThread.start();
	}

    //**************************************************
    // returns the "current IAP" id to use method calls against
    //**************************************************
    public final int getIAPId()
    {
        return 0;
    }
    
    //**************************************************
    // returns TRUE if the app is connected to Google Play
    //**************************************************
    public final boolean isGoogleServiceConnected()
    {
        return true;
    }
    
    public final boolean forceAsynchronousPurchaseAward()
    {
        return giveAsynchronousItems(true);
    }
    
    public final void onInventoryReceived(Hashtable<String, IAP.Inventory> inventory)
    {
    }
    
    public final void onInventoryFailure()
    {
    }

    public final boolean isItemAvailable(String productId)
    {
        return true;
    }
    
    //**************************************************
    // if TRUE, we have all inventory and can ask it
    //**************************************************
    public final boolean hasInventoryLoaded()
    {
        return true;
    }

    //**************************************************
    // Removes an item. 
    //**************************************************
    private boolean asynchronousRemoveUserItem(final String realProductId)
    {
        // Looks up the native id for the real id and reports event 6; a nonzero result from native
        // code counts as success.
        return GluJNI.iapCallbackEventS(6, 0, IAP.m_realToNativeProductIdHash.get(realProductId)) != 0;
    }

    //**************************************************
    // tries to give the user an item, passing "force" on to the engine
    //**************************************************
    private boolean asynchronousGiveUserItem(final String realProductId, final boolean force)
    {
        // Passes force to native code as 1 or 0 with event 5; a nonzero result means the engine
        // accepted the item.
        return GluJNI.iapCallbackEventS(5, (force ? 1 : 0), IAP.m_realToNativeProductIdHash.get(realProductId)) != 0;
    }
    
    //**************************************************
    // grants the current item from customer viewpoint
    //**************************************************
    private void giveUserCurrentItem()
    {
        // Reports event 2 for the saved product, then returns to idle: no saved id, the timeout
        // marker and state 0.
        GluJNI.iapCallbackEventS(2, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = 16435934;
        m_purchasingState = 0;
    }
    
    //**************************************************
    // cancels the current item from customer viewpoint
    //**************************************************
    private void cancelCurrentItem()
    {
        // Reports event 1 for the saved product and resets to idle in the same way.
        GluJNI.iapCallbackEventS(1, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = 16435934;
        m_purchasingState = 0;
    }
    
    //**************************************************
    // fails the current item from customer viewpoint
    //**************************************************
    private void currentItemFailed()
    {
        // Reports event 4 for the saved product and resets to idle.
        GluJNI.iapCallbackEventS(4, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = 16435934;
        m_purchasingState = 0;
    }
    
    //**************************************************
    // times out the current item from customer viewpoint
    //**************************************************
    private void currentItemTimeout()
    {
        // Reports event 8; tick calls this after it has already cleared the thread references.
        GluJNI.iapCallbackEventS(8, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = 16435934;
        m_purchasingState = 0;
    }
    
    //**************************************************
    // reports the current item as not available in this region
    //**************************************************
    private void currentItemNotInRegion()
    {
        // Reports event 7, reached when m_purchasingState is 4.
        GluJNI.iapCallbackEventS(7, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = 16435934;
        m_purchasingState = 0;
    }
	
	static void log(String message)
	{
		Debug.log("IAPTest", message);
	}
	
	/**
	 * Guards buyProduct and querySingleProduct so that neither runs before init sets m_isInit.
	 */
	private void assertIsInit()
	{
		if (!m_isInit)
		{
			throw new RuntimeException("Attempted to perform a buy related function without initting IAP.\n" +
						"You need to call glujni_iapEvent(ANDROID_IAP_EVENT_INIT, 0, 0, 0) before doing this.");
		}
		
		log("Init assertion successful.");
	}
	
	// maps a product id to its SMS billing point, 0 if unknown
	private int getSMSId(String productId)
	{
		// Maps each listed product id to its billing point, from 1 to 11; null and unlisted ids
		// give 0.
		int id = 0;
		if (productId == null)
		{
		}
		else if ("com.nordanix.bounty.SOFT_CASH_01".equals(productId))
		{
			id = 1;
		}
		else if ("com.nordanix.bounty.SOFT_CASH_02".equals(productId))
		{
			id = 2;
		}
		else if ("com.nordanix.bounty.SOFT_CASH_03".equals(productId))
		{
			id = 3;
		}
		else if ("com.nordanix.bounty.SOFT_CASH_04".equals(productId))
		{
			id = 4;
		}
		else if ("com.nordanix.bounty.SOFT_CASH_05".equals(productId))
		{
			id = 5;
		}
		else if ("com.nordanix.bounty.HARD_SILVER_CARD".equals(productId))
		{
			id = 6;
		}
		else if ("com.nordanix.bounty.HARD_STANDARD_CARD".equals(productId))
		{
			id = 7;
		}
		else if ("com.nordanix.bounty.HARD_CLASSIC_CARD2".equals(productId))
		{
			id = 8;
		}
		else if ("com.nordanix.bounty.HARD_PREMIUM_CARD".equals(productId))
		{
			id = 9;
		}
		else if ("com.nordanix.bounty.HARD_GOLD_CARD".equals(productId))
		{
			id = 10;
		}
		else if ("com.nordanix.bounty.HARD_PLATINUM_CARD".equals(productId))
		{
			id = 11;
		}
		
		return id;
	}
	
	/**
	 * Created with the object, so it runs on the looper of the constructing thread and shows the
	 * pre-billing text from the purchase thread as a confirmation dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message m)
		{
			String m_contents = m.getData().getString("m_contents");
			final String productId = m.getData().getString("productId");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GameLet.instance);
			builder.setMessage(m_contents)
					.setPositiveButton(R.string.IDS_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id)
								{
									// The "buyProduct" mark routes the billing result in SendSMSCB
									// to the purchase state rather than the demo.
									WebNetInterface.SMSBillingPoint(getSMSId(productId), "buyProduct");
									dialog.cancel();
								}
							})
					.setNegativeButton(R.string.IDS_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id)
								{
									// Declining sets state 3, which tick reports through
									// cancelCurrentItem.
									m_purchasingState = 3;
									stopLooping = true;
									dialog.cancel();
								}
							}).create().show();
		}
		
	};

	/**
	 * Called by the billing library with the result code and the mark given to SMSBillingPoint.
	 * Codes 1040 to 1045 are handled; others are ignored.
	 */
	public boolean SendSMSCB(int event, String mark) {
		switch(event){
		// billing succeeded
		case 1040:
			// A successful product charge only sets state 1; the grant itself happens on the next
			// tick.
			if (mark.equals("buyProduct")){
				m_purchasingState = 1;
				stopLooping = true;
				Debug.log("alex.chen ~~~ first time buy");
			}else if(mark.equals("buyDemo")){
				save_demo();
				myHandler.sendEmptyMessage(1);
			} else {
				Debug.log("alex.chen ~~~ SendSMSCB ERROR !!!!!!");
			}
			break;
		// init error, billing errors, cancelled payment or payment timeout
		case 1041:
		case 1042:
		case 1043:
		case 1044:
		case 1045:
			// A failed demo charge shows the exit dialog. Any other mark counts as a failed
			// product purchase.
			if(mark.equals("buyDemo")){
				myHandler.sendEmptyMessage(2);
			}else {
				Debug.log("alex.chen ~~~ SendSMS_Event_INIT_ERROR !!!!!!");
				m_purchasingState = 2;
				stopLooping = true;
			}
			break;
		default:
			break;
		}
		// Returns true for every event code, including ignored ones.
		return true;		
		
	}
}
