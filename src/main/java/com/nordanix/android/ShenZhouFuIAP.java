/*
 * Simulates an in-app purchase back end and reports each outcome to native code through GluJNI
 * callback events. buyProduct and querySingleProduct reset the shared purchase state and start a
 * worker thread. That thread either posts the product id to the Handler, which shows a Yes/No
 * dialog, or sets m_purchasingState directly for the scenario chosen by CURRENT_TEST. tick, called
 * with elapsed milliseconds, advances the fake network clock, turns states 1 to 4 into the
 * matching callback, counts down a 60-second timeout, and about once a minute tries to award
 * queued asynchronous items. init must run first, or the buy and query calls throw.
 */
package com.nordanix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordanix.android.ShenZhouFu.ShenZhouFu;
import com.nordanix.android.ckcn.R;

import java.util.Hashtable;

/**
 * This class is a testing framework which allows you to simulate every
 * possible condition from the IAP system and verify that OpenGLU and the IAP system work correctly in these trying
 * situations.
 * 
 */

public class ShenZhouFuIAP implements IAP.IAPObject {
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object; the purchase thread sends messages here so that the dialog is shown on
     * that thread.
     */
    Handler handler;

    /**
     * Scenario codes for the simulated purchase; CURRENT_TEST picks which one the purchase thread
     * runs.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE_NETWORK_REFUSED_PURCHASE = 2;
    private static final int FAILURE_NETWORK_TIMEOUT = 3;
    private static final int FAILURE_NO_CONNECTION = 4;
    private static final int FAILURE_CLIENT_CONDITION_NOT_SATISFIED = 5;
    private static final int FAILURE_NOT_AVAILALE_IN_REGION = 6;
    private static final int USER_CANCELLED = 7;

    /**
     * Changing this constant switches every purchase to another scenario; with SUCCESS the
     * purchase thread hands off to the confirmation dialog.
     */
    public static final int CURRENT_TEST = SUCCESS;

    /**
     * Codes that match no case keep the default text, e.g. 9 gives "UNKNOWN (9)".
     */
    public static String testIdToString(int test) {
        String ret = "UNKNOWN (" + test + ")";

        switch (test) {
        case SUCCESS:
            ret = "SUCCESS";
            break;

        case FAILURE_NETWORK_REFUSED_PURCHASE:
            ret = "FAILURE_NETWORK_REFUSED_PURCHASE";
            break;

        case FAILURE_NETWORK_TIMEOUT:
            ret = "FAILURE_NETWORK_TIMEOUT";
            break;

        case FAILURE_NO_CONNECTION:
            ret = "FAILURE_NO_CONNECTION";
            break;

        case FAILURE_CLIENT_CONDITION_NOT_SATISFIED:
            ret = "FAILURE_CLIENT_CONDITION_NOT_SATISFIED";
            break;

        case FAILURE_NOT_AVAILALE_IN_REGION:
            ret = "FAILURE_NOT_AVAILALE_IN_REGION";
            break;

        case USER_CANCELLED:
            ret = "USER_CANCELLED";
            break;
        }

        return (ret);
    }

    public static String TEST_ASYNCHRONOUS_IAP_ITEM = null; // change this to cause an asynch award. Will only trigger once.
    public static String TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null; // optional item to award asynchronously in rapid succession after TEST_ASYNCHRONOUS_IAP_ITEM. Will only trigger once.
    public static boolean SIMULATE_RESTORE = false; // change this to simulate a restore playing
    /**
     * tick reads 1 as give, 2 as failed, 3 as cancelled and 4 as not in region, and treats 0 as
     * still pending; every callback helper sets it back to 0.
     */
    public static int m_purchasingState = 0; // controls which item(s) we give/remove from the user
    /**
     * Ends the purchase thread's polling loop; the thread branches and the dialog's No button both
     * set it.
     */
    public static boolean stopLooping = false;
    
    /**
     * Holds the price last shown in the dialog, taken from getPrice.
     */
    public static int productPrice = 0;

    // Specify whether a product is valid or not on a product by product basis.
    private Hashtable<String, String> m_fakePrices = new Hashtable<String, String>();
    /**
     * Each table is filled lazily per product id, so repeated queries for the same id return the
     * same invented value.
     */
    private Hashtable<String, String> m_fakeNames = new Hashtable<String, String>();
    private Hashtable<String, String> m_fakeDescriptions = new Hashtable<String, String>();
    private Hashtable<String, Boolean> m_fakeValidities = new Hashtable<String, Boolean>();
    
    // Prevents too many invalid products from being loaded
    private boolean m_invalidProductDoneAlready = false;

    // Global timer used to give asynchronous items
    private static int m_asynchTimer = 0;
    private static int m_asynchCount = 0;

    /**
     * The main purchase(or failure) mechanism runs on this timer.
     */
    private int NETWORK_COMMUNICATION_TIMER = 5000; // simulates latency over network
    /**
     * Sentinel that tells tick to skip the timeout countdown; every finished or timed-out purchase
     * resets the timer to it.
     */
    private static final int NEVER_TIME_OUT = 16435934; // if we should never timeout
    private int m_purchaseTimeoutTimer = NEVER_TIME_OUT; // this makes sure we need to assign a valid time
    /**
     * Milliseconds added up by tick since setupFakeCommunication; the worker threads compare it
     * with NETWORK_COMMUNICATION_TIMER to fake latency.
     */
    private int m_networkCommunicationTimer = 0;

    /**
     * Each thread clears its own reference when it finishes, and tick nulls it on timeout; the
     * timeout scenario watches for that null to stop.
     */
    private Thread m_pretendToBuyAProductThread = null;
    private Thread m_imaginaryQueryProductThread = null;

    public ShenZhouFuIAP() {
        // Reads the product id from the message bundle, looks up its fixed price and asks the user
        // to confirm in a dialog owned by GameLet.instance.
        handler = new Handler()
        {
			@Override
			public void handleMessage(Message msg) {
				String productId = msg.getData().getString("productId");
				productPrice = getPrice(productId);
				AlertDialog.Builder builder = new AlertDialog.Builder(GameLet.instance);
				builder.setMessage("do you want pay " + productPrice + " for " + productId)
						.setPositiveButton(R.string.IDS_YES,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// Yes starts the ShenZhouFu activity and leaves
										// m_purchasingState as it is, so this handler reports no
										// outcome; unless the state is set elsewhere, tick reports
										// a timeout once the 60 seconds run out.
										Intent intent = new Intent();
										intent.setClass(GameLet.instance,
												ShenZhouFu.class);
										GameLet.instance.startActivity(intent);
										dialog.cancel();
									}
								})
						.setNegativeButton(R.string.IDS_NO,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// No sets state 3, which makes the next tick send the
										// cancel callback.
										m_purchasingState = 3;
										stopLooping = true;
											dialog.cancel();
									}
								});
				// The back key cannot dismiss the dialog, so the user has to pick one of the two
				// buttons.
				builder.setCancelable(false);
				builder.create();
				builder.show();
			}	
        };
    }

    /**
     * @return a fake price for the specified product id.
     */
    private String getFakePrice(String productId) {
        // The loop runs at most twice: on a miss it stores a random price with a ".99" suffix, and
        // the second pass reads it back, e.g. 42 becomes "42.99".
        String price = null;

        while (price == null) {
            price = m_fakePrices.get(productId);

            if (price == null) {
                m_fakePrices.put(productId, String.valueOf(GluUtil.getRandomInt(0, 99)) + ".99");
            }
        }

        return (price);
    }

    /**
     * @return a fake name for the specified product id.
     */
    private String getFakeName(String productId) {
        String name = null;

        while (name == null) {
            name = m_fakeNames.get(productId);

            if (name == null) {
                // The name is "Shiny " followed by the id with its package prefix stripped.
                m_fakeNames.put(productId, "Shiny " + GluUtil.stripPackagePrefix(productId));
            }
        }

        return (name);
    }

    /**
     * @return a fake description for the specified product id.
     */
    private String getFakeDescription(String productId) {
        String description = null;

        while (description == null) {
            description = m_fakeDescriptions.get(productId);

            if (description == null) {
                m_fakeDescriptions.put(productId, "It's a shiny " + GluUtil.stripPackagePrefix(productId) + ". It's really nice...and shiny...BUY IT!!");
            }
        }

        return (description);
    }

    /**
     * Change this to control whether or not all items in this IAP system are valid or not.
     * 
     * @return true for every valid product id. false for every invalid product id.
     */
    private boolean getFakeValidity(String productId) {
        // The first lookup for an id stores a random result, and later calls return that same
        // value; a false result also sets m_invalidProductDoneAlready.
        Boolean validity = null;

        while (validity == null) {
            validity = m_fakeValidities.get(productId);

            if (validity == null) {
                m_fakeValidities.put(productId, new Boolean(GluUtil.getRandomBoolean() && !m_invalidProductDoneAlready));
            }
        }

        if (validity.booleanValue() == false) {
            m_invalidProductDoneAlready = true;
        }
        
        return (validity.booleanValue());
    }

    private void setupFakeCommunication() {
        // Each communication gets a new random latency bound, and the elapsed time starts again
        // from zero.
        NETWORK_COMMUNICATION_TIMER = GluUtil.getRandomInt(3000, 7000);
        m_networkCommunicationTimer = 0;
    }

    @Override
    public boolean isIAPSupported() {
        return (true);
    }

    @Override
    public void buyProduct(final String productId) {
        // Throws a RuntimeException if init has not been called.
        assertIsInit();

        // try to catch up on asynchronous items before buying another one
        if (giveAsynchronousItems(true) == true) {
            return; // stop this user from buying another item for a moment to pay attention to the asynchronous update
        }

        // The callback helpers look up m_savedProductId when they report an outcome, and each
        // helper clears it afterwards.
        m_savedProductId = getRealProductId(productId); // make sure we pass over the real product ID and not the native
														// product ID
        m_purchaseTimeoutTimer = 1000 * 60; // 60 seconds to timeout if nothing happens
        m_purchasingState = 0;
        setupFakeCommunication();
        // Taken under the lock so the reset cannot interleave with tick adding time to the same
        // counter.
        synchronized (PURCHASE_COMPLETION_LOCK) {
            m_networkCommunicationTimer = 0;
        }

        // The thread polls every 250 ms under the lock until a branch or the dialog sets
        // stopLooping.
        m_pretendToBuyAProductThread = new Thread() {
            @Override
            public void run() {
                final String savedProductId = productId;
                log("Simulated purchase(" + savedProductId + "): Testing success.");
                stopLooping = false;

                while (stopLooping != true) {
                    synchronized (PURCHASE_COMPLETION_LOCK) {
                        switch (CURRENT_TEST) {
                        // Posts the id to the handler and stops at once; the dialog then decides
                        // what happens next.
                        case SUCCESS: {
							Message message = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("productId", productId);
							message.setData(bundle);
							handler.sendMessage(message);
                            stopLooping = true;
                        }
                            break;

                        // Keeps polling until tick times out and nulls the thread reference, then
                        // returns; the timeout callback comes from tick.
                        case FAILURE_NETWORK_TIMEOUT:
                            if (m_pretendToBuyAProductThread == null) {
                                return;
                            }

                            break;

                        // Fails only after tick has counted past the random latency, so the
                        // failure arrives 3 to 7 seconds later.
                        case FAILURE_NETWORK_REFUSED_PURCHASE:
                            if (m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER) {
                                m_purchasingState = 2;
                                stopLooping = true;
                            }

                            break;

                        // Fails on the first pass with no latency.
                        case FAILURE_NO_CONNECTION:
                            m_purchasingState = 2;
                            stopLooping = true;
                            break;

                        // These two cases set no state, so the only result they get is tick's
                        // timeout callback.
                        case FAILURE_CLIENT_CONDITION_NOT_SATISFIED:
                            break;

                        case FAILURE_NOT_AVAILALE_IN_REGION:
                            break;

                        // Cancels on the first pass; tick then sends the cancel callback.
                        case USER_CANCELLED: {
                            m_purchasingState = 3;
                            stopLooping = true;
                            break;
                        }
                        }
                    }

                    GluUtil.sleep(250l);
                }
                m_pretendToBuyAProductThread = null;
            }
        };
        m_pretendToBuyAProductThread.start();
    }

    @Override
    public void querySingleProduct(final String savedProductId) {
        assertIsInit();

        // Sets up the same shared state as buyProduct, so a query and a purchase running at once
        // overwrite each other's id and timers.
        m_savedProductId = getRealProductId(savedProductId);
        m_purchaseTimeoutTimer = 1000 * 60; // 60 seconds to timeout if nothing happens
        m_purchasingState = 0;

        setupFakeCommunication();

        m_imaginaryQueryProductThread = new Thread() {
            @Override
            public void run() {
                final String productId = savedProductId;
                GluUtil.getRandomBoolean();

                if (SIMULATE_RESTORE == true) {
                    log("Imaginary product query for " + productId + " ALREADY OWNED");
                } else {
                    log("Imaginary product query for " + productId + " NOT YET PURCHASED");
                }

                // This wait depends on tick being called, because only tick advances the counter
                // it checks.
                while (m_networkCommunicationTimer <= NETWORK_COMMUNICATION_TIMER) {
                    GluUtil.sleep(250l);

                }

                // A simulated restore sets state 1 so the next tick gives the item; otherwise the
                // query turns into a full buyProduct call, which resets the timers and starts a
                // purchase thread.
                synchronized (PURCHASE_COMPLETION_LOCK) {
                    if (SIMULATE_RESTORE == true) {
                        m_purchasingState = 1;
                    } else {
						buyProduct(productId);
                    }
                    m_imaginaryQueryProductThread = null;
                }
            }
        };

        m_imaginaryQueryProductThread.start();
    }

    @Override
    public String getRealProductId(String savedProductId) {
    	return savedProductId;
    }
    
    @Override
    public void restoreUnclaimedItems() {
    }

    @Override
    public void init() {
        log("init (test IAP)");
        m_isInit = true;
    }

    @Override
    public void onIAPDestroy() {
    }

    @Override
    public void onAppStart() {
    }

    @Override
    public void onAppStop() {
    }

    @Override
    public void tick(int deltaMS) {
        synchronized (PURCHASE_COMPLETION_LOCK) {
            m_networkCommunicationTimer += deltaMS;

            if (m_purchasingState == 1) {
                giveUserCurrentItem();
            } else if (m_purchasingState == 2) {
                currentItemFailed();
            } else if (m_purchasingState == 3) {
                cancelCurrentItem();
            } else if (m_purchasingState == 4) {
                currentItemNotInRegion();
            } else if (m_purchaseTimeoutTimer != NEVER_TIME_OUT) {
                // if we are able to time out, do so here
                m_purchaseTimeoutTimer -= deltaMS;

                if (m_purchaseTimeoutTimer <= 0) {

                    // just be very very friendly and let the threads know they are finished
                    if (m_pretendToBuyAProductThread != null) {
                        m_pretendToBuyAProductThread = null;
                    } else if (m_imaginaryQueryProductThread != null) {
                        m_imaginaryQueryProductThread = null;
                    }

                    m_purchaseTimeoutTimer = NEVER_TIME_OUT;
                    currentItemTimeout();
                }
            }
        }

        // check for the next time to give an item asynchronously
        if ((m_asynchTimer / (1000 * 60)) == m_asynchCount) {
            m_asynchCount++;
            giveAsynchronousItems(false);
        }

        m_asynchTimer += deltaMS;
    }

    /**
     * Returns true only when the first queued item was awarded; after that it sends event 9. A
     * failed first item stays queued for the next minute, and the second item is tried only after
     * the first succeeds, then cleared whatever the result. With forceGive, any failure throws.
     */
    public boolean giveAsynchronousItems(boolean forceGive) {
        if (TEST_ASYNCHRONOUS_IAP_ITEM != null) {

            // give the initial item
            if (asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM, forceGive) == true) {
                log("Asynchronous give item successful: " + TEST_ASYNCHRONOUS_IAP_ITEM);
                TEST_ASYNCHRONOUS_IAP_ITEM = null;

                // give the secondary item if it exists
                if (TEST_ASYNCHRONOUS_IAP_ITEM_SECOND != null) {
                    if (asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM_SECOND, forceGive) == true) {
                        log("Asynchronous give item (second in a row) successful: " + TEST_ASYNCHRONOUS_IAP_ITEM_SECOND);
                    } else {
                        if (forceGive == true) {
                            throw new RuntimeException("Second item failed. Force is set to true. Real IAP will throw a RuntimeException here as well.");
                        }
                    }

                    TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
                }

                GluJNI.iapCallbackEvent(9, 0, null);
                return (true);
            } else {
                log("Asynchronous give item failed: " + TEST_ASYNCHRONOUS_IAP_ITEM);

                if (forceGive == true) {
                    throw new RuntimeException("Force is set to true. Real IAP will throw a RuntimeException here as well.");
                }
            }
        }

        return (false);
    }

    @Override
    public String getAttribute(int attribute, String id) {
        // getRealProductId returns its argument, so realId and id are the same string here.
        String realId = getRealProductId(id);
        String result = null;

        switch (attribute) {
        case IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID: // product id
            result = realId;
            break;

        case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME: // localized title
            result = getFakeName(id);
            break;

        case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION: // localized description
            result = getFakeDescription(id);
            break;

        case IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE: // localized price
            result = getFakePrice(id);
            break;
        }

        // Attribute codes not listed above fall through to "^".
        if (result == null) {
            result = "^";
        }

        return (result);
    }

	@Override
	public final int getIAPId() {
		return 0;
	}

	@Override
	public final boolean isGoogleServiceConnected() {
		return true;
	}

	@Override
	public final boolean forceAsynchronousPurchaseAward() {
    	return (giveAsynchronousItems(true));
	}

	@Override
	public final void onInventoryReceived(Hashtable<String, IAP.Inventory> inventoryItems) {
	}

	@Override
	public final void onInventoryFailure() {
	}

	@Override
	public String getCurrencySymbol() {
		// Always uses the en/US locale, so the symbol does not follow the device settings.
		return IAP.getCurrencySymbol("en", "US");
	}

	@Override
	public final boolean isItemAvailable(String id) {
		return (true);
	}

	@Override
	public final boolean hasInventoryLoaded() {
		return (true);
	}

	@Override
	public int getProductType(String id) {
		getRealProductId(id);
		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
	}

	@Override
	public boolean isProductValid(String id) {
    	getRealProductId(id);
		// Validity is random per id but stays the same for later calls.
		return (getFakeValidity(id));
	}

	@Override
	public void setButtonCenterXY(int xy) {
	}

	@Override
	public void setButtonVisible(int visible) {
	}

	@Override
	public boolean isIAPConnected() {
		return (true);
	}

    private boolean asynchronousRemoveUserItem(String productId) {
        // Maps the real id to its native id through IAP.m_realToNativeProductIdHash; a nonzero
        // reply from native code counts as success.
        boolean returnVal = GluJNI.iapCallbackEventS(6, 0, IAP.m_realToNativeProductIdHash.get(productId)) != 0;
        return (returnVal);
    }

    private boolean asynchronousGiveUserItem(String productId, boolean forceToBackground) {
        // The force flag is passed to native code as 1 or 0 in the second argument.
        boolean returnVal = GluJNI.iapCallbackEventS(5, forceToBackground ? 1 : 0, IAP.m_realToNativeProductIdHash.get(productId)) != 0;
        return (returnVal);
    }

    /**
     * Each of these helpers sends its own event code for the saved product, then clears the id,
     * disables the timeout and returns the state to 0; tick calls them while holding the lock.
     */
    private void giveUserCurrentItem() {
        GluJNI.iapCallbackEventS(2, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = NEVER_TIME_OUT;
        m_purchasingState = 0;
    }

    private void cancelCurrentItem() {
    	GluJNI.iapCallbackEventS(1, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = NEVER_TIME_OUT;
        m_purchasingState = 0;
    }

    private void currentItemFailed() {
        GluJNI.iapCallbackEventS(4, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = NEVER_TIME_OUT;
        m_purchasingState = 0;
    }

    private void currentItemNotInRegion() {
		GluJNI.iapCallbackEventS(7, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = NEVER_TIME_OUT;
        m_purchasingState = 0;
    }

    private void currentItemTimeout() {
        GluJNI.iapCallbackEventS(8, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
        m_savedProductId = null;
        m_purchaseTimeoutTimer = NEVER_TIME_OUT;
        m_purchasingState = 0;
    }

    private void log(String message) {
        // Each message is framed by two decoration lines under the "IAPTest" tag so it stands out
        // in the debug log.
        final String IAP_TEST_DECORATION = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~IAP Test Bed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
        Debug.log("IAPTest", IAP_TEST_DECORATION);
        Debug.log("IAPTest", message);
        Debug.log("IAPTest", IAP_TEST_DECORATION);
    }

    // Ensures proper initialization was called
    private boolean m_isInit = false;
    /**
     * Called first by buyProduct and querySingleProduct.
     */
    private void assertIsInit() {
        if (m_isInit) {
            log("Init assertion successful.");
        } else {
            throw new RuntimeException("Attempted to perform a buy related function without initting IAP.\n"
                    + "You need to call glujni_iapEvent(ANDROID_IAP_EVENT_INIT, 0, 0, 0) before doing this.");
        }
    }

    /**
     * Guards the network counter and the state changes shared by tick and the worker threads.
     */
    private final Object PURCHASE_COMPLETION_LOCK = new Object();
    private String m_savedProductId = null;

    /**
     * Fixed integer prices for known ids, used only in the confirmation dialog text; null or
     * unknown ids give 0.
     */
    private int getPrice(String productId){
        if(null == productId){
        	return 0;
        }else if ("com.nordanix.bounty.SOFT_CASH_01".equals(productId)){
        	return 12;
        }else if("com.nordanix.bounty.SOFT_CASH_02".equals(productId)){
        	return 30;
        }else if("com.nordanix.bounty.SOFT_CASH_03".equals(productId)){
        	return 68;
        }else if("com.nordanix.bounty.SOFT_CASH_04".equals(productId)){
        	return 128;
        }else if("com.nordanix.bounty.SOFT_CASH_05".equals(productId)){
        	return 328;
        }else if("com.nordanix.bounty.HARD_SILVER_CARD".equals(productId)){
        	return 12;
        }else if("com.nordanix.bounty.HARD_STANDARD_CARD".equals(productId)){
        	return 30;
        }else if("com.nordanix.bounty.HARD_CLASSIC_CARD2".equals(productId)){
        	return 68;
        }else if("com.nordanix.bounty.HARD_PREMIUM_CARD".equals(productId)){
        	return 128;
        }else if("com.nordanix.bounty.HARD_GOLD_CARD".equals(productId)){
        	return 328;
        }else if("com.nordanix.bounty.HARD_PLATINUM_CARD".equals(productId)){
        	return 648;
        }else{
        	return 0;
        }
	}
}
