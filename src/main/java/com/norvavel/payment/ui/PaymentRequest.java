/*
 * Sends each payment-server call as a GET. send joins the server URL, the action, the encoded
 * businessId and payId, and the caller's "&key=value" parameters, then returns the trimmed reply
 * or "-1". Only getStartupData takes its server URL as an argument; the other calls read it
 * through TomPaymentStartup.getServerUrl, which needs the static context set.
 */
package com.norvavel.payment.ui;

import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付服务器的请求. 每个请求以GET发往 服务器地址/操作名, 返回服务器的应答文本, 失败时返回 "-1"
 */
public final class PaymentRequest {
    private final String businessId;
    private final String payId;

    public PaymentRequest(String businessId, String payId) {
        this.businessId = businessId;
        this.payId = payId;
    }

    public String getStartupData(String serverUrl, String deviceInfo) {
        // deviceInfo is appended unchanged after "&", so it must already be encoded query text;
        // null adds nothing.
        return send(serverUrl, "startup", deviceInfo == null ? "" : "&" + deviceInfo);
    }

    public String getProductInfo(String userId) {
        return send("products", param("userId", userId));
    }

    public String getCardConfig() {
        return send("cards", "");
    }

    public String getGofferInfo(String userId) {
        return send("goffer", param("userId", userId));
    }

    public String getNoticeCount(String userId) {
        return send("notice", param("userId", userId));
    }

    public String getUserInfo(String userId) {
        return send("userinfo", param("userId", userId));
    }

    /** 从余额支付, payType 为 "2"; G币短信充值为 "0x99000003", 应答带充值短信的端口和内容 */
    public String pay(String userId, String payType, String payMoney) {
        // With userId U, payType "2" and payMoney "10", the pay action gets
        // "&userId=U&payType=2&payMoney=10" after the ids.
        return send("pay", param("userId", userId) + param("payType", payType) + param("payMoney", payMoney));
    }

    /** 提交充值卡 */
    public String rechargeAndPay(PayConfig config) {
        return send("recharge", param("userId", config.userId) + param("cardType", config.cardType)
                + param("cardNo", config.cardNo) + param("cardPwd", config.cardPwd) + param("price", config.price)
                + param("orderId", config.orderId) + param("desc", config.productDesc) + param("version", config.version)
                + param("ext", config.extInfo) + param("payMoney", config.payMoney));
    }

    /** 查询充值卡订单: key 为流水号, value 为版本 */
    public String checkRecharge(StringPair serial) {
        return send("checkrecharge", param("serialNo", serial.key) + param("version", serial.value));
    }

    public String resetPassword(String userId) {
        return send("resetpwd", param("userId", userId));
    }

    public String modifyPassword(String userId, String oldPassword, String newPassword) {
        return send("modifypwd", param("userId", userId) + param("oldPwd", oldPassword) + param("newPwd", newPassword));
    }

    public String getConsumeDetail(String appId, String userId, String page) {
        return send("consume", param("appId", appId) + param("userId", userId) + param("page", page));
    }

    public String signUp(BindRequest request) {
        return send("signup", param("userId", request.userId) + param("account", request.account)
                + param("password", request.password));
    }

    private String send(String action, String params) {
        return send(TomPaymentStartup.getServerUrl(), action, params);
    }

    private String send(String serverUrl, String action, String params) {
        // Server S, action notice and params "&userId=U" give
        // "S/notice?businessId=B&payId=P&userId=U". params must start with "&" or be empty.
        String url = serverUrl + "/" + action + "?businessId=" + encode(businessId) + "&payId=" + encode(payId) + params;
        SdkLog.logWithTag("PaymentRequest", url);
        String reply = HttpConnectInterface.fetchText(url);
        // No reply becomes "-1", which JSON callers fail to parse and treat as failure. Trimming
        // drops surrounding whitespace and newlines.
        return reply == null ? "-1" : reply.trim();
    }

    private static String param(String key, String value) {
        // Each parameter carries its own leading "&", so parameters can be concatenated in any
        // order.
        return "&" + key + "=" + encode(value);
    }

    private static String encode(String value) {
        try {
            // Null becomes empty, so a missing value is sent as "key=" rather than failing; spaces
            // become "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
