/*
 * Opens ConsumeRecordView for the account page's payment info, read when the button is clicked.
 */
package com.norvavel.payment.ui;

import android.view.View;

final class QueryConsumptionClickListener implements View.OnClickListener {

	private AccountInfoPage page;

	QueryConsumptionClickListener(AccountInfoPage page) {
		this.page=page;
	}

	@Override
	public final void onClick(View v) {
		page.openPage(ConsumeRecordView.class, page.paymentInfo);
	}

}
