/*
 * Checks whether the payer's account is already bound, as the task run by BindingPage's loading
 * dialog. onWork fetches the user info for the payment's user id into page.queryResult. onSuccess
 * parses that reply: on an accepted result code with a non-empty ssoid it marks the page bound and
 * opens the game list; otherwise it writes a hint into the status view. disableAlertDismiss is a
 * separate static helper that swaps a dialog's internal handler through reflection.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingQuery implements TaskCallback {
	private BindingPage page;
	private TomPaymentInfo info;
	private TextView statusView;

	/**
	 * Leaves page, info and statusView null, so onWork and onSuccess would throw
	 * NullPointerException on an object made this way.
	 */
	public BindingQuery() {
	}

	BindingQuery(BindingPage page, TomPaymentInfo info, TextView statusView) {
		this.page = page;
		this.info = info;
		this.statusView = statusView;
	}

	// Replaces the dialog's internal handler so button clicks no longer dismiss it
	public static TomPayDialog disableAlertDismiss(final TomPayDialog dialog) {
		if (dialog != null) {
			try {
				// getDeclaredField looks only at fields declared by the dialog's runtime class,
				// not its superclasses; any reflection failure below is logged and the dialog is
				// returned unchanged.
				final Field privateField = dialog.getClass().getDeclaredField( "mAlert");
				privateField.setAccessible(true);
				final Object mAlert = privateField.get(dialog);
				final Field privateMH = mAlert.getClass().getDeclaredField("mHandler");
				privateMH.setAccessible(true);
				privateMH.set(mAlert, new DismissHandler(dialog));
			} catch (SecurityException sE) {
				Log.e("ClearDismissUtility", sE.getMessage());
			} catch (IllegalArgumentException iAE) {
				Log.e("ClearDismissUtility", iAE.getMessage());
			} catch (NoSuchFieldException nSFE) {
				Log.e("ClearDismissUtility", nSFE.getMessage());
			} catch (IllegalAccessException iAE2) {
				Log.e("ClearDismissUtility", iAE2.getMessage());
			}
		}
		return dialog;
	}

	@Override
	public final void onWork() {
		page.queryResult = page.bindingService.getUserInfo(this.page.paymentInfo.getUserId());
	}

	@Override
	public final void onSuccess() {
		try {
			// Brackets turn a single JSON object into a one-element array, e.g.
			// {"resultcode":"00000"} becomes [{"resultcode":"00000"}].
			final JSONArray bindingResults = new JSONArray("[" + page.queryResult + "]");
			for (int i = 0; i < bindingResults.length(); ++i) {
				final JSONObject obj = bindingResults.getJSONObject(i);
				// ssoid and isactive are copied for any of the three accepted codes, but only a
				// non-empty ssoid redirects; an empty one falls through to the hint.
				if ("00000".equals(obj.getString("resultcode")) || "00106".equals(obj.getString("resultcode")) || "00310".equals(obj.getString("resultcode"))) {
					page.ssoId = obj.getString("ssoid");
					page.isActive = obj.getString("isactive");
					if (page.ssoId.length() > 0) {
						BindingPage.isBound = true;
						TomPayGoffer.selectTab("01");
						page.openPage(GameListView.class, page.paymentInfo);
						return;
					}
				}
			}
			String bindHint;
			bindHint = (TomPaymentStartup.settings != null) ? TomPaymentStartup.settings.bindRewardHint : "<body>绑定您的手机号或Email,即可获得<font color=red>4</font>个G币."
					+ "奖励G币将会发至您绑定的手机或邮箱中,请注意查收.</body>";
			// Later assignments win, so the activated hint beats the unbound hint, which beats the
			// default. Without the startup settings the default stays.
			if (info.getBindingState() == 0 && GameListView.loaded && TomPaymentStartup.settings != null) {
				bindHint = TomPaymentStartup.settings.unboundHint;
			}
			if (page.isActive.equals("1") && TomPaymentStartup.settings != null) {
				bindHint = TomPaymentStartup.settings.activatedHint;
			}
			statusView.setTextColor(Color.BLACK);
			statusView.setTextSize(20.0f);
			statusView.setText(Html.fromHtml(bindHint));
		} catch (JSONException e) {
			// On a parse failure the hint view keeps its empty text.
			Toast.makeText(page.context, "获取信息超时---2", 1000).show();
			e.printStackTrace();
		}
	}
}
