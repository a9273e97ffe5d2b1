/*
 * Button handler for the success dialog, which cannot be cancelled, so this is its only exit. It
 * reopens AccountInfoPage through owner.router.page, just as the failure handler does.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

import com.norvavel.gpointpayment.TomPaymentInfo;

final class RecoverySuccessListener implements DialogInterface.OnClickListener {

	private PasswordRecoveryHandler owner;
	private final TomPaymentInfo paymentInfo;

	RecoverySuccessListener(PasswordRecoveryHandler owner,
			TomPaymentInfo paymentInfo) {
		this.owner = owner;
		this.paymentInfo = paymentInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.router.page.openPage(AccountInfoPage.class,paymentInfo);
	}

}
