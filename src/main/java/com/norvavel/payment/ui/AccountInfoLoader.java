/*
 * Fetches the user's account details and shows them in two text views on AccountInfoPage. onWork
 * stores the raw reply in page.queryResponse; onSuccess parses it, copies the name and balance
 * onto the page, then fills the views, so it relies on onWork having run first.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountInfoLoader implements TaskCallback {

	private AccountInfoPage page;
	private final TextView nameView;
	private final TextView balanceView;

	
	AccountInfoLoader(AccountInfoPage page,TextView nameView, TextView balanceView) {
		this.page=page;
		this.nameView = nameView;
		this.balanceView = balanceView;
	}

	@Override
	public final void onWork() {
		page.queryResponse = page.paymentApi.getUserInfo(page.paymentInfo.getUserId());
	}

	@Override
	public final void onSuccess() {
		try {
		// The brackets let a single JSON object parse as a one-element array; if several objects
		// come back, later ones overwrite the page fields set by earlier ones.
		JSONArray array = new JSONArray("[" + page.queryResponse + "]");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (("00000".equals(o.getString("resultcode")))
					|| ("00106".equals(o.getString("resultcode")))
					|| ("00310".equals(o.getString("resultcode")))) {

				// The name falls back from email to mobile to ssoid; a missing key throws
				// JSONException instead of falling through to the next choice.
				if (o.getString("email").length() > 0) {
					page.userName = o.getString("email");
				} else if (o.getString("mobile").length() > 0) {
					page.userName = o.getString("mobile");
				} else {
					page.userName = o.getString("ssoid");
				}

				page.balance = o.getString("balance");
			} else {
				throw new JSONException("resultcode " + o.getString("resultcode"));
			}

		}
	} catch (JSONException e) {
		// Any other result code lands here too. The views stay empty rather than show the
		// previous or default values.
		Toast.makeText(page.context,
				"获取信息超时---2", 1000).show();
		e.printStackTrace();
		return;
	}

	SpannableString contentUserName = new SpannableString(
			"用户名: " + page.userName);
	// The label is five characters, so only the label turns black and the name keeps the view's
	// gray.
	contentUserName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	nameView.setText(contentUserName);

	SpannableString contentBalance = new SpannableString("账户余额: "
			+ page.balance + "个G币");
	// Skips the six-character label and the three-character suffix so only the value is colored:
	// balance "12" gives length 11 and a span from 6 to 8.
	contentBalance.setSpan(
			new ForegroundColorSpan(0xffe96013), 6,
			contentBalance.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	balanceView.setText(contentBalance);
	}

}
