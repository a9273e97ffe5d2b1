/*
 * Submits a recharge-card payment and shows the outcome in a dialog. onCreate stores the payment
 * info, callback and config, builds the PaymentRequest and starts the inherited PayAsyncTask. That
 * task calls createRequest on a worker thread and handleResult on the main thread. A reply with
 * status 1 marks the result OK. Status 0 marks it FAIL, saves the serial and order numbers to
 * shared preferences and starts CommitPollTask. The action button and CommitKeyListener then act
 * on result. Several fields are package-visible so those two helpers can read them.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.gpointpayment.PaySuccessCallback;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.components.TomPayChoiceUI;
import com.norvavel.gpointpayment.components.ly.TomPayCommitUILayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本充值卡扣费
 */
public final class CommitUI extends PayHandler implements Button.OnClickListener {
    TomPayDialog dialog;
    String orderId;
    /**
     * Base delay in seconds, which CommitPollTask multiplies by its retry count.
     */
    int waitTime;
    private TomPayCommitUILayout layout;
    private TextView hintView;
    private TextView messageView;
    private TextView titleView;
    private LinearLayout container;
    private EditText inputField;
    private Button actionButton;
    private LinearLayout detailContainer;
    private static CommitUI instance;
    /**
     * Holds OK or FAIL. It stays null if no reply was parsed, or if status was neither 1 nor 0.
     */
    String result;
    private String status;

    PaymentRequest queryClient;
    String serialNo;
    private PayConfig config;
    PaySuccessCallback successCallback;
    TomPaymentInfo paymentInfo;

    private CommitUI(Activity activity) {
        super(activity);
    }

    /**
     * Each call builds a fresh instance and overwrites the static one, so no state from an earlier
     * payment carries over.
     */
    public static synchronized CommitUI getInstance(Activity activity) {
        instance = new CommitUI(activity);
        return instance;
    }

    /**
     * The reply is wrapped in brackets so that one JSON object parses as a one-element array, and
     * the loop keeps the last returnCode. For example, {"returnCode":"00205"} yields 00205. Any
     * parse error, including a missing returnCode, yields the empty string.
     */
    static String parseReturnCode(String result) {
        JSONArray array;
        String code = "";
        try {
            array = new JSONArray("[" + result + "]");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonobject = array.getJSONObject(i);
                code = jsonobject.getString("returnCode");
            }
        } catch (JSONException je) {
            SdkLog.logError("TomPayCommitUI", je.getMessage());
            code = "";
        }
        return code;
    }

    @Override
    public Object createRequest() {
        // When PayLoadingUI.loadingState is 1, no request is sent and null comes back.
        // handleResult then takes the connection-failure path.
        if (PayLoadingUI.loadingState != 1)
            return queryClient.rechargeAndPay(config);
        return null;
    }

    @Override
    public boolean handleResult(Object result) {
        // A new layout is built for every result. Its views are then found by the numeric tags
        // TomPayCommitUILayout assigns.
        layout = new TomPayCommitUILayout(activity);
        // 取出一系列元素的对象
        container = (LinearLayout) layout.findViewWithTag(2046820353);
        container.findViewWithTag(2046820370);
        titleView = (TextView) container.findViewWithTag(2046820371);
        detailContainer = (LinearLayout) layout.findViewWithTag(2046820354);
        messageView = (TextView) detailContainer.findViewWithTag(2046820356);
        detailContainer.findViewWithTag(2046820370);
        hintView = (TextView) detailContainer.findViewWithTag(2046820361);
        inputField = (EditText) detailContainer.findViewWithTag(2046820368);
        actionButton = (Button) detailContainer.findViewWithTag(2046820369);
        actionButton.setOnClickListener(this);
        layout.findViewWithTag(2046820355);

        // 隐藏输入相关控件
        hintView.setVisibility(View.GONE);
        inputField.setVisibility(View.GONE);

        boolean ret = false;

        String returnCode = "";
        String reason = null;
        // A null or empty reply skips the JSON parsing and goes to the else branch, which reports
        // a connection failure.
        if (result != null && !result.equals("") && result.toString().length() != 0) {
            // A reply of -1 is also treated as a connection failure, and no dialog is shown.
            if ("-1".equals(result)) {
                // 取信息失败--退出
                SdkLog.logError("TomPayCommitUI", "CommitUI --获取信息失败--退出");
                successCallback.ConnectionFailedCallBack("提交充值卡");
            } else {
                try {
                    JSONArray array = new JSONArray("[" + result + "]");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonobject = array.getJSONObject(i);
                        returnCode = jsonobject.getString("returnCode");
                        if ("00000".equals(returnCode)) {
                            serialNo = jsonobject.getString("serialNo");
                            orderId = jsonobject.getString("orderId");
                            // Every key read here must be present. A missing one throws and falls
                            // into the JSONException branch, where no dialog is created.
                            int isWait = jsonobject.getInt("isWait");
                            waitTime = jsonobject.getInt("waitTime");
                            String tomId = jsonobject.getString("tomId");
                            status = jsonobject.getString("status");

                            if (status.equals("1")) {
                                this.result = "OK";
                            } else if (status.equals("0")) {
                                this.result = "FAIL";
                                titleView.setText("信息提交");
                                hintView.setVisibility(View.GONE);
                                inputField.setVisibility(View.GONE);
                                actionButton.setText("返回支付页面");

                                // 保存流水号和订单号
                                SharedPreferences sharedPrefer = activity.getSharedPreferences("payAndReg_info", Context.MODE_PRIVATE);
                                sharedPrefer.edit().putString("rechargeSerialNo", serialNo).commit();
                                sharedPrefer.edit().putString("CurOrderId", orderId).commit();

                                // 开启轮询
                                new Thread(new CommitPollTask(this)).start();
                            }
                        } else {
                            // 信息提交
                            titleView.setText("信息提交");
                            // The error text comes from AccountStatusTask.getErrorMessage for the
                            // reply's returnCode.
                            reason = AccountStatusTask.getErrorMessage(jsonobject.getString("returnCode"));
                            messageView.setText("尊敬的用户：\n 本次信息提交失败，原因是" + reason + "\n请核实后重试。");
                            hintView.setVisibility(View.GONE);
                            inputField.setVisibility(View.GONE);
                            actionButton.setText("返回支付页面");
                            this.result = "FAIL";
                        }
                    }
                    // The dialog is shown for every reply that parsed, whether it succeeded or
                    // failed.
                    dialog = TomPayDialog.create(activity, layout);
                    dialog.show();
                    // dialog点返回按钮时的处理
                    dialog.setOnKeyListener(new CommitKeyListener(this));
                    ret = true;
                } catch (JSONException e) {
                    SdkLog.logError("TomPayCommitUI", e.getMessage());
                    ret = false;
                    // 信息提交
                    titleView.setText("信息提交");
                    messageView.setText("尊敬的用户：\n 本次信息提交失败，原因是" + reason + "\n请核实后重试。");
                    hintView.setVisibility(View.GONE);
                    inputField.setVisibility(View.GONE);
                    actionButton.setText("返回支付页面");
                }
            }
        } else {
            SdkLog.logError("TomPayCommitUI", "CommitUI --获取信息失败--退出");
            successCallback.ConnectionFailedCallBack("提交充值卡");
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Only the action button's tag is handled. The logic matches CommitKeyListener: dismiss,
        // then report success for OK or reopen the choice screen for FAIL.
        switch ((Integer) v.getTag()) {
            case 2046820369:
                dialog.dismiss();
                if (this.result.equals("OK")) {
                    successCallback.psCallback(null, null);
                }
                if (this.result.equals("FAIL")) {
                    TomPayChoiceUI.getInstance(activity).onCreate(paymentInfo, successCallback);
                }
                break;
        }
    }

    @Override
    public boolean onCreate(Object... params) {
        if (params == null)
            return false;

        // params must be the payment info, the callback, a PayConfig and a Boolean, in that order,
        // or the casts throw ClassCastException.
        paymentInfo = (TomPaymentInfo) params[0];
        successCallback = (PaySuccessCallback) params[1];
        config = (PayConfig) params[2];
        boolean popSdkScan = (Boolean) params[3];

        // 初始化数据
        queryClient = new PaymentRequest(paymentInfo.getBusinessId(), paymentInfo.getPayId());

        // This must follow building queryClient, because the task started here calls
        // createRequest, which uses queryClient on the worker thread.
        super.onCreate();
        return true;
    }
}
