/*
 * Reacts to the 1 or 0 from PasswordChangeTask with a success or failure toast, then reopens
 * AccountInfoPage in both cases.
 */
package com.norvavel.payment.ui;

import android.widget.Toast;

import com.norvavel.gpointpayment.TomPaymentInfo;

final class PasswordChangeResultHandler implements ResultCallback {

	private  PasswordChangeClickListener router;
	private final TomPaymentInfo paymentInfo;

	
	PasswordChangeResultHandler(PasswordChangeClickListener router,
			TomPaymentInfo paymentInfo) {
		this.router=router;
		this.paymentInfo=paymentInfo;
	}

	@Override
	public final void onResult(final Object result) {

		// Any value other than 1 or 0 does nothing, and a null result throws when it is unboxed in
		// the first comparison.
		Integer returnCode = (Integer) result;
		if (1 == returnCode) {
			Toast.makeText(router.page.context, "修改成功", 1000)
					.show();
			router.page.openPage(AccountInfoPage.class,paymentInfo);

		} else if (returnCode == 0) {

			Toast.makeText(router.page.context, "修改失败", 1000).show();
			router.page.openPage(AccountInfoPage.class,paymentInfo);
		}

	}

}
