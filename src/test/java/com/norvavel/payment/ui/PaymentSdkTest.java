/*
 * Drives the payment SDK end to end under Robolectric. Each test starts the app, triggers a
 * purchase through engine IAP events and clicks through the SDK's dialogs, finding views by tag.
 * It then checks what reaches the engine and the billing server. The helpers form a chain: waitFor
 * runs the main looper and polls a condition, dialogWith and openChoice build on it to reach the
 * choice screen, and engineTick checks the purchase state and then the engine callback.
 * PaymentHandler's static fields are shared between the tests and the server, so unpaid resets
 * them after each test.
 */
package com.norvavel.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordanix.android.GameLet;
import com.nordanix.android.GluJNICallback;
import com.nordanix.android.TestApp;
import com.nordanix.android.TomPayIAP;
import com.nordanix.android.ckcn.R;
import com.norvavel.gpointpayment.MsgPushInfoService;
import com.norvavel.gpointpayment.TomPaymentStartup;
import com.norvavel.gpointpayment.components.TomPayChoiceUI;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.PaymentHandler;

/**
 * J15, J23, J24, J25, J26 and J30: the payment SDK from the app's start, a buy as the engine asks
 * for it (GluJNICallback.iapEvent) and the stub billing server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
    /**
     * Product id sent as bytes with the buy event in openChoice.
     */
    private static final String PRODUCT = "com.nordanix.bounty.HARD_STANDARD_CARD";

    /**
     * Restores the server defaults after each test (unpaid, version "1.0") so that a test that
     * pays or raises the version does not change the next one.
     */
    @After
    public void unpaid() {
        PaymentHandler.sm_paid = false;
        PaymentHandler.sm_latestVersion = "1.0";
    }

    /**
     * Polls up to 300 times, 50 ms apart, so a condition gets about 15 seconds before the test
     * fails. Each round first runs the main looper's pending tasks, since posted dialogs and
     * callbacks only run there. A condition that is already true returns without sleeping.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        // fail throws, so callers never get past waitFor while the condition is false.
        fail("timed out waiting for " + what);
    }

    /** Waits for the latest dialog to be showing and to hold a view with this tag. */
    private static Dialog dialogWith(final int tag) throws InterruptedException {
        // Requires the tag inside the showing dialog's decor view, not just any showing dialog,
        // because the latest dialog changes as the SDK moves between screens.
        waitFor("dialog with " + tag, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewWithTag(tag) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, int tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(Dialog dialog) {
        // The text of the dialog's views as TestApp.describe renders them; assertions search it
        // with contains.
        return TestApp.describe(dialog.getWindow().getDecorView());
    }

    /** The engine inits IAP and buys; the player confirms; the SDK's choice screen opens. */
    static Dialog openChoice() throws Exception {
        // Event 4 initializes IAP before event 2 asks to buy PRODUCT; the buy prompt that follows
        // is an AlertDialog whose positive button confirms.
        GluJNICallback.iapEvent(4, 0, null);
        GluJNICallback.iapEvent(2, 0, PRODUCT.getBytes());
        waitFor("buy prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialogWith(-1711276028);
    }

    /** The engine's tick hands the outcome on (state 1: the item, event 2; state 3: cancelled, event 1) and clears it. */
    private static void engineTick(int expectedState) throws Exception {
        // The state must match before the tick. State 1 expects engine event 2 and any other state
        // expects event 1; engineTick(3), for example, looks for a call starting "iapCallbackEvent
        // 1 0".
        assertEquals(expectedState, TomPayIAP.m_purchasingState);
        // The result is discarded; the check below relies on calls made before the tick not being
        // listed again.
        TestApp.engineCalls();
        // Event 6 is the tick that hands the outcome on, after which the purchasing state must be
        // 0.
        GluJNICallback.iapEvent(6, 16, null);
        assertEquals(0, TomPayIAP.m_purchasingState);
        String event = "iapCallbackEvent " + (expectedState == 1 ? 2 : 1) + " 0";
        List<String> calls = TestApp.engineCalls();
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith(event)));
    }

    @Test
    public void sdkStartsUpFromTheApp() throws Exception {
        // Clears the startup statics so the wait below sees values loaded by this start rather
        // than by an earlier test.
        TomPaymentStartup.startupInfo = null;
        TomPaymentStartup.allProductInfo = null;
        TomPaymentStartup.cardConfig = null;
        // a start in landscape, then one in portrait: the SDK's ids follow the later one
        RuntimeEnvironment.setQualifiers("+land");
        TestApp.start();
        RuntimeEnvironment.setQualifiers("+port");
        GameLet game = TestApp.start();
        waitFor("startup info", () -> TomPaymentStartup.startupInfo != null && TomPaymentStartup.allProductInfo != null);
        assertEquals("app1001", TomPaymentStartup.startupInfo.appId);
        assertEquals(11, TomPaymentStartup.allProductInfo.products.size());
        assertEquals("324", TomPaymentStartup.allProductInfo.products.get(0).name);
        assertEquals(3, TomPaymentStartup.cardConfig.cardOptions.size());
        assertTrue(TomPaymentStartup.settings.bindRewardHint.contains("Email"));
        assertTrue(ResourceIds.bgTop != 0);
        assertEquals(R.drawable.tompay_gf_navi_l_focus, ResourceIds.naviLeftFocus);
        // The device report reaches the server's stats log as a query containing type=2.
        waitFor("device report", () -> PaymentHandler.sm_statsLog.stream().anyMatch(q -> q.contains("type=2")));
        Intent service;
        // Takes started services one by one until the push service turns up or none is left; a
        // null result means it was never started.
        do {
            service = shadowOf(game).getNextStartedService();
        } while (service != null && !MsgPushInfoService.class.getName().equals(service.getComponent().getClassName()));
        assertTrue("push service started", service != null);
    }

    @Test
    public void offersAndDownloadsAnUpdateWhenTheServerVersionDiffers() throws Exception {
        // A server version that differs from the app's makes the SDK offer an update at start.
        PaymentHandler.sm_latestVersion = "1.1";
        // where the file can't be written the download fails, and nothing is installed
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        // A directory at the APK's path blocks writing the file; deleting it below lets the second
        // attempt write update.apk.
        apk.mkdir();
        GameLet game = TestApp.start();
        waitFor("update prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && text(ShadowDialog.getLatestDialog()).contains("1.1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("failed download", () -> ShadowToast.showedToast("下载失败.."));
        apk.delete();
        // After updateVersion, the latest AlertDialog's positive button is clicked again to start
        // a second download.
        TomPaymentStartup.updateVersion("1.1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is an activity intent with the package-archive type whose data ends in
        // update.apk.
        waitFor("install", () -> {
            Intent i = shadowOf(game).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType())
                    && "update.apk".equals(i.getData().getLastPathSegment());
        });
    }

    @Test
    public void paysFromBalanceAndTheEngineGetsItsItem() throws Exception {
        // With sm_paid set, the server reports the balance checked below and accepts the payment.
        PaymentHandler.sm_paid = true;
        TestApp.start();
        Dialog choice = openChoice();
        assertTrue(text(choice), text(choice).contains("本道具需要支付8个G币") && text(choice).contains("账户余额:100000个G币"));
        // The pay view on the choice screen; the unpaid test expects the same tag to be GONE.
        view(choice, -1711276026).performClick();
        Dialog done = dialogWith(1778384900);
        assertTrue(text(done), text(done).contains("支付成功") && text(done).contains("成功支付8个G币"));
        engineTick(1);
    }

    @Test
    public void unpaidBalanceHidesPayAndExitTellsTheEngineCancelled() throws Exception {
        TestApp.start();
        Dialog choice = openChoice();
        assertTrue(text(choice), text(choice).contains("账户余额:0个G币"));
        assertEquals(View.GONE, view(choice, -1711276026).getVisibility());
        // a reply whose result code carries no balance is a failed fetch, not a crash
        Field ui = TomPayChoiceUI.class.getDeclaredField("instance");
        ui.setAccessible(true);
        assertFalse(((TomPayChoiceUI) ui.get(null)).handleResult(new SingleText()));
        // Back on the choice screen cancels, so the tick must hand on state 3.
        choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        engineTick(3);
    }

    @Test
    public void prepaidCardIsCheckedPolledStoredPendingAndSettledOnTheNextPay() throws Exception {
        GameLet game = TestApp.start();
        Dialog choice = openChoice();
        // a card type the form has no name for is listed as of unknown type
        NameCodeExtra other = new NameCodeExtra();
        other.name = "10";
        other.code = "2000";
        TomPaymentStartup.cardConfig.cardOptions.add(other);
        view(choice, -1711276024).performClick();
        Dialog form = dialogWith(-1979711467);
        Spinner cards = (Spinner) view(form, -1979711479);
        assertEquals("未知类型20元", ((TextView) cards.getAdapter().getView(3, null, cards)).getText().toString());
        // Removed again so the shared card config keeps only the server's three options for the
        // steps that follow.
        TomPaymentStartup.cardConfig.cardOptions.remove(other);
        // one back press only hides the keyboard: the form stays
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isShowing());
        // Selects the first card type by calling the spinner's listener directly.
        cards.getOnItemSelectedListener().onItemSelected(cards, null, 0, 0);
        ((EditText) view(form, -1979711471)).setText("1234");
        ((EditText) view(form, -1979711469)).setText("123456789012345678");
        // A 4-character first field with an 18-digit second field is refused with a toast and the
        // form stays open; the retry below uses a 17-digit first field.
        view(form, -1979711467).performClick();
        assertEquals("卡号或密码输入错误，请检查后重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) view(form, -1979711471)).setText("12345678901234567");
        view(form, -1979711467).performClick();
        Dialog commit = dialogWith(2046820369);
        // ChargeStore is given the activity before queryCharges is polled for the pending order.
        ChargeStore.getInstance(game);
        waitFor("pending order", () -> ChargeStore.queryCharges().size() == 1);
        // polling has stopped: a further check would now be answered "refused" and drop the order
        Thread.sleep(500);
        // Still one order after the pause, so no further check dropped it.
        assertEquals(1, ChargeStore.queryCharges().size());

        // Once the server reports paid, the commit dialog's button returns to the choice screen,
        // the stored order is settled and removed, and the tick delivers the item.
        PaymentHandler.sm_paid = true;
        view(commit, 2046820369).performClick();
        dialogWith(-1711276028);
        waitFor("settled order", () -> ChargeStore.queryCharges().isEmpty());
        engineTick(1);
    }

    @Test
    public void gCoinSmsRechargeSendsTheSmsAndUnpaidEndsCancelled() throws Exception {
        TestApp.start();
        view(openChoice(), -1711276023).performClick();
        Dialog result = dialogWith(1778384905);
        // The SMS recharge sends its text through SmsManager; with the server unpaid the result
        // dialog reports failure, and its button ends the purchase as cancelled.
        assertEquals("10660000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(text(result), text(result).contains("支付失败") && text(result).contains("充值状态还未返回"));
        view(result, 1778384905).performClick();
        engineTick(3);
    }

    @Test
    public void noticeCountQueryTakesTheServersAnswerOnceInFiveMinutes() throws Exception {
        GameLet game = TestApp.start();
        // A zero m_lastTick lets the first query run; the query stamps m_lastTick with a positive
        // value.
        TomPayIAP.m_lastTick = 0;
        TestApp.engineCalls();
        TomPayIAP.command_G_Man_NoticeCountQuery();
        long first = TomPayIAP.m_lastTick;
        assertTrue(first > 0);
        // the server's "1,1" (a new notice) reaches the engine as 0
        assertTrue(TestApp.engineCalls().contains("systemEvent 12 0"));
        // the query took the one new notice the server held for this user
        assertEquals("0,0", TomPaymentStartup.GetGofferManInfo(game));
        // A second query straight away leaves m_lastTick unchanged and sends no systemEvent 12 to
        // the engine.
        TomPayIAP.command_G_Man_NoticeCountQuery();
        assertEquals(first, TomPayIAP.m_lastTick);
        assertTrue(TestApp.engineCalls().stream().noneMatch(c -> c.startsWith("systemEvent 12")));
    }
}
