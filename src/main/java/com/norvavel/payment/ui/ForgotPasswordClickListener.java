/*
 * Handles clicks on ChangePasswordPage's forgot-password link. Each click calls the page's
 * runAsync with a label, an AccountStatusTask and a PasswordRecoveryHandler, both built from this
 * listener and the payment info.
 */
package com.norvavel.payment.ui;

import android.view.View;

import com.norvavel.gpointpayment.TomPaymentInfo;

final class ForgotPasswordClickListener implements View.OnClickListener {
    ChangePasswordPage page;
    private final TomPaymentInfo info;

    ForgotPasswordClickListener(ChangePasswordPage page, final TomPaymentInfo info) {
    	this.page = page;
        this.info = info;
    }

    @Override
    public final void onClick(final View v) {
        this.page.runAsync("找回密码", new AccountStatusTask(this, this.info),
                new PasswordRecoveryHandler(this, this.info));
    }
}
