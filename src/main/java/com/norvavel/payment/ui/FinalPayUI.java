/*
 * Runs one final payment through the PayHandler steps. onCreate stores the mode, payment info and
 * callback from its arguments. createRequest calls the pay endpoint and, in the SMS mode, sends
 * the text message that the reply describes. handleResult parses the reply and shows the result
 * dialog, calling psCallback at once on success. The paid flag then tells onClick whether closing
 * the dialog should report payExitCallback. An unparsable reply goes to ConnectionFailedCallBack
 * instead.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.norvavel.gpointpayment.PaySuccessCallback;
import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.components.ly.TomPayFinalUILayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最终支付: 模式 "2" 从余额支付道具, 模式 "0x99000003" 先以短信充值G币再支付. 结果显示在最终界面
 */
public final class FinalPayUI extends PayHandler implements View.OnClickListener {
    private String mode;
    private TomPaymentInfo paymentInfo;
    private PaySuccessCallback callback;
    private TomPayDialog dialog;
    /**
     * True only when returnCode was "00000"; onClick reads it to decide whether closing means the
     * user exited.
     */
    private boolean paid;
    /**
     * Balance from the pay reply, empty when the reply has none; the balance button shows it.
     */
    private String balance;

    private FinalPayUI(Activity activity) {
        super(activity);
    }

    public static FinalPayUI getInstance(Activity activity) {
        return new FinalPayUI(activity);
    }

    @Override
    public boolean onCreate(Object... params) {
        // Arguments must come in this order and with these types: mode, TomPaymentInfo, callback.
        // Otherwise the casts throw.
        mode = (String) params[0];
        paymentInfo = (TomPaymentInfo) params[1];
        callback = (PaySuccessCallback) params[2];
        super.onCreate();
        return true;
    }

    @Override
    public Object createRequest() {
        // State 1 means the user cancelled the loading dialog, so no request is sent.
        if (PayLoadingUI.loadingState == 1)
            return null;
        String result = new PaymentRequest(paymentInfo.getBusinessId(), paymentInfo.getPayId())
                .pay(paymentInfo.getUserId(), mode, paymentInfo.getPayMoney());
        // Only the SMS mode expects smsPort and smsContent in the reply. A reply lacking them is
        // logged and still returned to handleResult.
        if ("0x99000003".equals(mode)) {
            // 按服务器给出的端口和内容发送G币充值短信
            try {
                JSONObject sms = new JSONObject(result);
                SmsManager.getDefault().sendTextMessage(sms.getString("smsPort"), null, sms.getString("smsContent"), null, null);
            } catch (JSONException e) {
                SdkLog.logError("TomPayFinalUI", e.getMessage());
            }
        }
        return result;
    }

    @Override
    public boolean handleResult(Object result) {
        String returnCode;
        String recordId;
        try {
            // returnCode is required, so a reply without it fails here like an unparsable one.
            // balance and recordId fall back to empty strings.
            JSONObject reply = new JSONObject((String) result);
            returnCode = reply.getString("returnCode");
            balance = reply.optString("balance");
            recordId = reply.optString("recordId");
        } catch (Exception e) {
            SdkLog.logError("TomPayFinalUI", "FinalUI --支付信息获取失败--退出");
            callback.ConnectionFailedCallBack("支付");
            return false;
        }
        TomPayFinalUILayout layout = new TomPayFinalUILayout(activity);
        TextView titleView = (TextView) layout.findViewWithTag(1778384913);
        TextView messageView = (TextView) layout.findViewWithTag(1778384900);
        layout.findViewWithTag(1778384905).setOnClickListener(this);
        layout.findViewWithTag(1778384904).setOnClickListener(this);
        layout.findViewWithTag(1778384914).setOnClickListener(this);
        paid = "00000".equals(returnCode);
        if (paid) {
            messageView.setText("尊敬的用户：\n 您已成功支付" + paymentInfo.getPayMoney() + "个G币购买本道具。");
            callback.psCallback(paymentInfo.getProductDesc(), recordId);
        } else {
            titleView.setText("支付失败");
            // Any code other than "00000" is a failure, and AccountStatusTask.getErrorMessage
            // supplies the text for it.
            messageView.setText("尊敬的用户：\n 本次支付失败，原因是" + AccountStatusTask.getErrorMessage(returnCode) + "。");
        }
        dialog = TomPayDialog.create(activity, layout);
        // The dialog is not cancelable, so only the layout's buttons close it and onClick decides
        // what to report.
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Tags are the boxed Integer values set on the layout's views. The balance case returns
        // and keeps the dialog open. The offer case starts that screen and then falls through. Any
        // other tag goes straight to the close path.
        switch ((Integer) v.getTag()) {
            case 1778384914: // 查询余额
                AccountStatusTask.showToast(activity, "账户余额:" + balance);
                return;
            case 1778384904: // 更多免费游戏
                activity.startActivity(new Intent(activity, TomPayGoffer.class).putExtra("GofferFrom", "01"));
                break;
        }
        // 继续游戏: 未支付成功则退出支付
        dialog.dismiss();
        // A successful payment has already called psCallback, so closing reports nothing more.
        if (!paid) {
            callback.payExitCallback(null);
        }
    }
}
