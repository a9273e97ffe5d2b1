/*
 * Sends a password change for the user and reduces the reply to 1 for success or 0 for failure,
 * which PasswordChangeResultHandler turns into a message.
 */
package com.norvavel.payment.ui;

import android.widget.EditText;

import com.norvavel.gpointpayment.TomPaymentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PasswordChangeTask implements ResultProvider {

	private final TomPaymentInfo paymentInfo;
	private final EditText oldPasswordField;
	private final EditText newPasswordField;

	PasswordChangeTask(PasswordChangeClickListener router,
			TomPaymentInfo paymentInfo, EditText oldPasswordField,
			EditText newPasswordField) {

		this.paymentInfo = paymentInfo;
		this.oldPasswordField = oldPasswordField;
		this.newPasswordField = newPasswordField;
	}

	/**
	 * The fields are read when get() runs, not when the task is built, so any edits made in
	 * between are what gets sent.
	 */
	private Integer changePassword() {
		String result = new PaymentRequest(paymentInfo.getBusinessId(), paymentInfo.getPayId())
				.modifyPassword(paymentInfo.getUserId(),
						oldPasswordField.getText().toString(),
						newPasswordField.getText().toString());
		try {
			JSONArray array = new JSONArray("[" + result + "]");
			if (array.length() > 0) {
				JSONObject o = array.getJSONObject(0);
				// The reply is checked under the key "returnCode"; if the reply lacks it,
				// getString throws and the method returns 0.
				return (("00000".equals(o.getString("returnCode")))
						|| ("00106".equals(o.getString("returnCode"))) || ("00310"
							.equals(o.getString("returnCode"))))
						? 1
						: 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;

	}

	@Override
	public final Object get() {
		return this.changePassword();
	}

}
