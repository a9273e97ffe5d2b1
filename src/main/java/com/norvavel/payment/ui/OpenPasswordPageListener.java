/*
 * Opens ChangePasswordPage with the account page's payment info, read at click time so the value
 * from the latest show call is used.
 */
package com.norvavel.payment.ui;

import android.view.View;

final class OpenPasswordPageListener implements View.OnClickListener {

	private  AccountInfoPage page;
	
	OpenPasswordPageListener(AccountInfoPage page) {
		this.page = page;
	}
	@Override
	public final void onClick(View v) {
		page.openPage(ChangePasswordPage.class,page.paymentInfo);
	}
}
