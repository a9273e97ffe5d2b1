/*
 * Click handler that switches the panel to the info tab: it swaps the two navigation button
 * backgrounds, hides the soft keyboard, and, while the info button's tag is false, shows
 * AccountInfoPage when BindingPage.isBound is set or BindingPage otherwise, then updates both
 * tags.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.norvavel.gpointpayment.TomPayGoffer;

public final class GofferClickListener implements OnClickListener {

	private TomPayGoffer goffer;

	public GofferClickListener(TomPayGoffer goffer) {
		this.goffer = goffer;
	}

	@Override
	public void onClick(View v) {
		TomPayGoffer.infoButton
				.setBackgroundResource(ResourceIds.naviRightPress);
		TomPayGoffer.gameButton
				.setBackgroundResource(ResourceIds.naviLeftFocus);

		InputMethodManager imm = (InputMethodManager) goffer
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(TomPayGoffer.infoButton
				.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// The tag must hold a Boolean; a null tag throws NullPointerException when unboxed.
		if (!(Boolean) TomPayGoffer.infoButton.getTag()) {
			if (BindingPage.isBound) {
				AccountInfoPage.getInstance(goffer, TomPayGoffer.panelLayout)
						.show(TomPayGoffer.getPaymentInfo(goffer));
			} else {
				BindingPage.getInstance(goffer, TomPayGoffer.panelLayout)
						.show(TomPayGoffer.getPaymentInfo(goffer));
			}
			TomPayGoffer.infoButton.setTag(TomPayGoffer.defaultSelected);
			TomPayGoffer.gameButton.setTag(false);
		}
	}
}
