/*
 * Picks one in-app purchase provider object and sends the game's purchase queries to it through
 * static wrappers. Most wrappers return a default when no provider exists. createIAPInstance
 * chooses the provider from native properties and Settings flags, then fills
 * m_realToNativeProductIdHash by asking that provider for each product's real id, so instance must
 * be set before that loop runs. Product inventory comes either from a background download
 * (getDataFromServer) or from a bundled encoded asset (getLocalJSONData). Both become JSON, must
 * pass doSanityTestOnServerData, and end in instance.onInventoryReceived, or in
 * instance.onInventoryFailure on any exception. IAPView draws the provider button and an animated
 * dialog inside overlay view 0 of GluCanvasOverlayGroup.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.ckcn.R;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IAP
{
    // Front end for the in-app purchase providers: picks the provider instance, maps product ids,
    // loads the product inventory and hosts the IAP overlay view.

    public static final int ANDROID_PRODUCT_TYPE_CONSUMABLE     = 1;
    public static final int ANDROID_PRODUCT_TYPE_NON_CONSUMABLE = 2;

    public static final int IAP_CALLBACK_TRANSACTION_CANCELLED = 1;
    public static final int IAP_CALLBACK_TRANSACTION_COMPLETED = 2;
    public static final int IAP_CALLBACK_PRODUCT_DATA_RECEIVED = 3;
    public static final int IAP_CALLBACK_TRANSACTION_FAILED = 4;
    public static final int IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY = 5;
    public static final int IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY = 6;
    public static final int IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION = 7;
    public static final int IAP_CALLBACK_TRANSACTION_TIMEOUT = 8;
    public static final int IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED = 9;

    /**
     * Event ids, together with the 101 to 105 request ids further down, are turned into readable
     * names by eventToString for logging.
     */
    public static final int IAP_EVENT_IS_IAP_SUPPORTED  = 0x01;
    public static final int IAP_EVENT_BUY_PRODUCT       = 0x02;
    public static final int IAP_EVENT_RESTORE_UNCLAIMED_ITEMS = 0x03; //restoring cusotmer's previous purchases
    public static final int IAP_EVENT_INIT              = 0x04;
    public static final int IAP_EVENT_GET_TRANSACTION_STATE = 0x05;// Gets the current transaction state
    public static final int IAP_EVENT_TICK              = 0x06;
    public static final int IAP_EVENT_GET_PRODUCT_TYPE  = 0x07;
    public static final int IAP_EVENT_IS_PRODUCT_VALID  = 0x08;    
    public static final int IAP_EVENT_DOES_IAP_HAVE_BUTTON = 0x9;
    public static final int IAP_EVENT_SET_BUTTON_CENTER_XY = 0xA;
    public static final int IAP_EVENT_SET_BUTTON_VISIBLE = 0xB;
    public static final int IAP_EVENT_IS_IAP_CONNECTED = 0xC; // check if connected to IAP service
    
    public static final int IAP_EVENT_QUERY_SINGLE_PRODUCT = 0xD; // query this product's information if it's valid
    public static final int IAP_EVENT_IS_ITEM_SUPPORTED = 0xE;
    public static final int IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED = 0xF;
    public static final int IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE = 0x10;
    
    public static final int IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD = 0x11; // if true, always award async

    /**
     * Subview indexes serve both as bit positions in IAPView.m_subviewMask and as indexes into
     * IAPView.m_subviewRects, which holds IAP_SUBVIEW_COUNT entries, so any new subview must stay
     * below that count.
     */
    public static final int IAP_SUBVIEW_COUNT           = 2;
    public static final int IAP_SUBVIEW_PAYPAL_BUTTON   = 0;
    public static final int IAP_SUBVIEW_DIALOG          = 1;
    
    
    
    public static final int IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID = 101;
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME = 102;
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION = 103;
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE = 104;
    public static final int IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL = 105;

    /**
     * Each mask is a single bit. isItemSupported ANDs a product's entry in
     * ModuleSettings.IAP_PROVIDER_MASKS with the provider's getIAPId(), so a product mask of 2L |
     * 8L = 10L matches a provider whose id has bit 2 or bit 8 set.
     */
    public static final long IAP_MASK_NONE      = 1L;
    public static final long IAP_MASK_GOOGLE    = 2L;
    public static final long IAP_MASK_PAYPAL    = 4L;
    public static final long IAP_MASK_BOKU      = 8L;
    public static final long IAP_MASK_ALL       = 15L;
    public static final long IAP_MASK_BANGO     = 16L;
    public static final long IAP_MASK_VODAFONE  = 32L;
    public static final long IAP_MASK_VERIZON   = 64L;

    /**
     * Provider ids are the variant argument of iapVariantToGluServerName, getDataFromServer and
     * getLocalJSONData. The inventory sanity test expects the JSON "market" field to equal the
     * name returned for that id.
     */
    public static final int IAP_PROVIDER_NONE       = 0;
    public static final int IAP_PROVIDER_GOOGLE     = 1;
    public static final int IAP_PROVIDER_PAYPAL     = 2;
    public static final int IAP_PROVIDER_BOKU       = 3;
    public static final int IAP_PROVIDER_BANGO      = 4;
    public static final int IAP_PROVIDER_COUNT      = 4;
    public static final int IAP_PROVIDER_VODAFONE   = 5;
    public static final int IAP_PROVIDER_VERIZON    = 6;

    /**
     * sm_transactionState starts at TRANSACTION_NONE and is reset to it by both createIAPInstance
     * and destroyIAPInstance; between those it holds whatever setTransactionState last stored.
     */
    public static final int TRANSACTION_NONE        = -1;
    public static final int TRANSACTION_COMPLETE    = 0;

    /**
     * Maps a provider id to the name compared against the inventory "market" field. For example,
     * IAP_PROVIDER_BOKU (3) gives "boku", and IAP_PROVIDER_NONE gives "test".
     */
    public static final String iapVariantToGluServerName(int variant)
    {
        String variantStr = null;
        
        switch (variant)
        {
            case IAP_PROVIDER_NONE: variantStr = "test"; break;
            case IAP_PROVIDER_GOOGLE: variantStr = "google"; break;
            case IAP_PROVIDER_PAYPAL: variantStr = "paypal"; break;
            case IAP_PROVIDER_BOKU: variantStr = "boku"; break;
            case IAP_PROVIDER_BANGO: variantStr = "bango"; break;
            case IAP_PROVIDER_VODAFONE: variantStr = "vodafone"; break;
            case IAP_PROVIDER_VERIZON: variantStr = "verizon"; break;
            // Any unlisted id is reported through Debug.devDie; if that call returns, the method
            // returns null.
            default: Debug.devDie("Failed to get variant: " + variant); break;
        }
        
        return variantStr;
    }

    /**
     * Turns off every provider flag whose server name differs from variantStr and leaves the
     * matching flag as it was, so it never switches a flag on. With "boku", five flags are cleared
     * and BOKU_ENABLED keeps its value; a string matching none, such as "test", clears all six. A
     * null argument changes nothing.
     */
    public static void enablePropertiesDecidedVariant(String variantStr)
    {
        if (variantStr != null)
        {
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_GOOGLE))) Settings.MARKET_ENABLED = false;
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_PAYPAL))) Settings.PAYPAL_ENABLED = false;
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_BOKU))) Settings.BOKU_ENABLED = false;
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_BANGO))) Settings.BANGO_ENABLED = false;
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_VODAFONE))) Settings.VODAFONE_IAP_ENABLED = false;
            if (!variantStr.equals(iapVariantToGluServerName(IAP_PROVIDER_VERIZON))) Settings.VERIZON_IAP_ENABLED = false;
        }
    }

	/**
	 * Shared provider object. It is null when IAP is disabled or no branch in createIAPInstance
	 * created one, and the static query wrappers check for that before calling it.
	 */
	public static IAPObject instance = null;
    public static int sm_transactionState = TRANSACTION_NONE;

    /**
     * Keyed by the provider's real product id, with the game's native id as value. A later native
     * id that maps to the same real id replaces the earlier entry.
     */
    public static Hashtable<String,String> m_realToNativeProductIdHash = new Hashtable<String, String>();
    /**
     * Requires instance to be non-null, because the real id comes from instance.getRealProductId.
     * createIAPInstance calls this only after a provider has been assigned.
     */
    public static void initSingleProduct(String nativeProductId)
    {
        String realProductId = instance.getRealProductId(nativeProductId);
        m_realToNativeProductIdHash.put(realProductId, nativeProductId);
        Debug.log("added... " + realProductId + " / " + m_realToNativeProductIdHash.get(realProductId) + " ...to hash");
    }

    /**
     * Used for log text only. Any id without a case falls through to the default, so 999 gives
     * "UNKNOWN (999)".
     */
    public static String eventToString(int eventId)
    {
        String str;
        switch (eventId)
        {
        case IAP_EVENT_IS_IAP_SUPPORTED:  str = "IAP_EVENT_IS_IAP_SUPPORTED"; break;
        case IAP_EVENT_BUY_PRODUCT:       str = "IAP_EVENT_BUY_PRODUCT"; break;
        case IAP_EVENT_RESTORE_UNCLAIMED_ITEMS: str = "IAP_EVENT_RESTORE_UNCLAIMED_ITEMS"; break;
        case IAP_EVENT_INIT:              str = "IAP_EVENT_INIT"; break; 
        case IAP_EVENT_GET_TRANSACTION_STATE: str = "IAP_EVENT_GET_TRANSACTION_STATE"; break;
        case IAP_EVENT_TICK:              str = "IAP_EVENT_TICK"; break;
        case IAP_EVENT_GET_PRODUCT_TYPE:  str = "IAP_EVENT_GET_PRODUCT_TYPE"; break;
        case IAP_EVENT_IS_PRODUCT_VALID:  str = "IAP_EVENT_IS_PRODUCT_VALID"; break;
        case IAP_EVENT_DOES_IAP_HAVE_BUTTON: str = "IAP_EVENT_DOES_IAP_HAVE_BUTTON"; break;
        case IAP_EVENT_SET_BUTTON_CENTER_XY: str = "IAP_EVENT_SET_BUTTON_CENTER_XY"; break;
        case IAP_EVENT_SET_BUTTON_VISIBLE: str = "IAP_EVENT_SET_BUTTON_VISIBLE"; break;
        case IAP_EVENT_IS_IAP_CONNECTED: str = "IAP_EVENT_IS_IAP_CONNECTED"; break;
        case IAP_EVENT_QUERY_SINGLE_PRODUCT: str = "IAP_EVENT_QUERY_SINGLE_PRODUCT"; break;
        case IAP_EVENT_IS_ITEM_SUPPORTED: str = "IAP_EVENT_IS_ITEM_SUPPORTED"; break;
        case IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID: str = "IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID"; break;
        case IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME: str = "IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME"; break;
        case IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION: str = "IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION"; break;
        case IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE: str = "IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE"; break;
        case IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL: str = "IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL"; break;
        default: str = "UNKNOWN (" + eventId + ")"; break;
        }
        return str;
    }

    public static boolean isIAPSupported()
    {
	    // Without a provider, purchases are reported as unsupported rather than failing on a null
	    // instance.
	    return (instance == null ? false : instance.isIAPSupported());
	}

    public static boolean nativeIsItemSupported(String productId)
    {
        return isItemSupported(instance, productId);
    }

    /**
     * Takes the provider as a parameter so any IAPObject can be checked, not just the shared
     * instance; nativeIsItemSupported passes the shared one.
     */
    public static boolean isItemSupported(IAP.IAPObject gluIAP, String productId)
    {
        // checks that the product has a provider mask, that this IAP's provider is in that mask,
        // and then asks the (platform specific) instance whether the item is available.

        if (productId == null) return false; // must have product name!
        // A product missing from ModuleSettings.IAP_PROVIDER_MASKS is treated as sold by no
        // provider.
        Long variantMask = ModuleSettings.IAP_PROVIDER_MASKS.get(productId);
        if (variantMask == null) return false; // no variant exists for this product!
        if (gluIAP == null) return false; // no IAP instance

        // For example, a product mask of 2L and a provider id of 2 give 2 & 2 = 2, so the check
        // goes on to isItemAvailable. DummyIAP reports id 0, so every product fails here for it.
        boolean iapVariantSupported = (gluIAP.getIAPId() & variantMask.longValue()) != 0;
        if (!iapVariantSupported) return false; // iap variant not supported!

        // returns whether this individual item is available
        return gluIAP.isItemAvailable(productId);
    }

    public static boolean hasInventoryLoaded()
    {
        return (instance == null ? false : instance.hasInventoryLoaded());
    }

	/**
	 * Rebuilds the shared provider from scratch. The checks run in priority order: the Glu-No-IAP
	 * property first, then the Glu-IAP-Type property values, then the Settings flags. The first
	 * match wins, and the product id map is filled only when a provider was created.
	 */
	public static void createIAPInstance()
	{
	    // Clears the previous provider first, so an early return for disabled IAP leaves instance
	    // null instead of keeping an old provider.
	    instance = null;
        sm_transactionState = TRANSACTION_NONE;

        // check if IAP is disabled by the native properties
        String disableIAP = GameLet.instance.m_nativeProperties.get("Glu-No-IAP");
        // Only the exact string "true" disables IAP; any other value, or no property, continues to
        // provider selection.
        if (disableIAP != null && disableIAP.equals("true"))
        {
            return; // don't initialize the IAP instance!
        }

	    // check for Chinese payment support
	    if ("shenzhoufu".equals(GameLet.instance.m_nativeProperties.get("Glu-IAP-Type")))
	    {
	        Debug.log("dev.user  ShenZhouFuIAP IAP. ");
	        instance = new ShenZhouFuIAP();	        
	    }
	    else if ("tompay".equals(GameLet.instance.m_nativeProperties.get("Glu-IAP-Type")))
        {
            Debug.log("dev.user  tompay IAP. ");
            instance = new TomPayIAP();           
        }
        else if ("alipay".equals(GameLet.instance.m_nativeProperties.get("Glu-IAP-Type")))
        {
            Debug.log("dev.user  alipay IAP. ");
            instance = new AlipayIAP();           
        }
        else if ("tencent".equals(GameLet.instance.m_nativeProperties.get("Glu-IAP-Type")))
        {
            Debug.log("dev.user  tencent IAP. ");
            instance = new TencentIAP();           
        }
	    else if (Settings.MARKET_ENABLED && GameLet.instance.m_platformVersionI >= 4)
	    {
	        Debug.log("payment: Google");
	        instance = new GluGoogleIAP(null);
	    }
	    else if (Settings.BOKU_ENABLED)
    	{
    		Debug.log("payment: BOKU");
    		instance = new GluBokuIAP();	    	
	    }
	    else if (Settings.BANGO_ENABLED)
    	{
    		Debug.log("payment: Bongo [TODO]");
	    }
        else if (Settings.VERIZON_IAP_ENABLED)
        {
            Debug.log("payment: Verizon IAP [TODO]");
        }
        else if (Settings.VODAFONE_IAP_ENABLED)
        {
            Debug.log("payment: Verizon IAP [TODO]");
	    }
        else if (Settings.PAYPAL_ENABLED)
        {
            Debug.log("payment: PayPal");
            instance = new GluPaypal();
        }
	    else
	    {
            Debug.log("payment not supported");
	    }
	    
	    // The mapping needs the new provider, because initSingleProduct calls
	    // instance.getRealProductId for each native id listed in
	    // ModuleSettings.IAP_PROVIDER_MASKS.
	    if (instance != null)
	    {
	        // map each product's real id back to its native id

            String nativeProductId;
	        for (Enumeration<String> e = ModuleSettings.IAP_PROVIDER_MASKS.keys(); e.hasMoreElements();)
	        {
	             nativeProductId = e.nextElement();
	             initSingleProduct(nativeProductId);
	        }
	    }
	}

    /**
     * Lets the provider clean up through onIAPDestroy before the reference is dropped. It also
     * clears GluGoogleIAP.instance and the download thread field, so a later getDataFromServer
     * call can start a new download.
     */
    public static void destroyIAPInstance()
    {
        sm_transactionState = TRANSACTION_NONE;
        if (instance != null) instance.onIAPDestroy();
        instance = null;
        GluGoogleIAP.instance = null;
    	m_getDataFromServerThread = null;
    }

    /**
     * onAppStop and onAppStart only forward lifecycle calls, and do nothing when no provider
     * exists.
     */
    public static void onAppStop()
    {
    	if (instance != null)
    	{
    		instance.onAppStop();
    	}
    }

    public static void onAppStart()
    {
    	if (instance != null)
    	{
    		instance.onAppStart();
    	}
    }
    
	public static boolean isGoogleServiceConnected()
	{
		return (instance != null ? instance.isGoogleServiceConnected() : false);
	}    

	public static boolean doesIAPHaveButton()
	{
		// Only the GluPaypal provider counts as having an on-screen button; IAPView draws that
		// button through GluPaypal.instance.
		return (instance != null && instance instanceof GluPaypal);
	}

    public static int getTransactionState()
    {
        return sm_transactionState;
    }

    public static void setTransactionState(int state)
    {
        sm_transactionState = state;
    }

    /**
     * Contract that every provider implements. The static IAP wrappers call it, and the inventory
     * loaders report back through onInventoryReceived or onInventoryFailure.
     */
    public static interface IAPObject
    {
        public static final int PURCHASING_STATE_NONE             = 0;
        public static final int PURCHASING_STATE_PURCHASE_SUCCEEDED       = 1;
        public static final int PURCHASING_STATE_PURCHASE_FAILED          = 2;
        public static final int PURCHASING_STATE_PURCHASE_USER_CANCELLED  = 3;
        public static final int PURCHASING_STATE_NOT_IN_REGION            = 4;

        public static final int IAP_CONNECT_RETRY_TIMER = 10000; // 10 seconds
        public static final int IAP_CONNECT_DO_NOT_RETRY = 0xFACADE; // don't retry on IAP connection failure!

        public static final int IAP_SERVER_COMMUNICATION_TIMEOUT = 60000; // 60 seconds
        public static final int IAP_SERVER_COMMUNICATION_DO_NOT_RETRY = 0xFACADE; // don't retry on failure to read from server!

        public static final int IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER = 60000; // 60 seconds
        public static final int IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY = 0xFACADE; // don't retry on failure to read from server!

        public boolean isIAPConnected();
        public boolean isIAPSupported(); // can purchase products with this instance
        public boolean isItemAvailable(String productId); // is product available on this instance?
        public boolean hasInventoryLoaded();

        public String getRealProductId(String productID);
        public void init();      // anything the module needs to do to be initialized
        public void tick(int deltaMS);
        public String getAttribute(int eventId, String productId); // let the specific object handle this for now
        public boolean forceAsynchronousPurchaseAward();
        public void onIAPDestroy();
        public void onAppStart();
        public void onAppStop();
        public boolean isGoogleServiceConnected();

        public String getCurrencySymbol();
        public int getProductType(String productId);
        public boolean isProductValid(String productId); // is product valid

        public void buyProduct(String productId);
        public void querySingleProduct(String productId);
        public void restoreUnclaimedItems();

        public void setButtonVisible(int visible);
        public void setButtonCenterXY(int xy);

        public int getIAPId(); // which iap is implemented here?
        public void onInventoryReceived(Hashtable<String,Inventory> newInventory);
        public void onInventoryFailure();
    }

    /**
     * Returns "$" for every language and country; DummyIAP gets its currency symbol from here.
     */
    public static final String getCurrencySymbol(final String lang, final String country)
    {
    	return "$";
    }

    /**
     * One product row from the inventory JSON. m_priceUS and m_name keep the "price_us" and "name"
     * strings exactly as parsed.
     */
    protected static class Inventory
    {
        public String m_priceUS;
        public String m_name;

        Inventory()
        {
            m_priceUS = null;
            m_name = null;
        }
    }

    // dummy (Dummy Pattern) IAP implementation
    public static class DummyIAP implements IAPObject
    {
        /**
         * Every DummyIAP method returns a fixed value or does nothing. It accepts purchases in
         * general, yet reports no item as available and no inventory as loaded.
         */
        public final String getRealProductId(String productId) { return productId; }
        public final boolean isIAPSupported() { return true; }
        public final void init() { Debug.log("init (Dummy IAP)"); }
        public final String getAttribute(int eventId, String productId) { return "?"; }
        public final void tick(int deltaMS) { }
        public final void onIAPDestroy() { } //callback for cleanups
        public final void onAppStart() { }
        public final void onAppStop() { }
        public final String getCurrencySymbol() { return IAP.getCurrencySymbol("en", "US"); }
        public final int getProductType(String productId) { return ANDROID_PRODUCT_TYPE_CONSUMABLE; }
        public final boolean isProductValid(String productId) { return true; }
        public final void buyProduct(String productId) { }
        public final void querySingleProduct(String productId) { }
        public final void restoreUnclaimedItems() { }
        public final void setButtonVisible(int visible) { }
        public final void setButtonCenterXY(int xy) { }
        public final boolean isIAPConnected() { return true; }
        /**
         * An id of 0 shares no bit with any product mask, so isItemSupported always returns false
         * for this provider.
         */
        public final int getIAPId() { return 0; }
        public final boolean isItemAvailable(String productId) { return false; }
        public final boolean isGoogleServiceConnected() { return true; }
        public final boolean forceAsynchronousPurchaseAward() { return false; }
        public final void onInventoryReceived(Hashtable<String, Inventory> newInventory) { }
        public final void onInventoryFailure() { }
        public final boolean hasInventoryLoaded() { return false; }
    }

	/**
	 * Assumes overlay view 0 of GluCanvasOverlayGroup holds the IAPView. recalculateIAPViewBounds
	 * and IAPView.onDraw address the same view through IAP_SUBVIEW_PAYPAL_BUTTON, which is 0.
	 */
	public static IAPView getIAPView()
	{
		return (IAPView) GluCanvasOverlayGroup.instance.m_views.elementAt(0).m_view;
	}

	/**
	 * Non-null while a download started by getDataFromServer is still running. The thread clears
	 * the field itself when it finishes.
	 */
	private static Thread m_getDataFromServerThread = null;

	/**
	 * JSON keys expected in the inventory document: top-level "game" and "market", plus a
	 * "products" array whose entries carry "product", "price_us" and "name".
	 */
	private static String JSON_PROPERTY_GAME = "game";
	private static String JSON_PROPERTY_MARKET = "market";
	private static String JSON_PROPERTY_PRODUCTS = "products";
	private static String JSON_PROPERTY_PRODUCTS_PRODUCT = "product";
	private static String JSON_PROPERTY_PRODUCTS_PRICE = "price_us";
	private static String JSON_PROPERTY_PRODUCTS_NAME = "name";

	/**
	 * Starts the inventory download on a background thread and returns at once. It returns true
	 * when a thread was started and false when one is already running, in which case nothing new
	 * is fetched.
	 */
	public static boolean getDataFromServer(final int iapVariant)
	{
		if (m_getDataFromServerThread != null)
		{
			return false; // race condition! m_getDataFromServerThread must be protected by a lock
		}
		else
		{
			m_getDataFromServerThread = new Thread()
			{
				public void run()
				{
					doGetDataFromServer(iapVariant);
					// Cleared only after doGetDataFromServer returns, which includes the failure
					// path, so a failed download does not block a later retry.
					m_getDataFromServerThread = null;
				}
			};
			m_getDataFromServerThread.start();
			return true;
		}
	}

	private static String constructURL(String providerName)
	{
		// the inventory host is the Glu-IAP-Inventory-URL setting, else this address
		String url = GameLet.instance.m_nativeProperties.get("Glu-IAP-Inventory-URL");
		return (url != null ? url : "https://www.inventory-host.example/gunbros.txt");
	}

	/**
	 * Runs on the download thread. Any exception from fetching, decoding, testing or parsing is
	 * logged and turned into instance.onInventoryFailure, so the provider hears back in every case
	 * that ends in an exception.
	 */
	private static void doGetDataFromServer(final int iapVariant)
	{
		try {
			// A null byte array from the fetch becomes an exception in parseJSONData(byte[]),
			// which leads to the same failure callback.
			byte[] jsonBA = GluUtil.getByteArrayContentsFromURL(constructURL(iapVariantToGluServerName(iapVariant)));
			parseJSONData(jsonBA, iapVariant);
		} catch (Exception ex) {
			Debug.log("Failed to parse inventory: " + ex, ex);
			instance.onInventoryFailure();
		}
	}

	/**
	 * Offline counterpart of getDataFromServer, run on the caller's thread. It reads the bundled
	 * "title.dat" asset, decodes it into characters and sends them through the same parse and
	 * sanity test as downloaded data.
	 */
	public static void getLocalJSONData(int iapVariant)
	{
		Debug.log("Getting local data...");
		try
		{
            InputStream raw = GameLet.instance.getAssets().open("title.dat");

            // The whole asset is read into one buffer sized by available().
            int len = raw.available();
            byte[] encData = new byte[len];

            raw.read(encData);
            raw.close();

            // Two input bytes make one char, so the output holds len >> 1 chars; with an odd
            // length, the last byte is not used.
            char decData[] = new char[len >> 1];
            int i;

            // each output char is decoded from a big-endian pair of input bytes
            for (i = 0; i < decData.length; ++i) {
            	final int d1 = GluUtil.unsignedByteToInt(encData[i << 1]);
                final int d2 = GluUtil.unsignedByteToInt(encData[(i << 1) | 1]);
                
                // Joins the byte pair big-endian; for example, bytes 0x12 and 0x34 give 0x1234.
                final int enc = (d1 << 8) | d2;
                
                // Both key terms depend on the index i, through i % 3 and a multiplication by i.
                // Each char must therefore be decoded from its own byte offset with its own index,
                // and changing the constant or the formula changes every decoded char.
                final int k1 = ((0x49f3d12a >> ((i % 3) << 3)) * i) & 0xff;
                final int v3 = (((0x49f3d12a >> ((3 - i % 3) << 3)) * i) & 0xff) << 8;
                final int diff = enc - (char)k1;

                // The shift amount is masked with & 7, so it lies between 0 and 7; the subtraction
                // happens before the shift because of operator precedence.
                decData[i] = (char)(diff - (v3 > diff ? 0 : (char)v3) >> ((0x49f3d12a >> ((3 - i % 3) << 3)) + i & 7));
            }
			// The decoded text must pass the same sanity test as downloaded data, including a
			// "market" value that matches iapVariant.
			parseJSONData(decData, iapVariant);
		} catch (Exception ex) {
			Debug.log("Failed to parse inventory: " + ex, ex);
			instance.onInventoryFailure();
		}
	}

	/**
	 * Byte entry point for downloaded data. It rejects null, then converts the bytes to chars with
	 * GluUtil.byteArrayToCharArray and hands them to the char version.
	 */
	private static void parseJSONData(byte[] jsonBA, int iapVariant) throws Exception
	{
		if (jsonBA == null)
		{
			throw new Exception("Something went wrong.");
		}
		
		parseJSONData(GluUtil.byteArrayToCharArray(jsonBA), iapVariant);
	}

	/**
	 * Parses the JSON, rejects data that fails doSanityTestOnServerData, then builds a table keyed
	 * by each product's "product" id. The exceptions are caught by doGetDataFromServer and
	 * getLocalJSONData, which call onInventoryFailure.
	 */
	private static void parseJSONData(char[] jsonCA, int iapVariant) throws Exception
	{
		if (jsonCA == null)
		{
			throw new Exception("Something went wrong.");
		}

		MixedHash props = GluUtil.parseJSONAsMixedHash(jsonCA);

		// The sanity test returns null when the data passes and otherwise a message, which becomes
		// the text of the thrown exception.
		String exString = doSanityTestOnServerData(props, iapVariant);
		if (exString != null)
		{
			throw new Exception("Sanity test failed: " + exString);
		}

		Debug.log("Successful get from server.");

		Hashtable<String,Inventory> inventory = new Hashtable<String,Inventory>();

        Inventory inv;
		// The sanity test checked every field only on the first entry; later entries are read as
		// they are.
		Vector<MixedHash> products = props.getMixedHashVector(JSON_PROPERTY_PRODUCTS);
		for (int i = 0; i < products.size(); ++i)
		{
            inv = new Inventory();
			inv.m_priceUS = products.elementAt(i).getString(JSON_PROPERTY_PRODUCTS_PRICE);
			inv.m_name = products.elementAt(i).getString(JSON_PROPERTY_PRODUCTS_NAME);
			// Duplicate product ids keep the last entry. A null id makes Hashtable.put throw,
			// which the callers' catch turns into onInventoryFailure.
			inventory.put(products.elementAt(i).getString(JSON_PROPERTY_PRODUCTS_PRODUCT), inv);
		}

		// The callback is made on whichever thread parsed the data: the download thread for server
		// data, or the caller's thread for the local asset.
		instance.onInventoryReceived(inventory);
	}

	/**
	 * Returns null when the data is usable; otherwise it returns a message for the first failing
	 * check. The order is: props present, "game" present and equal to the expected tag, "market"
	 * present and equal to the variant's server name, then a non-empty "products" array whose
	 * first entry has all three fields, and no price starting with "-".
	 */
	private static String doSanityTestOnServerData(final MixedHash props, int iapVariant)
	{
		String debugString = null;
		if (props == null)
		{
			debugString = "props is null";
		}
		else if (props.getString(JSON_PROPERTY_GAME) == null)
		{
			debugString = JSON_PROPERTY_GAME + " prop is null";
		}
		else if (!props.getString(JSON_PROPERTY_GAME).equals("bounty"))
		{
			debugString = JSON_PROPERTY_GAME + " is wrong. expected " + "bounty" + " got " + props.getString(JSON_PROPERTY_GAME);
		}
		else if (props.getString(JSON_PROPERTY_MARKET) == null)
		{
			debugString = JSON_PROPERTY_MARKET + " prop is null";
		}
		else if (!props.getString(JSON_PROPERTY_MARKET).equals(iapVariantToGluServerName(iapVariant)))
		{
			// For example, with iapVariant IAP_PROVIDER_GOOGLE, a document whose market is "boku"
			// fails here with "expected google got boku".
			debugString = JSON_PROPERTY_MARKET + " is wrong. expected " + iapVariantToGluServerName(iapVariant) + " got " + props.getString(JSON_PROPERTY_MARKET);
		}
		else
		{
			Vector<MixedHash> products = props.getMixedHashVector(JSON_PROPERTY_PRODUCTS);
			if (products == null)
			{
				debugString = JSON_PROPERTY_PRODUCTS + " prop is null";
			}
			else if (products.size() == 0)
			{
				debugString = "no " + JSON_PROPERTY_PRODUCTS + " on array";
			}
			else if (products.elementAt(0).getString(JSON_PROPERTY_PRODUCTS_PRODUCT) == null)
			{
				debugString = "first product property \"" + JSON_PROPERTY_PRODUCTS_PRODUCT + "\" is null";
			}
			else if (products.elementAt(0).getString(JSON_PROPERTY_PRODUCTS_PRICE) == null)
			{
				debugString = "first product property \"" + JSON_PROPERTY_PRODUCTS_PRICE + "\" is null";
			}
			else if (products.elementAt(0).getString(JSON_PROPERTY_PRODUCTS_NAME) == null)
			{
				debugString = "first product property \"" + JSON_PROPERTY_PRODUCTS_NAME + "\" is null";
			}
			else
			{
				// Rejects any product whose price string starts with "-", reporting the first such
				// index; for example, "-0.99" at index 3 gives "product 3 has negative value.".
				for (int i = 0; i < products.size(); ++i)
				{
					if (products.elementAt(i).getString(JSON_PROPERTY_PRODUCTS_PRICE).startsWith("-"))
					{
						debugString = "product " + i + " has negative value.";
						return debugString;
					}
				}
				// Reached only when every check passed; returning null tells parseJSONData to go
				// on.
				return null;
			}
		}
		return debugString;
	}

	/**
	 * Debug dump of a parsed document. It reads products 0, 4 and 11, so it needs at least twelve
	 * products, or elementAt throws.
	 */
	private static void printTestJSONParse(final MixedHash props)
	{
		Debug.log("Parsed the JSON. (probably) Lets see what we have...");
		Debug.log(JSON_PROPERTY_GAME + "=" + props.getString(JSON_PROPERTY_GAME));
		Debug.log(JSON_PROPERTY_MARKET + "=" + props.getString(JSON_PROPERTY_MARKET));
		Debug.log("first product=" + props.getMixedHashVector(JSON_PROPERTY_PRODUCTS).elementAt(0).getString(JSON_PROPERTY_PRODUCTS_PRODUCT));
		Debug.log("fifth price=" + props.getMixedHashVector(JSON_PROPERTY_PRODUCTS).elementAt(4).getString(JSON_PROPERTY_PRODUCTS_PRICE));
		Debug.log("twelth name=" + props.getMixedHashVector(JSON_PROPERTY_PRODUCTS).elementAt(11).getString(JSON_PROPERTY_PRODUCTS_NAME));
	}

	/**
	 * Both async purchase messages are queued as non-modal alerts with a duration argument of
	 * 10000, using localized strings from the app resources.
	 */
	public static void displayAsyncSuccessMessage()
	{
		NonModalAlertView.queueAlert(GluUtil.getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), 10000);
	}

	public static void displayAsyncFailureMessage()
	{
		NonModalAlertView.queueAlert(GluUtil.getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE), 10000);
	}

	/**
	 * Overlay view holding two subviews: the provider button and an animated dialog. Each
	 * subview's visibility is a bit in m_subviewMask, and its screen rect is kept in
	 * m_subviewRects. The union of the visible rects decides where overlay view 0 sits and how
	 * large it is.
	 */
	public static class IAPView extends View
	{
	    /**
	     * The 0xC0 alpha byte here matches the alpha of the paint colors set in the constructor.
	     */
	    private static final int TRANSPARENCY_MASK              = 0xC0000000;
	    /**
	     * Time in milliseconds for the dialog to grow from nothing to full size; the button rects
	     * are set, and touches reach them, only after it has passed.
	     */
	    private static final int DIALOG_OPEN_TIME               = 500;

	    /**
	     * Base sizes, turned into device sizes by GluUtil.scaleRelativeToG1 in
	     * scaleLayoutConstants; the dialog base size is for landscape.
	     */
	    private static final int g1_FONT_SIZE                   = 18;
	    private static final int g1_ROUND_RECT_STROKE_WIDTH     = 6;
	    private static final int g1_DIALOG_WIDTH_LANDSCAPE      = 280;
	    private static final int g1_DIALOG_HEIGHT_LANDSCAPE     = 150;
	    private static final int g1_BUTTON_WIDTH                = 60;
	    private static final int g1_BUTTON_HEIGHT               = 40;
	    private static final int g1_BUTTON_BOTTOM_MARGIN        = 12;
	    private static final int g1_BUTTON_CENTER_MARGIN        = 24;

	    /**
	     * Start as the base sizes and are replaced with scaled values in the constructor before
	     * any paint uses them.
	     */
	    private int FONT_SIZE                   = g1_FONT_SIZE;
	    private int ROUND_RECT_STROKE_WIDTH     = g1_ROUND_RECT_STROKE_WIDTH;
	    private int DIALOG_WIDTH                = g1_DIALOG_WIDTH_LANDSCAPE;
	    private int DIALOG_HEIGHT               = g1_DIALOG_HEIGHT_LANDSCAPE;
	    private int BUTTON_WIDTH                = g1_BUTTON_WIDTH;
	    private int BUTTON_HEIGHT               = g1_BUTTON_HEIGHT;
	    private int BUTTON_BOTTOM_MARGIN        = g1_BUTTON_BOTTOM_MARGIN;
	    private int BUTTON_CENTER_MARGIN        = g1_BUTTON_CENTER_MARGIN;

	    private Paint m_textPaint               = null;
	    private Paint m_roundRectOuterPaint     = null;
	    private Paint m_roundRectInnerPaint     = null;

	    /**
	     * Milliseconds the dialog has been shown, advanced only in onDraw and reset to 0 when the
	     * window turns INVISIBLE.
	     */
	    private int m_dialogTimer               = 0;
	    private long m_lastTickTime             = 0;

	    /**
	     * Reused on every frame. The three button rects are refreshed only once the dialog is
	     * fully open and are the rects onTouchEvent tests.
	     */
	    private RectF m_innerRectBounds         = new RectF();
	    private RectF m_outerRectBounds         = new RectF();
	    private Rect m_buttonPositiveRectBounds = new Rect();
	    private Rect m_buttonNegativeRectBounds = new Rect();
	    private Rect m_buttonNeutralRectBounds = new Rect();

	    public static final int DIALOG_TYPE_YES_NO                  = 1;
	    public static final int DIALOG_TYPE_ALERT                   = 2;

	    /**
	     * Compared with DIALOG_TYPE_YES_NO and DIALOG_TYPE_ALERT to choose which button rects a
	     * touch is tested against; 0 matches neither.
	     */
	    private int m_dialogType            = 0;
	    /**
	     * Bit n set means subview n is visible; for example, 3 means both the button and the
	     * dialog are shown.
	     */
	    private int m_subviewMask           = 0;
	    private Rect[] m_subviewRects       = new Rect[IAP_SUBVIEW_COUNT];
        
        public IAPView(Context context)
        {
            super(context);
            // Scaling runs first so that FONT_SIZE and ROUND_RECT_STROKE_WIDTH already hold device
            // sizes when the paints below are set up.
            scaleLayoutConstants();

            for (int i = 0; i < m_subviewRects.length; ++i)
            {
                // A left edge of -1 marks a rect with no bounds; recalculateIAPViewBounds skips
                // such rects even when their visibility bit is set.
                m_subviewRects[i] = new Rect(-1, -1, -1, -1);
            }

            m_textPaint = new Paint();
            m_textPaint.setAntiAlias(true);
            m_textPaint.setFilterBitmap(true);
            m_textPaint.setTextSize(FONT_SIZE);
            m_textPaint.setColor(0xC0FFFFFF);
            m_textPaint.setTextAlign(Paint.Align.CENTER);
            m_textPaint.setFakeBoldText(true);

            m_roundRectOuterPaint = new Paint();
            m_roundRectOuterPaint.setAntiAlias(true);
            m_roundRectOuterPaint.setStrokeWidth(ROUND_RECT_STROKE_WIDTH);
            m_roundRectOuterPaint.setColor(0xC01BA038);

            m_roundRectInnerPaint = new Paint();
            m_roundRectInnerPaint.setAntiAlias(true);
            m_roundRectInnerPaint.setStrokeWidth(ROUND_RECT_STROKE_WIDTH);
            m_roundRectInnerPaint.setColor(0xC02BFF59);
        }
        
        public boolean isSubviewVisible(int subview)
        {
            return ((m_subviewMask & (1 << subview)) != 0);
        }

        /**
         * Showing a subview sets its bit and recomputes the overlay bounds, but its rect stays -1
         * until setSubviewBounds gives it a position. Hiding it clears the bit and resets the rect
         * to -1.
         */
        public void setSubviewVisible(int subview, boolean visible)
        {
            if (visible)
            {
                m_subviewMask |= (1 << subview);
                recalculateIAPViewBounds();
            }
            else
            {
                m_subviewMask &= ~(1 << subview);
                setSubviewBounds(subview, -1, -1, -1, -1);
            }
        }

        /**
         * Stores the rect in screen coordinates as left, top, right, bottom, then recomputes the
         * overlay bounds, so any change to a subview moves or resizes the overlay at once.
         */
        public void setSubviewBounds(int subview, int x1, int y1, int x2, int y2)
        {
            m_subviewRects[subview].left = x1;
            m_subviewRects[subview].top = y1;
            m_subviewRects[subview].right = x2;
            m_subviewRects[subview].bottom = y2;
            recalculateIAPViewBounds();
        }

        /**
         * Sets overlay view 0 to the smallest rect enclosing all visible subviews that have
         * bounds, or hides it when none qualify.
         */
        private void recalculateIAPViewBounds()
        {
            boolean viewVisible = false;
            // The start values act as sentinels for the min and max fold. For example, rects
            // (10,10,50,30) and (20,5,100,40) give x1 10, y1 5, x2 100 and y2 40, so the overlay
            // is placed at (10,5) with size 90 by 35.
            int x1 = 0xFFFF, y1 = 0xFFFF, x2 = -0xFFFF, y2 = -0xFFFF;

            for (int i = 0; i < m_subviewRects.length; ++i)
            {
                if (m_subviewRects[i].left != -1 && isSubviewVisible(i))
                {
                    viewVisible = true;
                    x1 = Math.min(x1, m_subviewRects[i].left);
                    y1 = Math.min(y1, m_subviewRects[i].top);
                    x2 = Math.max(x2, m_subviewRects[i].right);
                    y2 = Math.max(y2, m_subviewRects[i].bottom);
                }
            }

            GluCanvasOverlayGroup.instance.setViewVisibility(IAP_SUBVIEW_PAYPAL_BUTTON, viewVisible);

            if (viewVisible)
            {
            	GluCanvasOverlayGroup.instance.setViewXY(IAP_SUBVIEW_PAYPAL_BUTTON, x1, y1);
            	GluCanvasOverlayGroup.instance.setViewWH(IAP_SUBVIEW_PAYPAL_BUTTON, x2 - x1, y2 - y1);
            }
        }

        /**
         * Converts every base size to device size. In portrait mode, the dialog width and height
         * are then exchanged.
         */
        private void scaleLayoutConstants()
        {
            FONT_SIZE                   = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
            ROUND_RECT_STROKE_WIDTH     = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_STROKE_WIDTH);
            BUTTON_WIDTH                = GluUtil.scaleRelativeToG1(g1_BUTTON_WIDTH);
            BUTTON_HEIGHT               = GluUtil.scaleRelativeToG1(g1_BUTTON_HEIGHT);
            BUTTON_BOTTOM_MARGIN        = GluUtil.scaleRelativeToG1(g1_BUTTON_BOTTOM_MARGIN);
            BUTTON_CENTER_MARGIN        = GluUtil.scaleRelativeToG1(g1_BUTTON_CENTER_MARGIN);
            DIALOG_WIDTH = GluUtil.scaleRelativeToG1(g1_DIALOG_WIDTH_LANDSCAPE);
            DIALOG_HEIGHT = GluUtil.scaleRelativeToG1(g1_DIALOG_HEIGHT_LANDSCAPE);

            // The three XORs swap the two values without a temporary; for example, 280 and 150
            // become 150 and 280.
            if (GluUtil.isPortraitMode())
            {
                // fit dialog to portrait mode
                DIALOG_WIDTH ^= DIALOG_HEIGHT;
                DIALOG_HEIGHT ^= DIALOG_WIDTH;
                DIALOG_WIDTH ^= DIALOG_HEIGHT;
            }
        }

        @Override
        public void onWindowVisibilityChanged(int visibility)
        {
            super.onWindowVisibilityChanged(visibility);

            // Hiding resets the timer, so the dialog plays its opening growth again next time.
            // Showing resets m_lastTickTime, so the time spent hidden is not added to the timer.
            if (visibility == View.INVISIBLE) m_dialogTimer = 0;
            else if (visibility == View.VISIBLE) m_lastTickTime = System.currentTimeMillis();
        }

        @Override
        public void onDraw(Canvas canvas)
        {
        	// Subview rects are in screen coordinates while the canvas starts at the overlay's
        	// top-left corner. Each subview is drawn after translating by its offset from the
        	// overlay rect, and the translation is undone afterwards.
        	final Rect parentRect = GluCanvasOverlayGroup.instance.m_views.elementAt(IAP_SUBVIEW_PAYPAL_BUTTON).m_rect;

        	if (isSubviewVisible(IAP_SUBVIEW_PAYPAL_BUTTON) && GluPaypal.instance != null)
        	{
		        int transX = m_subviewRects[IAP_SUBVIEW_PAYPAL_BUTTON].left - parentRect.left;
		        int transY = m_subviewRects[IAP_SUBVIEW_PAYPAL_BUTTON].top - parentRect.top;
		        canvas.translate(transX, transY);
		        GluPaypal.instance.drawButton(canvas);
		        canvas.translate(-transX, -transY);
        	}
        	
            if (isSubviewVisible(IAP_SUBVIEW_DIALOG))
            {
                int transX = m_subviewRects[IAP_SUBVIEW_DIALOG].left - parentRect.left;
                int transY = m_subviewRects[IAP_SUBVIEW_DIALOG].top - parentRect.top;
                canvas.translate(transX, transY);
                long curTickTime = System.currentTimeMillis();
                // The timer advances by the wall-clock time since the last drawn frame; it is not
                // driven by any tick call.
                m_dialogTimer += (int)(curTickTime - m_lastTickTime);
                m_lastTickTime = curTickTime;

                if (m_dialogTimer > 0)
                {
                    // the dialog grows to full size over the first 500 ms
                    int trueDialogWidth = DIALOG_WIDTH * Math.min(m_dialogTimer, DIALOG_OPEN_TIME) / DIALOG_OPEN_TIME;
                    // The size scales linearly with the timer, capped at full size. With
                    // DIALOG_WIDTH 280 and a timer of 250 ms, the width is 280 * 250 / 500 = 140.
                    int trueDialogHeight = DIALOG_HEIGHT * Math.min(m_dialogTimer, DIALOG_OPEN_TIME) / DIALOG_OPEN_TIME;

                    if (trueDialogWidth > 0 && trueDialogHeight > 0)
                    {
                        // Subtraction binds tighter than >>, so this centers the dialog on screen:
                        // a screen width of 480 and a dialog width of 140 give left = 340 >> 1 =
                        // 170.
                        m_outerRectBounds.left = GluUtil.getScreenWidth() - trueDialogWidth >> 1;
                        m_outerRectBounds.top = GluUtil.getScreenHeight() - trueDialogHeight >> 1;
                        m_outerRectBounds.right = m_outerRectBounds.left + trueDialogWidth;
                        m_outerRectBounds.bottom = m_outerRectBounds.top + trueDialogHeight;
                        m_innerRectBounds.left = m_outerRectBounds.left + ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.top = m_outerRectBounds.top + ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.right = m_outerRectBounds.right - ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.bottom = m_outerRectBounds.bottom - ROUND_RECT_STROKE_WIDTH;

                        // The inner fill is drawn only once the dialog is wider and taller than
                        // twice the stroke width; early frames show only the outer rect.
                        if (m_innerRectBounds.right > m_innerRectBounds.left && m_innerRectBounds.bottom > m_innerRectBounds.top)
                            canvas.drawRoundRect(m_innerRectBounds, ROUND_RECT_STROKE_WIDTH, ROUND_RECT_STROKE_WIDTH, m_roundRectInnerPaint);

                        canvas.drawRoundRect(m_outerRectBounds, ROUND_RECT_STROKE_WIDTH, ROUND_RECT_STROKE_WIDTH, m_roundRectOuterPaint);

                        // The button rects are laid out only once the dialog has reached full
                        // size, which is the same moment onTouchEvent starts testing them.
                        if (m_dialogTimer >= DIALOG_OPEN_TIME)
                        {
                            m_buttonPositiveRectBounds.bottom = (int)m_outerRectBounds.bottom - BUTTON_BOTTOM_MARGIN;
                            m_buttonPositiveRectBounds.top = m_buttonPositiveRectBounds.bottom - BUTTON_HEIGHT;
                            // The positive and negative buttons sit on either side of the screen
                            // center, with a gap of BUTTON_CENTER_MARGIN. With a width of 480 and
                            // a margin of 24, the positive button's right edge is 228 and the
                            // negative button's left edge is 252.
                            m_buttonPositiveRectBounds.right = GluUtil.getScreenWidth() - BUTTON_CENTER_MARGIN >> 1;
                            m_buttonPositiveRectBounds.left = m_buttonPositiveRectBounds.right - BUTTON_WIDTH;

                            m_buttonNegativeRectBounds.bottom = m_buttonPositiveRectBounds.bottom;
                            m_buttonNegativeRectBounds.top = m_buttonPositiveRectBounds.top;
                            m_buttonNegativeRectBounds.left = GluUtil.getScreenWidth() + BUTTON_CENTER_MARGIN >> 1;
                            m_buttonNegativeRectBounds.right = m_buttonNegativeRectBounds.left + BUTTON_WIDTH;

                            m_buttonNeutralRectBounds.bottom = m_buttonPositiveRectBounds.bottom;
                            m_buttonNeutralRectBounds.top = m_buttonPositiveRectBounds.top;
                            // The neutral button is centered: with a width of 480 and a button
                            // width of 60, its left edge is (480 - 60) >> 1 = 210.
                            m_buttonNeutralRectBounds.left = GluUtil.getScreenWidth() - BUTTON_WIDTH >> 1;
                            m_buttonNeutralRectBounds.right = m_buttonNeutralRectBounds.left + BUTTON_WIDTH;
                        }
                    }
                }

                canvas.translate(-transX, -transY);
            }
            
            // Requests another frame after every draw; this continuous redraw is what keeps
            // m_dialogTimer and the growth animation moving.
            invalidate();
        }
        
    	@Override
    	public boolean onTouchEvent(MotionEvent event)
    	{
    		final Rect parentRect = GluCanvasOverlayGroup.instance.m_views.elementAt(IAP_SUBVIEW_PAYPAL_BUTTON).m_rect;

    		// Touches are consumed only while the dialog subview is visible; in every other case,
    		// false is returned so the event goes on to other views.
    		boolean retValue = false;
		    if (isSubviewVisible(IAP_SUBVIEW_DIALOG))
		    {
		    	// During the opening growth, touches are swallowed without being tested against
		    	// any button.
		    	if (m_dialogTimer >= DIALOG_OPEN_TIME)
            	{
            		final int x = (int)event.getX();
            		final int y = (int)event.getY();
            		
            		if (m_dialogType == DIALOG_TYPE_YES_NO)
            		{
            			if (GluUtil.isInRect(m_buttonPositiveRectBounds, x, y))
            			{
            				// hit the 'ok' button
            			}
            			else if (GluUtil.isInRect(m_buttonNegativeRectBounds, x, y))
            			{
            				// hit the 'cancel' button
            			}
            		}
            		else if (m_dialogType == DIALOG_TYPE_ALERT)
            		{
            			if (GluUtil.isInRect(m_buttonNeutralRectBounds, x, y))
            			{
            				// hit the 'ok' button
            			}
            		}
            	}
	            
	            // Set whether or not a button was hit, so nothing behind an open dialog receives
	            // the touch.
	            retValue = true; // ...consume the touch event
		    }
		    else if (isSubviewVisible(IAP_SUBVIEW_PAYPAL_BUTTON))
		    {
	            GluPaypal paypal = GluPaypal.instance;
		    }
    	
    		return retValue;
    	}
    }
}
