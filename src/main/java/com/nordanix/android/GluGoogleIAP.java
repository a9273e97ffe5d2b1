package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nordanix.android.ckcn.R;

import java.util.Hashtable;

/**
 * Google Play in-app billing. The billing service is not rebuilt: this is a plain stand-in that
 * takes its products and prices from the inventory host (IAP.getDataFromServer) and asks the
 * player to confirm each purchase. The service then answers unpaid, so the engine is told the
 * purchase failed; "no" tells it the purchase was cancelled, and no answer within 60 seconds times
 * it out. GluPaypal and AlipayIAP run the same way for their services.
 */
public class GluGoogleIAP implements IAP.IAPObject
{
	public static GluGoogleIAP instance = null;

	private static final int NEVER_TIME_OUT = 16435934;

	/** The provider id (IAP.IAP_PROVIDER_*): it picks the inventory's market and the mask bit. */
	protected int m_variant = IAP.IAP_PROVIDER_GOOGLE;
	protected String m_serviceName = "Google Play";

	private final Activity m_activity;
	private Hashtable<String, IAP.Inventory> m_inventory = null;
	private int m_inventoryRetryTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;

	private String m_savedProductId = null;
	private volatile int m_purchasingState = PURCHASING_STATE_NONE;
	private int m_purchaseTimeoutTimer = NEVER_TIME_OUT;

	public GluGoogleIAP(Activity activity)
	{
		m_activity = (activity != null ? activity : GameLet.instance);
		instance = this;
	}

	public void init()
	{
		Debug.log("init (" + m_serviceName + ")");
		IAP.getDataFromServer(m_variant);
	}

	public final void onInventoryReceived(Hashtable<String, IAP.Inventory> newInventory)
	{
		m_inventory = newInventory;
	}

	public final void onInventoryFailure()
	{
		// try the inventory host again a minute later
		m_inventoryRetryTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;
	}

	public final boolean hasInventoryLoaded()
	{
		return (m_inventory != null);
	}

	public final boolean isItemAvailable(String productId)
	{
		return (m_inventory != null && m_inventory.containsKey(productId));
	}

	public final boolean isProductValid(String productId)
	{
		return isItemAvailable(getRealProductId(productId));
	}

	public final String getAttribute(int eventId, String productId)
	{
		IAP.Inventory inv = (m_inventory == null ? null : m_inventory.get(productId));
		String ret = null;
		if (eventId == IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID)
			ret = productId;
		else if (inv != null && eventId == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME)
			ret = inv.m_name;
		else if (inv != null && eventId == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE)
			ret = inv.m_priceUS;
		// never hand null back to JNI
		return (ret == null ? "^" : ret);
	}

	public final void buyProduct(String productId)
	{
		m_savedProductId = getRealProductId(productId);
		m_purchasingState = PURCHASING_STATE_NONE;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;

		m_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(m_activity)
					.setMessage(m_activity.getString(R.string.IDS_IAP_ONE_SERVICE, m_serviceName))
					.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// the billing service is not rebuilt: it answers unpaid
							m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
						}
					})
					.setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							m_purchasingState = PURCHASING_STATE_PURCHASE_USER_CANCELLED;
						}
					})
					.setCancelable(false)
					.show();
			}
		});
	}

	/**
	 * The service keeps no purchases, so a query finds the product not yet bought and buys it.
	 */
	public final void querySingleProduct(String productId)
	{
		buyProduct(productId);
	}

	public final void tick(int deltaMS)
	{
		if (m_savedProductId != null)
		{
			if (m_purchasingState == PURCHASING_STATE_PURCHASE_FAILED)
				endPurchase(IAP.IAP_CALLBACK_TRANSACTION_FAILED);
			else if (m_purchasingState == PURCHASING_STATE_PURCHASE_USER_CANCELLED)
				endPurchase(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED);
			else if ((m_purchaseTimeoutTimer -= deltaMS) <= 0)
				endPurchase(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT);
		}

		if (m_inventoryRetryTimer != IAP_SERVER_COMMUNICATION_DO_NOT_RETRY && (m_inventoryRetryTimer -= deltaMS) <= 0)
		{
			m_inventoryRetryTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
			IAP.getDataFromServer(m_variant);
		}
	}

	private void endPurchase(int callbackEvent)
	{
		GluJNI.iapCallbackEventS(callbackEvent, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchasingState = PURCHASING_STATE_NONE;
		m_purchaseTimeoutTimer = NEVER_TIME_OUT;
	}

	public final int getIAPId()
	{
		return (1 << m_variant);
	}

	public final String getRealProductId(String productId) { return productId; }
	public final boolean isIAPSupported() { return true; }
	public final boolean isIAPConnected() { return true; }
	public final boolean isGoogleServiceConnected() { return true; }
	public final boolean forceAsynchronousPurchaseAward() { return false; }
	public final void restoreUnclaimedItems() { }
	public final void onIAPDestroy() { }
	public final void onAppStart() { }
	public final void onAppStop() { }
	public final String getCurrencySymbol() { return IAP.getCurrencySymbol("en", "US"); }
	public final int getProductType(String productId) { return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE; }
	public void setButtonVisible(int visible) { }
	public void setButtonCenterXY(int xy) { }
}
