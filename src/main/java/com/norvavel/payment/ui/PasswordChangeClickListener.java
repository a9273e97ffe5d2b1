/*
 * Handles the confirm button of the password form. It checks that the new password and its
 * confirmation match, then hands a PasswordChangeTask and a PasswordChangeResultHandler to
 * page.runAsync with a wait message. page stays package-visible because the result handler reaches
 * the page through it.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPaymentInfo;

final class PasswordChangeClickListener implements View.OnClickListener {

	ChangePasswordPage page;
	private final EditText newPasswordField;
	private final EditText confirmPasswordField;
	private final TomPaymentInfo paymentInfo;
	private final EditText oldPasswordField;

	PasswordChangeClickListener(ChangePasswordPage page, EditText newPasswordField, EditText confirmPasswordField, TomPaymentInfo paymentInfo, EditText oldPasswordField) {
		this.page = page;
		this.newPasswordField = newPasswordField;
		this.confirmPasswordField = confirmPasswordField;
		this.paymentInfo = paymentInfo;
		this.oldPasswordField = oldPasswordField;
	}

	@Override
	public final void onClick(final View v) {

		// This is an exact string comparison, so two empty fields count as a match and the request
		// still goes out.
		if (!newPasswordField.getText().toString()
				.equals(confirmPasswordField.getText().toString())) {
			Toast.makeText(page.context, "密码不一致", 1000).show();
			return;
		}

		page.runAsync(
				"修改密码,请稍候",
				new PasswordChangeTask(this ,paymentInfo,
						oldPasswordField, newPasswordField),
				new PasswordChangeResultHandler(this,paymentInfo));
	}
}
