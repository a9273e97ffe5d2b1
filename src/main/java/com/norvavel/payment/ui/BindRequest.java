/*
 * Carries the user id, account and password to PaymentRequest.signUp, which reads the
 * package-private fields and URL-encodes each one.
 */
package com.norvavel.payment.ui;

/**
 * 绑定帐号(手机号或Email)的参数
 */
public final class BindRequest {
    final String userId;
    final String account;
    final String password;

    public BindRequest(String userId, String account, String password) {
        this.userId = userId;
        this.account = account;
        this.password = password;
    }
}
