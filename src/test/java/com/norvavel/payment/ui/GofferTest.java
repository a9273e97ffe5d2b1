/*
 * Drives the payment SDK's account centre, its free-games list and its push service against the
 * stub server, each from where the app opens it. newProcess clears the SDK's static state to stand
 * for a fresh process, and startApp then starts the game and waits for the startup info the SDK
 * fetches. Replies arrive asynchronously, so each step waits with PaymentSdkTest.waitFor on the
 * panel's text, a toast or a dialog before acting. The helpers find visible views in
 * TomPayGoffer.panelLayout by a depth-first walk, click text views by the start of their text and
 * fill edit fields in tree order. PaymentHandler.sm_paid, read by the stub server, is reset after
 * each test.
 */
package com.norvavel.payment.ui;

import static com.norvavel.payment.ui.PaymentSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanix.android.GluJNICallback;
import com.nordanix.android.TestApp;
import com.nordanix.android.ckcn.CK;
import com.norvavel.gpointpayment.MsgPushInfoService;
import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OpHandler;
import stubserver.PaymentHandler;
import stubserver.StubServer;

/**
 * J27 account centre, J28 free games and J29 push messages, each from its entry in the app:
 * the engine's G_Man_Offser command, the pay choice screen's free G-coin row and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class GofferTest {
    /** A new process, where the SDK has loaded nothing and no account was bound yet. */
    private static void newProcess() throws Exception {
        // These statics outlive a test in the same JVM; without clearing them, a later test would
        // start with an account already bound and startup data already loaded.
        BindingPage.isBound = false;
        TomPaymentStartup.context = null;
        TomPaymentStartup.gameIds = null;
        TomPaymentStartup.startupInfo = null;
        TomPaymentStartup.gofferInfo = null;
        // setInt with a null target works only because every public field of ResourceIds is a
        // static int; zeroing them makes the SDK look its resource ids up again.
        for (Field id : ResourceIds.class.getFields())
            id.setInt(null, 0);
    }

    private void startApp() throws Exception {
        newProcess();
        TestApp.start();
        // Both the startup info and the settings must be present before a test opens any SDK
        // screen.
        waitFor("startup info", () -> TomPaymentStartup.startupInfo != null && TomPaymentStartup.settings != null);
    }

    @After
    public void unpaid() {
        PaymentHandler.sm_paid = false;
    }

    private static void waitForPanel(String text) throws InterruptedException {
        // The panel text also includes any dialog that is showing, through TestApp.describe.
        waitFor(text, () -> panel().contains(text));
    }

    private static String panel() {
        return TestApp.describe(TomPayGoffer.panelLayout);
    }

    /**
     * Only visible matches are collected, but the walk still descends into hidden groups, so a
     * visible child under a hidden parent is found too.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
            found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            all(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    /**
     * Buttons are TextViews too, so this finds buttons by their label; the first match in
     * depth-first order is clicked.
     */
    private static void click(String text) {
        for (TextView v : all(TomPayGoffer.panelLayout, TextView.class, new ArrayList<TextView>()))
            if (v.getText().toString().startsWith(text)) {
                v.performClick();
                return;
            }
        fail("no " + text + " in\n" + panel());
    }

    /** Types into the page's text fields, top to bottom. */
    private static void type(String... texts) {
        // texts[i] goes to the i-th visible field in depth-first order; more texts than fields
        // throws IndexOutOfBoundsException.
        List<EditText> fields = all(TomPayGoffer.panelLayout, EditText.class, new ArrayList<EditText>());
        for (int i = 0; i < texts.length; i++)
            fields.get(i).setText(texts[i]);
    }

    private static void toast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The account centre the app started last, built as the system would. */
    private static TomPayGoffer goffer() {
        Intent i;
        do {
            // Started activities are consumed from the queue, skipping any that are not
            // TomPayGoffer.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && !TomPayGoffer.class.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(TomPayGoffer.class, i).setup().get();
    }

    @Test
    public void bindsShowsTheAccountChangesAndRecoversThePasswordAndListsRecords() throws Exception {
        startApp();
        // This system event opens the account centre, as the started activity found next shows.
        GluJNICallback.systemEvent(24, 0, null);
        TomPayGoffer goffer = goffer();
        waitForPanel("4个G币");
        // Validation runs in order: a name that is not an email address is refused first, then
        // differing passwords, and only then is the binding sent.
        type("player", "secret1", "secret1");
        click("提交");
        toast("用户名使用格式不对");
        type("player@example.com", "secret1", "secret2");
        click("提交");
        toast("输入密码不一致");
        type("player@example.com", "secret1", "secret1");
        click("提交");
        toast("绑定成功,请登录绑定地址查看");

        // the account tab finds the binding, then shows the account
        TomPayGoffer.infoButton.performClick();
        // The first click on the tab finds the binding on the server; the second shows the
        // account.
        waitFor("bound", () -> BindingPage.isBound);
        TomPayGoffer.infoButton.performClick();
        waitForPanel("用户名: player@example.com");
        assertTrue(panel(), panel().contains("账户余额: 0个G币"));
        // a reply with another result code is reported, and shows no name of its own
        AccountInfoPage page = AccountInfoPage.getInstance(goffer, TomPayGoffer.panelLayout);
        // A result code other than the success one used elsewhere makes the loader show the error
        // toast and leave the name empty.
        page.queryResponse = "{\"resultcode\":\"00101\"}";
        TextView name = new TextView(goffer);
        new AccountInfoLoader(page, name, new TextView(goffer)).onSuccess();
        toast("获取信息超时---2");
        assertEquals("", name.getText().toString());

        click("修改密码");
        type("wrong", "newpass", "newpass");
        click("确定");
        // A wrong old password fails, and the panel returns to the records page.
        toast("修改失败");
        waitForPanel("查询消费记录");
        click("修改密码");
        type("secret1", "newpass", "other");
        click("确定");
        toast("密码不一致");
        type("secret1", "newpass", "newpass");
        click("确定");
        toast("修改成功");
        waitForPanel("查询消费记录");

        click("修改密码");
        click("忘记密码?");
        waitFor("recovery answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "密码找回成功".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPanel("查询消费记录");

        // With sm_paid set, the stub server accepts the payment, so a consume record exists for
        // the query below.
        PaymentHandler.sm_paid = true;
        String userId = TomPayGoffer.getPaymentInfo(goffer).getUserId();
        new PaymentRequest("1001", "324").pay(userId, "2", "8");
        click("查询消费记录");
        waitForPanel("道具324");
        // The amount passed to pay appears quoted in the record row.
        assertTrue(panel(), panel().contains("\"8\""));
        // a record that can't be decoded is left out
        new LoadRecordsTask(ConsumeRecordView.attach(goffer, TomPayGoffer.panelLayout)).onPostExecute(
                "{\"resultcode\":\"00000\",\"consumeDetail\":[{\"payMoney\":\"A\",\"payDesc\":\"A\",\"payTime\":\"2024-01-01 10:00:00\"}]}");
        // The only record has a payMoney that cannot be decoded, so it is dropped and the
        // empty-list message shows.
        assertTrue(panel(), panel().contains("无消费记录!"));
    }

    @Test
    public void listsFreeGamesWithIconsAndDownloadsOneAndReportsIt() throws Exception {
        startApp();
        // Clicking the pay choice screen's free G-coin row opens the account centre on its
        // free-games page.
        PaymentSdkTest.openChoice().getWindow().getDecorView().findViewWithTag(-1711276016).performClick();
        TomPayGoffer goffer = goffer();
        waitForPanel("星际赛车");
        assertTrue(panel(), panel().contains("赚取5个G币") && panel().contains("欢乐农场") && panel().contains("免费"));
        ListView list = all(TomPayGoffer.panelLayout, ListView.class, new ArrayList<ListView>()).get(0);
        // The row is built through the adapter, as the list would build it, so its icon load
        // starts.
        View row = list.getAdapter().getView(0, null, list);
        ImageView icon = all(row, ImageView.class, new ArrayList<ImageView>()).get(0);
        // The icon loads asynchronously; a 36-pixel-wide bitmap shows it has arrived.
        waitFor("icon", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 36);

        // no SD card: refused
        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // External storage is not mounted by default under Robolectric, so the download is
        // refused.
        toast("SD卡读取错误..");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = new URL(((GameItem) row.getTag()).downUrl).getPath();
        // The local file name is the last segment of the download URL's path.
        File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf('/') + 1));
        // where the file can't be written the download fails
        file.mkdir();
        // A directory with the file's name blocks writing the file, so the download fails.
        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        toast("下载失败..");
        file.delete();
        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String userId = TomPaymentStartup.getUserId(goffer);
        // The stub server logs each download report as the user id, a space and the rest.
        waitFor("reported download", () -> OpHandler.sm_downloadsReported.stream().anyMatch(r -> r.startsWith(userId + " ")));
        // The stub server serves "game file " followed by the requested path as the file's body.
        assertEquals("game file " + path, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the download, the app opens the file as a package for installation.
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(file.getName(), open.getData().getLastPathSegment());

        // with a game downloaded but no startup settings, the account tab shows the default hint
        TomPaymentStartup.settings = null;
        TomPayGoffer.infoButton.performClick();
        waitForPanel("4个G币");
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheirPagesAndComeOnce() throws Exception {
        // Android restarts the sticky service alone, in a process where the game never started.
        newProcess();
        // Only the stub server is started: the service runs without the game, as in a process the
        // system restarted on its own.
        StubServer.start();
        MsgPushInfoService service = Robolectric.buildService(MsgPushInfoService.class).create().get();
        waitFor("two notifications", () -> shadowOf(service.notificationManager).size() == 2);
        Notification notice = shadowOf(service.notificationManager).getNotification(1);
        // Each notification asks for the default sound, vibration and lights together.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notice.defaults);
        notice.contentIntent.send();
        goffer();
        waitForPanel("星际赛车");

        shadowOf(service.notificationManager).getNotification(2).contentIntent.send();
        // Peeked, not taken, so the launch intent stays queued.
        waitFor("game launched", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && CK.GluActivity.class.getName().equals(i.getComponent().getClassName());
        });

        // the next poll tells the versions it holds and gets nothing new
        service.notificationManager.cancelAll();
        // The task is run directly to force the next poll without waiting for the service's own
        // schedule.
        new PushNotificationTask(service, 0, null).run();
        waitFor("next poll", () -> service.messages == null);
        // The poll tells the server the message versions already held, so no new notification is
        // posted.
        assertTrue(service.lastMessage, service.lastMessage.endsWith("|2,3|3,1"));
        assertEquals(0, shadowOf(service.notificationManager).size());
    }
}
