/*
 * Holds the ten values of one recharge-card submission. PaymentRequest.rechargeAndPay reads these
 * package-private fields and sends each as a query parameter, productDesc as desc and extInfo as
 * ext; null values are sent empty.
 */
package com.norvavel.payment.ui;

/**
 * 充值卡提交的参数
 */
public final class PayConfig {
    final String userId;
    final String cardType;
    final String cardNo;
    final String cardPwd;
    final String price;
    final String orderId;
    final String productDesc;
    final String version;
    final String extInfo;
    final String payMoney;

    public PayConfig(String userId, String cardType, String cardNo, String cardPwd, String price, String orderId,
            String productDesc, String version, String extInfo, String payMoney) {
        this.userId = userId;
        this.cardType = cardType;
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
        this.price = price;
        this.orderId = orderId;
        this.productDesc = productDesc;
        this.version = version;
        this.extInfo = extInfo;
        this.payMoney = payMoney;
    }
}
