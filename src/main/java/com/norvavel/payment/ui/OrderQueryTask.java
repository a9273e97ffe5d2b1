/*
 * Sends one statistics request, then re-checks every recharge order left in ChargeStore. payId
 * comes from the payment info or, if that is null, from tompay.properties in the assets. Each
 * stored row that has both numbers is queried with checkRecharge. Code 00000 fires
 * payCommitCallback and deletes the row, 00202 only deletes it, and any other code keeps the row
 * for a later run.
 */
package com.norvavel.payment.ui;

import android.os.Build;

import com.norvavel.gpointpayment.TomPaymentStartup;
import com.norvavel.gpointpayment.components.TomPayChoiceUI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 上报统计信息，并查询数据库中未完成的充值订单
 */
public final class OrderQueryTask implements Runnable {
    private TomPayChoiceUI ui;

    public OrderQueryTask(TomPayChoiceUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        String payId = "";
        if (TomPayChoiceUI.getPaymentInfo(ui).getPayId() == null) {
            Properties p = new Properties();
            // try-with-resources closes the asset stream. If the file is missing, the error is
            // printed, p stays empty and payId becomes the empty string.
            try (InputStream in = ui.activity.getAssets().open("tompay.properties")) {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            payId = p.getProperty("tompayPayId", "");
        } else {
            payId = TomPayChoiceUI.getPaymentInfo(ui).getPayId();
        }
        TomPayChoiceUI.getPayRequest(ui);
        // 采集接口，上报统计信息
        String url = TomPaymentStartup.getSettings(ui.activity).getProperty("tompaystatsurl", "https://pay-stats.example/pay/log.jsp");
        // The device model is lowercased before it is appended as the ua parameter.
        url = url + "?userId=" + TomPayChoiceUI.getPaymentInfo(ui).getUserId() + "&type=" + "1" + "&payId=" + payId + "&ua=" + android.os.Build.MODEL.toLowerCase().toString();
        SdkLog.logWithTag("TomPaymentReq", url);
        new HttpConnectInterface();
        String statsReply = HttpConnectInterface.fetchText(url);
        // A null reply is retried once. The outcome is only logged and does not affect the order
        // checks.
        if (statsReply == null) {
            new HttpConnectInterface();
            statsReply = HttpConnectInterface.fetchText(url);
        }
        SdkLog.logWithTag("TomPayChoiceUI", "开启统计" + statsReply);

        // 初时化数据库
        ChargeStore.getInstance(ui.activity);
        SdkLog.logError("DBtest", "SDK开启..打开数据库");

        // 从数据库中提取数据
        List<StringTriple> temp = new ArrayList<StringTriple>();
        // queryCharges replaces the empty list created on the line above.
        temp = ChargeStore.queryCharges();

        for (int i = 0; i < temp.size(); i++) {
            StringTriple tritemp = new StringTriple();
            tritemp = temp.get(i);
            SdkLog.logError("DBtest", "dbhelper OrderId:" + i + tritemp.value);
            SdkLog.logError("DBtest", "dbhelper SerialNo:" + i + tritemp.key);
            SdkLog.logError("DBtest", "dbhelper id:" + tritemp.extra);

            // Rows with an empty serial or order number are skipped. Such rows can exist because
            // CommitPollTask inserts the preference values even when they are empty.
            if ("".equals(tritemp.value) || "".equals(tritemp.key))
                continue;
            // 从数据库中提取出来的数据不为空
            else {
                // 开始查询订单号的状态
                SdkLog.logError("DBtest", "开始查询订单号");
                // 根据数据库数据,查询数据是否成功
                StringPair param = new StringPair(tritemp.key, "1.0");
                // The serial number in key is queried, as CommitPollTask does with serialNo. value
                // is the order ID used for deletion.
                String msg = TomPayChoiceUI.getPayRequest(ui).checkRecharge(param);
                String returnCode = "";
                returnCode = TomPayChoiceUI.parseReturnCodeOf(ui, msg);
                //查询成功,删除数据库数据
                if ("00000".equals(returnCode)) {
                    TomPayChoiceUI.getCallback(ui).payCommitCallback(tritemp.value, tritemp.key);
                    ChargeStore.deleteCharge(tritemp.value);
                    SdkLog.logError("DBtest", "本充值卡充值成功删除订单号");
                }
                //查询是失败,删除数据库数据
                if ("00202".equals(returnCode)) {
                    ChargeStore.deleteCharge(tritemp.value);
                    SdkLog.logError("DBtest", "本充值卡充值失败删除订单号");
                }
            }
        }
    }
}
