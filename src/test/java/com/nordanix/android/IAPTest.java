/*
 * Drives the app's in-app purchase layer the way the native engine would, through
 * GluJNICallback.iapEvent and iapGetter, and checks which provider the properties select and how
 * each provider's purchase ends. Each test starts the app and calls choose, which writes the IAP
 * properties, rebuilds the settings and sends the init event. It then sends a buy event, answers
 * the provider's dialog or card form, and reads the callback the engine received with tick.
 * Timeouts are reached by passing elapsed milliseconds to tick rather than by waiting. Stub
 * payment flags and provider choices live in statics, so tearDown resets them after each test.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.nordanix.android.ShenZhouFu.ShenZhouFu;
import com.nordanix.android.ckcn.R;
import com.tencent.webnet.WebNetInterface;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShenZhouFuHandler;

/**
 * J14 provider choice and the engine's IAP protocol, J16 Tencent, J17 ShenZhouFu, J18 Google Play,
 * PayPal, Alipay and Boku: the engine's part is played through GluJNICallback.iapEvent/iapGetter.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
	/**
	 * The product id used in every purchase; the tests expect it to map to itself in
	 * IAP.m_realToNativeProductIdHash.
	 */
	static final String ITEM = "com.nordanix.bounty.SOFT_CASH_01";

	/**
	 * Statics outlive a test, so a paid flag or pending poll count left set here would turn the
	 * next test's unpaid purchase into a completed one.
	 */
	@After
	public void tearDown()
	{
		WebNetInterface.sm_paid = false;
		ShenZhouFuHandler.sm_paid = false;
		ShenZhouFuHandler.sm_pendingPolls = 0;
		GameLet.IS_QQ_SDK = false;
	}

	/**
	 * Sets properties as the properties file would, then lets the app pick and init its provider,
	 * and waits for the inventory fetch that init starts.
	 */
	static void choose(String... keyValues) throws Exception
	{
		// The log is cleared so that the waits in this method and in the tests match only lines
		// written after this choice.
		ShadowLog.clear();
		// The five selection keys are blanked first, so a provider picked by an earlier call
		// cannot leak into this one; only the pairs passed in are set.
		for (String key : new String[] { "Glu-No-IAP", "Glu-IAP-Type", "Glu-Market-Enabled", "Glu-Boku-Enabled", "Glu-PayPal-Enabled" })
			setProperty(key, "");
		// keyValues is read as key, value pairs, two at a time; an odd count throws on the missing
		// value.
		for (int i = 0; i < keyValues.length; i += 2)
			setProperty(keyValues[i], keyValues[i + 1]);
		// Settings must be rebuilt from the properties before createIAPInstance, because the
		// provider is picked from those settings.
		Settings.determineSettingsFromPropertiesFile();
		IAP.createIAPInstance();
		event(IAP.IAP_EVENT_INIT, 0, null);
		// Only the Google provider is waited for, until its inventory fetch has either succeeded
		// or failed to parse; waitFor fails the test if neither appears in time.
		if (IAP.instance instanceof GluGoogleIAP)
			waitFor(() -> logged("Successful get from server") || logged("Failed to parse inventory"));
	}

	static void setProperty(String key, String value)
	{
		// Both property maps get the value, so code that reads either the activity's or the
		// application's properties sees the same choice.
		GameLet.instance.m_nativeProperties.put(key, value);
		GluApplication.instance.m_nativeProperties.put(key, value);
	}

	static int event(int type, int param, String productId)
	{
		// The product id is passed as its default-charset bytes, as the engine would send it; a
		// null id stays null.
		return GluJNICallback.iapEvent(type, param, productId == null ? null : productId.getBytes());
	}

	/** The engine's tick: the IAP callback that then reached the engine ("code param productId"), or null. */
	static String tick(int ms) throws Exception
	{
		// The first read is discarded, so the loop below scans only the calls read after this
		// tick's event.
		TestApp.engineCalls();
		event(IAP.IAP_EVENT_TICK, ms, null);
		// Only the first iapCallbackEvent call is returned, with its prefix removed, e.g. "12 0
		// com.nordanix.bounty.SOFT_CASH_01" for a callback code of 12.
		for (String call : TestApp.engineCalls())
			if (call.startsWith("iapCallbackEvent "))
				return call.substring("iapCallbackEvent ".length());
		return null;
	}

	static String callback(int callbackEvent)
	{
		// Builds the form tick returns for a callback on ITEM, with a parameter of 0.
		return callbackEvent + " 0 " + ITEM;
	}

	/** Waits for a dialog with this text to show, and returns it. */
	static AlertDialog dialog(String text) throws Exception
	{
		// The dialog counts only while it is showing and its decor view's description contains the
		// text, so a dialog already dismissed with the same words is not matched.
		waitFor(() ->
		{
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && TestApp.describe(d.getWindow().getDecorView()).contains(text);
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the result is ready before the
		// next tick.
		ShadowLooper.idleMainLooper();
	}

	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Polls up to 100 times, 50 ms apart, about 5 s in all, idling the main looper between
		// tries so posted work can run; the final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 100 && !done.call(); ++i)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	static boolean logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg != null && item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void providerIsChosenFromProperties() throws Exception
	{
		TestApp.start();
		choose("Glu-No-IAP", "true", "Glu-IAP-Type", "tencent");
		// Glu-No-IAP wins over a provider type: no instance is made even though tencent is named.
		assertNull(IAP.instance);
		// With no provider the engine is told IAP is unsupported, and the currency symbol getter
		// still answers, with "@".
		assertEquals(0, event(IAP.IAP_EVENT_IS_IAP_SUPPORTED, 0, null));
		assertEquals("@", new String(GluJNICallback.iapGetter(IAP.IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL, null)));
		// With every key blank no provider is chosen either.
		choose();
		assertNull(IAP.instance);

		String[][] choices = { { "Glu-IAP-Type", "shenzhoufu" }, { "Glu-IAP-Type", "tompay" }, { "Glu-IAP-Type", "alipay" }, { "Glu-IAP-Type", "tencent" },
				{ "Glu-Market-Enabled", "true" }, { "Glu-Boku-Enabled", "true" }, { "Glu-PayPal-Enabled", "true" } };
		Class<?>[] providers = { ShenZhouFuIAP.class, TomPayIAP.class, AlipayIAP.class, TencentIAP.class, GluGoogleIAP.class, GluBokuIAP.class, GluPaypal.class };
		// choices and providers are parallel arrays: the property pair at index i must yield the
		// provider class at the same index.
		for (int i = 0; i < choices.length; ++i)
		{
			choose(choices[i]);
			assertEquals(providers[i], IAP.instance.getClass());
			assertEquals(1, event(IAP.IAP_EVENT_IS_IAP_SUPPORTED, 0, null));
			assertEquals(ITEM, IAP.m_realToNativeProductIdHash.get(ITEM));
		}
		// Boku is the dummy provider: no item of it is supported
		choose("Glu-Boku-Enabled", "true");
		assertEquals(0, event(IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, ITEM));
	}

	@Test
	public void googleLoadsInventoryAndEndsUnpaidCancelledOrTimedOut() throws Exception
	{
		TestApp.start();
		choose("Glu-Market-Enabled", "true");
		// The inventory loads on another thread, so the test polls until the engine's query
		// reports it.
		waitFor(() -> event(IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED, 0, null) == 1);
		assertEquals(1, event(IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, ITEM));
		assertEquals(0, event(IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, "com.nordanix.bounty.UNKNOWN"));
		assertEquals("1.99", new String(GluJNICallback.iapGetter(IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE, ITEM.getBytes())));
		assertEquals("Pile of Cash", new String(GluJNICallback.iapGetter(IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME, ITEM.getBytes())));

		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Pay with Google Play?"), DialogInterface.BUTTON_POSITIVE);
		// The positive button starts a real Google Play purchase that cannot complete here, so the
		// engine is told it failed.
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_FAILED), tick(16));

		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Pay with Google Play?"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED), tick(16));

		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		// A purchase with no answer stays open through 59999 ms of ticks and times out on the next
		// 1 ms, at 60000 ms in all.
		assertNull(tick(59999));
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT), tick(1));
	}

	@Test
	public void paypalShowsItsButtonRetriesInventoryAndEndsUnpaid() throws Exception
	{
		GameViewTest.startGame();
		// the inventory host answers for the google market: the sanity test fails
		choose("Glu-PayPal-Enabled", "true");
		// The PayPal provider fetches the same inventory URL, which answers for the Google market,
		// so the market check rejects it and nothing loads.
		waitFor(() -> logged("market is wrong. expected paypal"));
		assertEquals(0, event(IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED, 0, null));
		// The URL is pointed at the PayPal market before the retry, so the next fetch passes the
		// market check.
		setProperty("Glu-IAP-Inventory-URL", "http://127.0.0.1:18080/iap/gunbros.txt?market=paypal");
		// 59000 ms of ticks do not start the retry yet; the extra 1000 ms below, 60000 ms in all,
		// do.
		event(IAP.IAP_EVENT_TICK, 59000, null);
		assertEquals(0, event(IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED, 0, null));
		event(IAP.IAP_EVENT_TICK, 1000, null);
		waitFor(() -> event(IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED, 0, null) == 1);
		assertEquals(1, event(IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, ITEM));

		assertEquals(1, event(IAP.IAP_EVENT_DOES_IAP_HAVE_BUTTON, 0, null));
		// The button center is packed into one int: x in the high 16 bits, y in the low, so 200
		// and 100 here become centerX 200 and centerY 100.
		event(IAP.IAP_EVENT_SET_BUTTON_CENTER_XY, (200 << 16) | 100, null);
		event(IAP.IAP_EVENT_SET_BUTTON_VISIBLE, 1, null);
		// Visibility and position are applied on the main thread, so the looper is idled before
		// the overlay view is read.
		ShadowLooper.idleMainLooper();
		GluCanvasOverlayGroup.CanvasView button = GluCanvasOverlayGroup.instance.m_views.elementAt(IAP.IAP_SUBVIEW_PAYPAL_BUTTON);
		assertTrue(button.m_visible);
		assertEquals(200, button.m_rect.centerX());
		assertEquals(100, button.m_rect.centerY());
		event(IAP.IAP_EVENT_SET_BUTTON_VISIBLE, 0, null);
		assertFalse(button.m_visible);

		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Pay with PayPal?"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_FAILED), tick(16));
	}

	@Test
	public void alipayEndsUnpaid() throws Exception
	{
		TestApp.start();
		// Alipay is given the test market's inventory URL before it is chosen, since init starts
		// the fetch.
		setProperty("Glu-IAP-Inventory-URL", "http://127.0.0.1:18080/iap/gunbros.txt?market=test");
		choose("Glu-IAP-Type", "alipay");
		// Waiting on item support instead of the inventory log, because choose waits only for the
		// Google provider.
		waitFor(() -> event(IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, ITEM) == 1);
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Pay with Alipay?"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_FAILED), tick(16));
	}

	@Test
	public void tencentSmsBuyIsRefusedCancelledOrPaid() throws Exception
	{
		TestApp.start();
		choose("Glu-IAP-Type", "tencent");
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Billing point 1"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_FAILED), tick(16));

		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Billing point 1"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED), tick(16));

		// With the stub's paid flag set, the same positive answer now completes the purchase.
		WebNetInterface.sm_paid = true;
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		press(dialog("Billing point 1"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED), tick(16));
	}

	/** Starts the game cold with the Tencent provider and a trial of two seconds left, and lets it run out. */
	static GameLet expireTrial() throws Exception
	{
		GameLet game = TestApp.start();
		// The trial time is written to the "data" preferences before the game starts, so the game
		// starts with two seconds left.
		game.getSharedPreferences("data", 0).edit().putString("leftTime", "2").commit();
		choose("Glu-IAP-Type", "tencent");
		GameViewTest.play(game);
		// The countdown reaching 1 is the point at which the test expects the pay-now dialog.
		waitFor(() -> "1".equals(TencentIAP.get_demo("leftTime")));
		press(dialog(game.getString(R.string.QQ_PAY_NOW)), DialogInterface.BUTTON_POSITIVE);
		return game;
	}

	@Test
	public void tencentTrialCountsDownAndExitsWhenUnpaid() throws Exception
	{
		GameLet game = expireTrial();
		assertEquals("0", TencentIAP.get_demo("leftTime"));
		press(dialog(game.getString(R.string.QQ_PAY_FAIL)), DialogInterface.BUTTON_POSITIVE);
		// An unpaid trial ends with the game finishing once the failure dialog is confirmed.
		assertTrue(game.isFinishing());
	}

	@Test
	public void paidTrialStartsNoTimerOnResume() throws Exception
	{
		WebNetInterface.sm_paid = true;
		GameLet game = expireTrial();
		press(dialog(game.getString(R.string.QQ_PAY_SUCCEESS)), DialogInterface.BUTTON_POSITIVE);
		assertFalse(game.isFinishing());
		// Pausing and resuming would restart the trial timer; a paid trial must leave it null.
		TestApp.sm_controller.pause().resume();
		assertNull(TencentIAP.timer);
	}

	/** Buys through ShenZhouFu up to its card form. */
	static ActivityController<ShenZhouFu> cardForm() throws Exception
	{
		GameLet game = TestApp.start();
		choose("Glu-IAP-Type", "shenzhoufu");
		event(IAP.IAP_EVENT_BUY_PRODUCT, 0, ITEM);
		// ShenZhouFu confirms with the amount and product id before it opens its card form.
		press(dialog("do you want pay 12 for " + ITEM), DialogInterface.BUTTON_POSITIVE);
		// The confirm starts the form as a separate activity; the test builds that activity from
		// the recorded intent, since Robolectric does not start it.
		Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(ShenZhouFu.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShenZhouFu.class, intent).setup();
	}

	static void fillAndPay(ShenZhouFu form)
	{
		((EditText) form.findViewById(R.id.szf_sn)).setText("1234567890");
		((EditText) form.findViewById(R.id.szf_pd)).setText("0987654321");
		form.findViewById(R.id.pay).performClick();
	}

	@Test
	public void shenZhouFuCardIsRefusedByTheCardServer() throws Exception
	{
		ShenZhouFu form = cardForm().get();
		// an empty form is not sent
		form.findViewById(R.id.pay).performClick();
		assertFalse(logged("&sn="));

		// a card type's amounts replace the spinner's: the amount picked is the one sent
		((RadioGroup) form.findViewById(R.id.szf_cardType)).check(R.id.radio2);
		Spinner amounts = (Spinner) form.findViewById(R.id.spinner1);
		ShadowLooper.idleMainLooper();
		assertEquals(4, amounts.getCount());
		// Index 3 of those 4 amounts is sent as cardMoney=100 with cardType=2.
		amounts.setSelection(3);
		ShadowLooper.idleMainLooper();
		fillAndPay(form);
		assertTrue(logged("cardMoney=100&cardType=2"));
		// The stub card server refuses the card, so the result dialog shows false and the log
		// holds the server's 403 text.
		press(dialog("false"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("strResult = 403:card refused"));
		assertTrue(form.isFinishing());
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_FAILED), tick(16));

		// The next form starts from what it shows: Mobile and its amounts.
		form = cardForm().get();
		// A new form starts on its default card type, with 7 amounts; with no selection made, the
		// first is sent, as cardMoney=10 and cardType=0.
		assertEquals(7, ((Spinner) form.findViewById(R.id.spinner1)).getCount());
		fillAndPay(form);
		assertTrue(logged("cardMoney=10&cardType=0"));
	}

	@Test
	public void shenZhouFuCancelledPaidOrTimedOut() throws Exception
	{
		ShenZhouFu form = cardForm().get();
		form.findViewById(R.id.cancel).performClick();
		assertTrue(form.isFinishing());
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED), tick(16));

		// The card is confirmed on the last of the 20 polls, 2 s apart.
		ShenZhouFuHandler.sm_paid = true;
		// 19 polls stay pending and the 20th is answered paid; at 2 s apart the 19 gaps take 38 s,
		// hence the sleep below.
		ShenZhouFuHandler.sm_pendingPolls = 19;
		form = cardForm().get();
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(2);
		ShadowLooper.idleMainLooper();
		fillAndPay(form);
		Thread.sleep(38000);
		press(dialog("true"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED), tick(16));

		// The form is opened and left unanswered, so only the 60000 ms of ticks end the purchase,
		// as a timeout.
		cardForm();
		assertNull(tick(59999));
		assertEquals(callback(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT), tick(1));
	}
}
