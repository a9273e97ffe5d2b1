/*
 * Runs the dialog in which a user picks how to pay for an in-app item. onCreate checks the
 * network, resolves the pay id from the shared TomPaymentStartup.allProductInfo or from the
 * tompay.properties asset, builds the PaymentRequest and then calls PayHandler's onCreate.
 * createRequest fetches the user's balance and binding state into a SingleText, and handleResult
 * reads that object to build the layout, show cost and balance, and pick which recharge options
 * stay visible. onClick routes taps on those option rows by view tag. Static accessors expose this
 * instance's payment info, request, callback and dialog to other classes that are handed the
 * instance.
 */
package com.norvavel.gpointpayment.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.gpointpayment.PaySuccessCallback;
import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.TomPaymentStartup;
import com.norvavel.gpointpayment.components.ly.TomPayChoiceUILayout;
import com.norvavel.payment.ui.PrepaidCardDialog;
import com.norvavel.payment.ui.BindingQuery;
import com.norvavel.payment.ui.AccountStatusTask;
import com.norvavel.payment.ui.PasswordRecoveryHandler;
import com.norvavel.payment.ui.SingleText;
import com.norvavel.payment.ui.TomPayDialog;
import com.norvavel.payment.ui.SdkLog;
import com.norvavel.payment.ui.PaymentRequest;
import com.norvavel.payment.ui.NetworkUtil;
import com.norvavel.payment.ui.PayHandler;
import com.norvavel.payment.ui.OrderQueryTask;
import com.norvavel.payment.ui.RechargeClickListener;
import com.norvavel.payment.ui.ChoiceKeyListener;
import com.norvavel.payment.ui.FinalPayUI;
import com.norvavel.payment.ui.PayLoadingUI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * createRequest, handleResult and onClick use paymentInfo, callback and telephonyManager without
 * null checks, so onCreate must have stored them first.
 */
public class TomPayChoiceUI extends PayHandler implements View.OnClickListener {
    /**
     * 选择支付界面上各控件
     */
    private TomPayDialog choiceDialog; // 选择支付的Dialog
    private TomPayChoiceUILayout layout; // TomPay选择支付界面
    private LinearLayout contentLayout; // 包含整个标题的Layout
    private LinearLayout dialogContent; // Dialog的内容区域

    // 除G币支付和G点支付外的其它支付方式
    private LinearLayout rechargeLayout; // 充值按钮Layout
    private LinearLayout rechargeIconLayout; // 充值按钮Icon区域Layout

    // 道具支付方式
    private TextView payDescText; // 支付描述Text
    private TextView balanceText; // 用户余额Text
    private Button confirmButton; // 道具支付按钮
    private TextView hintText; // 提示文字

    private LinearLayout gCoinLayout; // G币支付按钮Layout
    private LinearLayout gCoinIconLayout; // G币支付按钮Icon区域Layout
    private TextView gCoinIconText; // G币支付按钮Icon区域Title
    private TextView gCoinText; // G币支付按钮Title
    private LinearLayout gofferLayout; // G点支付按钮Layout
    private LinearLayout gofferIconLayout; // G点支付按钮Icon区域Layout
    private SingleText userInfo; // 用户信息
    /**
     * Only handleResult sets this, and only to true. Each getInstance call builds a new object, so
     * every flow starts with false.
     */
    private boolean insufficientBalance = false;// 用户余额不足
    private TomPaymentInfo paymentInfo;
    private PaymentRequest payRequest;
    private PaySuccessCallback callback;
    private static TomPayChoiceUI instance;
    private TelephonyManager telephonyManager;

    /**
     * Builds a new handler on every call and overwrites the static field, so callers never share
     * state through it.
     */
    public static synchronized TomPayChoiceUI getInstance(Activity activity) {
        instance = new TomPayChoiceUI(activity);
        return instance;
    }

    private TomPayChoiceUI(Activity activity) {
        super(activity);
    }

    @Override
    public final Object createRequest() {
        // A fresh SingleText is created each call. When loadingState is 1, no request is made here
        // and this object is returned without a balance being set by this method.
        userInfo = new SingleText();
        SdkLog.logError("TomPayChoiceUI", "是否超出了主架构的超时时间" + PayLoadingUI.loadingState);
        if (PayLoadingUI.loadingState != 1) {
            // The order query runs on its own thread, concurrently with the user-info request
            // below.
            new Thread(new OrderQueryTask(this)).start();
            /** 如果支付点信息为空,则直接连接主架构获取一次 */
            if (TomPaymentStartup.allProductInfo == null) {
                SdkLog.logError("TomPayChoiceUI", "开启SDK获取个人信息之前,所有支付点信息为空------再次重新连接网络获取");
                SdkLog.logWithTag("TomPayChoiceUI", "AllGPointProductInfo=null,restart to get again");
                // The retry reuses the payRequest that onCreate built, so onCreate must run before
                // this method.
                TomPaymentStartup.allProductInfo = TomPaymentStartup.requestProductInfo(paymentInfo.getUserId(), payRequest);
                if (TomPaymentStartup.allProductInfo != null) {
                    paymentInfo.setPayId(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).name);
                }
            }
            // Still null after the retry: returning null sends handleResult down its failure path.
            if (TomPaymentStartup.allProductInfo == null) {
                SdkLog.logError("TomPayChoiceUI", "开启SDK获取个人信息之前,所有支付点信息为空------再次重新连接网络失败.....--退出");
                return null;
            }
            // paymentInfo.getPosition() must be a valid index into products, otherwise get throws
            // IndexOutOfBoundsException.
            payRequest = new PaymentRequest(paymentInfo.getBusinessId(), TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).name);
            String userInfoStr = payRequest.getUserInfo(paymentInfo.getUserId());
            paymentInfo.setPayId(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).name);
            try {
                // Wrapping the reply in brackets lets a single JSON object parse as a one-element
                // array. A null reply becomes "[null]", and getJSONObject then throws
                // JSONException, so userInfo ends up null.
                JSONArray userInfoArray = new JSONArray("[" + userInfoStr + "]");
                for (int i = 0; i < userInfoArray.length(); i++) {
                    JSONObject userInfoObj = userInfoArray.getJSONObject(i);
                    // Only these three result codes fill in the balance. Any other code leaves
                    // userInfo.text unset, which handleResult treats as a failed fetch.
                    if ("00000".equals(userInfoObj.getString("resultcode")) || "00106".equals(userInfoObj.getString("resultcode")) || "00310".equals(userInfoObj.getString("resultcode"))) {
                        // 缺少userId或mobile字段时视为解析失败
                        userInfoObj.getString("userId");
                        if (!PasswordRecoveryHandler.isBlank(userInfoObj.getString("mobile"))) {
                            userInfoObj.getString("mobile");
                        }
                        // The balance is kept as text. handleResult later passes it to
                        // Integer.parseInt, so it must be an integer string; "-1" is treated as a
                        // failed fetch.
                        userInfo.text = userInfoObj.getString("balance");
                        // getString throws if "ssoid" is absent, and the catch below then discards
                        // the balance already stored. A non-blank value marks the account as bound
                        // (state 1).
                        if (!PasswordRecoveryHandler.isBlank(userInfoObj.getString("ssoid"))) {
                            userInfoObj.getString("ssoid");
                            SdkLog.logWithTag("TomPayChoiceUI", "帐号已经是绑定");
                            paymentInfo.setBindingState(1);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse error drops the partial result entirely rather than returning a
                // half-filled object.
                userInfo = null;
                e.printStackTrace();
            }
        }
        SdkLog.logWithTag("TomPayChoiceUI", "mUserInfo :" + userInfo);
        return userInfo;
    }

    @Override
    public final boolean handleResult(Object requestResult) {
        // The layout is rebuilt on each call, and views are found by the integer tags that
        // TomPayChoiceUILayout assigns. The three row tags must match the cases in onClick.
        layout = new TomPayChoiceUILayout(this.activity);
        contentLayout = (LinearLayout) layout.findViewWithTag(-1711276031);
        dialogContent = (LinearLayout) layout.findViewWithTag(-1711276030);

        // 标题区域
        layout.findViewWithTag(-1711276029);
        contentLayout.findViewWithTag(167772161);
        contentLayout.findViewWithTag(167772162);

        // 道具支付方式
        payDescText = (TextView) dialogContent.findViewWithTag(-1711276028);
        balanceText = (TextView) dialogContent.findViewWithTag(-1711276027);
        confirmButton = (Button) dialogContent.findViewWithTag(-1711276026);

        hintText = (TextView) dialogContent.findViewWithTag(-1711276025);

        // 充值
        rechargeLayout = (LinearLayout) dialogContent.findViewWithTag(-1711276024);
        rechargeLayout.setOnClickListener(this);
        rechargeIconLayout = (LinearLayout) rechargeLayout.findViewWithTag(-1711276015);
        rechargeIconLayout.findViewWithTag(-1711276008);
        rechargeIconLayout.findViewWithTag(-1711276007);
        rechargeLayout.findViewWithTag(-1711276000);

        // G币
        gCoinLayout = (LinearLayout) dialogContent.findViewWithTag(-1711276023);
        gCoinLayout.setOnClickListener(this);
        gCoinIconLayout = (LinearLayout) gCoinLayout.findViewWithTag(-1711276014);
        gCoinIconLayout.findViewWithTag(-1711276010);
        gCoinIconText = (TextView) gCoinIconLayout.findViewWithTag(-1711276009);
        gCoinText = (TextView) gCoinLayout.findViewWithTag(-1711275999);
        // The G币 and G点 rows start hidden; later steps show them only when the product info
        // enables them.
        gCoinLayout.setVisibility(View.GONE);

        // G点(奖券)
        gofferLayout = (LinearLayout) dialogContent.findViewWithTag(-1711276016);
        gofferLayout.setOnClickListener(this);
        gofferIconLayout = (LinearLayout) gofferLayout.findViewWithTag(-1711276013);
        gofferIconLayout.findViewWithTag(-1711276008);
        gofferIconLayout.findViewWithTag(-1711276007);
        gofferLayout.setVisibility(View.GONE);

        // A null result comes from createRequest giving up or from a JSON failure; a null text from
        // a result code that carries no balance.
        if (requestResult == null || requestResult.equals("")) {
            SdkLog.logError("TomPayChoiceUI", "ChoiceUI --获取信息失败--退出");
            callback.ConnectionFailedCallBack("获取用户信息");
            return false;
        } else if (((SingleText) requestResult).text == null || "-1".equals(((SingleText) requestResult).text)) {
            SdkLog.logError("TomPayChoiceUI", "ChoiceUI --获取信息失败--退出");
            callback.ConnectionFailedCallBack("获取用户信息");
            return false;
        } else {
            // The first pay type selects which product field holds the price: "2" reads extra, "6"
            // reads url. Any other value leaves the price as it already was on paymentInfo.
            if (TomPaymentStartup.allProductInfo.payTypes.get(0).toString().equals("2")) {
                SdkLog.logWithTag("TomPayChoiceUI", "消费方式--RMB");
                paymentInfo.setPayMoney(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).extra);
            } else if (TomPaymentStartup.allProductInfo.payTypes.get(0).toString().equals("6")) {
                SdkLog.logWithTag("TomPayChoiceUI", "消费方式--G花");
                paymentInfo.setPayMoney(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).url);
            }
            paymentInfo.setPayType(TomPaymentStartup.allProductInfo.payTypes.get(0).toString());
            // The span starts after the 7-character prefix and stops before "个" plus the currency
            // name. For a price of "30" and a currency name "G币", the text is 12 characters long,
            // so the span runs from 7 to 12-2-1=9 and colours just "30".
            SpannableString costDesc = new SpannableString("本道具需要支付" + paymentInfo.getPayMoney() + "个" + TomPaymentStartup.allProductInfo.currencyName.toString());
            costDesc.setSpan(new ForegroundColorSpan(0xFFE96013), 7, costDesc.length() - TomPaymentStartup.allProductInfo.currencyName.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same scheme with the 5-character prefix "账户余额:", so only the balance digits are
            // coloured.
            SpannableString balance = new SpannableString("账户余额:" + ((SingleText) requestResult).text + "个" + TomPaymentStartup.allProductInfo.currencyName);
            balance.setSpan(new ForegroundColorSpan(0xFFE96013), 5, balance.length() - TomPaymentStartup.allProductInfo.currencyName.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            payDescText.setText(costDesc);
            balanceText.setText(balance);
            // 设置G币和G点相关提示文字
            gCoinText.setText("充值" + Integer.parseInt(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).code) / 100 + "元可获得" + paymentInfo.getPayMoney() + TomPaymentStartup.allProductInfo.currencyName);

            // For example, a price of "30" against a balance of "25" marks the balance
            // insufficient, which keeps the recharge rows and hides the confirm button.
            if (Integer.parseInt(paymentInfo.getPayMoney()) > Integer.parseInt(((SingleText) requestResult).text)) {
                insufficientBalance = true;
            }
            // 根据pos机的配置开启G点(奖券)支付
            if (TomPaymentStartup.allProductInfo.gofferEnabled) {
                gofferLayout.setVisibility(View.VISIBLE);
            }
            choiceDialog = TomPayDialog.create(activity, layout);
            choiceDialog.show();

            if (TomPaymentStartup.allProductInfo.gCoinEnabled) {
                gCoinLayout.setVisibility(View.VISIBLE);
                // For example, code "1000" gives 10, so the G币 row stays visible but is greyed out
                // with replacement text. setClickable(false) runs after setOnClickListener, which
                // had made the row clickable, so this order is what keeps it disabled.
                if ((Integer.parseInt(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).code) / 100) >= 10) {
                    gCoinLayout.setClickable(false);
                    gCoinIconText.setTextColor(0xFF888888);
                    gCoinText.setText("请选择其他方式充值G币");
                    hintText.setTextColor(0xFF000000);
                    hintText.setText("您可通过一下方式获取G币 \n以支付本道具：");
                }
            }
            // Only with an insufficient balance do the recharge rows stay. Otherwise every row and
            // the hint are hidden, leaving the confirm button as the sole action.
            if (insufficientBalance) {
                confirmButton.setVisibility(View.GONE);
                hintText.setText("请通过以下方式充值G币,用以购买道具");
                hintText.setTextColor(0xFF000000);
            } else {
                rechargeLayout.setVisibility(View.GONE);
                gCoinLayout.setVisibility(View.GONE);
                gofferLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.INVISIBLE);
                confirmButton.setOnClickListener(new RechargeClickListener(this));
            }
            // The success path ends by showing the dialog returned by
            // BindingQuery.disableAlertDismiss. Only this path returns true.
            choiceDialog.setOnKeyListener(new ChoiceKeyListener(this));
            BindingQuery.disableAlertDismiss(choiceDialog).show();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three rows registered in handleResult reach this switch; the confirm button has
        // its own listener. A tag matching no case does nothing.
        switch ((Integer) v.getTag()) {
            case -1711276024: // 充值
                // The choice dialog is closed first, and the balance flag is forwarded so the
                // prepaid-card flow knows the reason for the recharge.
                choiceDialog.dismiss();
                PrepaidCardDialog.create(activity).onCreate(paymentInfo, insufficientBalance, callback);
                break;

            case -1711276023: // G币
                choiceDialog.dismiss();
                // Uses the TelephonyManager fetched in onCreate. Any SIM state other than READY
                // ends the flow through payExitCallback(null), because the choice dialog is
                // already dismissed.
                if (TelephonyManager.SIM_STATE_READY != telephonyManager.getSimState()) {
                    AccountStatusTask.showToast(activity, "手机尚未插入SIM卡，请插入SIM卡后重试。");
                    callback.payExitCallback(null);
                } else {
                    FinalPayUI.getInstance(activity).onCreate("0x99000003", paymentInfo, callback);
                }
                break;

            case -1711276016: // G点(奖券)
                // Unlike the other two cases, this case leaves the choice dialog open while
                // TomPayGoffer starts.
                Intent intent = new Intent(activity, TomPayGoffer.class);
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onCreate(Object... objects) {
        // objects[0] must be a TomPaymentInfo and objects[1] a PaySuccessCallback. Fewer arguments
        // throw ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException.
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.paymentInfo = (TomPaymentInfo) objects[0];
        this.callback = (PaySuccessCallback) objects[1];
        paymentInfo.setUserId(TomPaymentStartup.getUserId(activity));
        // A network type of 0 exits before any config read or request, and reports the exit
        // through the callback.
        if (NetworkUtil.getNetworkType(activity) == 0) {
            AccountStatusTask.showToast(this.activity, "当前网络连接异常，请稍后再试。");
            this.callback.payExitCallback(null);
            return false;
        }
        /** 如果支付点信息为空,则从配置文件读取payid */
        if (TomPaymentStartup.allProductInfo == null) {
            SdkLog.logError("TomPayChoiceUI", "开机时获取信息为空 支付点payid此时为配饰文件的payid");
            Properties confReader = new Properties();
            try (InputStream in = activity.getAssets().open("tompay.properties")) {
                confReader.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            paymentInfo.setPayId(confReader.getProperty("tompayPayId", ""));
            payRequest = new PaymentRequest(paymentInfo.getBusinessId(), paymentInfo.getPayId());
        } else {
            SdkLog.logError("TomPayChoiceUI", "开机时获取到信息.支付点信息是pos的信息");
            paymentInfo.setPayId(TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).name);
            payRequest = new PaymentRequest(paymentInfo.getBusinessId(), TomPaymentStartup.allProductInfo.products.get(paymentInfo.getPosition()).name);
        }
        SdkLog.logWithTag("TomPayChoiceUI", "tomPaymentReq BID : " + paymentInfo.getBusinessId());
        SdkLog.logWithTag("TomPayChoiceUI", "tomPaymentReq PID : " + paymentInfo.getPayId());
        // Product info is requested only when it is still null, and the result is written to the
        // shared static field that createRequest and handleResult read later.
        if (NetworkUtil.getNetworkType(activity) != 0) {
            if (TomPaymentStartup.allProductInfo == null) {
                TomPaymentStartup.allProductInfo = TomPaymentStartup.requestProductInfo(paymentInfo.getUserId(), payRequest);
            }
        }
        // This failure shows a toast but, unlike the network check above, does not invoke the
        // callback.
        if (TomPaymentStartup.allProductInfo == null) {
            AccountStatusTask.showToast(this.activity, "本次获取信息失败，请再试。");
            return false;
        } else {
            super.onCreate();
            return true;
        }
    }

    public static TomPaymentInfo getPaymentInfo(TomPayChoiceUI tomPayChoiceUI) {
        return tomPayChoiceUI.paymentInfo;
    }
    /**
     * The instance argument is not used; the call only delegates to parseReturnCode.
     */
    public static String parseReturnCodeOf(TomPayChoiceUI tomPayChoiceUI, String str) {
        return parseReturnCode(str);
    }
    /**
     * Returns the "returnCode" of the last object in the wrapped array, e.g. '{"returnCode":"0"}'
     * gives "0". Malformed JSON or a missing key is logged and yields "".
     */
    private static String parseReturnCode(String str) {
        String result = "";
        try {
            JSONArray replyArray = new JSONArray("[" + str + "]");
            for (int i = 0; i < replyArray.length(); i++) {
                JSONObject replyObj = replyArray.getJSONObject(i);
                result = replyObj.getString("returnCode");
            }
        } catch (JSONException e) {
            SdkLog.logError("TomPayChoiceUI", e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Returns null until onCreate has built the request.
     */
    public static PaymentRequest getPayRequest(TomPayChoiceUI tomPayChoiceUI) {
        return tomPayChoiceUI.payRequest;
    }
    public static PaySuccessCallback getCallback(TomPayChoiceUI tomPayChoiceUI) {
        return tomPayChoiceUI.callback;
    }
    /**
     * Stays null unless handleResult reached its success path.
     */
    public static TomPayDialog getChoiceDialog(TomPayChoiceUI tomPayChoiceUI) {
        return tomPayChoiceUI.choiceDialog;
    }
}
