/*
 * Click handler on the password page that reopens AccountInfoPage with the payment info captured
 * when the listener was built, not the page's current value.
 */
package com.norvavel.payment.ui;

import android.view.View;

import com.norvavel.gpointpayment.TomPaymentInfo;

final class BackToAccountListener implements View.OnClickListener {

	private  ChangePasswordPage page;
	private final TomPaymentInfo paymentInfo;

	BackToAccountListener(ChangePasswordPage page,
			TomPaymentInfo paymentInfo) {
		this.page=page;
		this.paymentInfo=paymentInfo;

	}

	@Override
	public final void onClick(final View v) {
		page.openPage(AccountInfoPage.class,paymentInfo);
	}
}
