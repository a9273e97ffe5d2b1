/*
 * Builds the account screen: a scrolling column with the user name, the balance, and two buttons
 * leading to the consumption records and the password page. One shared instance is reused.
 * getInstance rebinds its context and container, and show rebuilds every view, starts an
 * AccountInfoLoader to fill the two labels, then swaps the result into the container. The
 * package-visible fields are state shared with the loader and the click listeners.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;

public class AccountInfoPage extends BasePage {
	/**
	 * Static and replaced on every show call, so it refers only to the latest layout.
	 */
	private static LinearLayout contentLayout;

	/**
	 * Created eagerly, and every caller gets this object, so loaded values and payment info
	 * persist between shows until they are overwritten.
	 */
	private static AccountInfoPage instance = new AccountInfoPage();
	private TimeConsumingOpsDialog loadTask;
	/**
	 * Raw reply written by the loader's onWork and parsed by its onSuccess.
	 */
	String queryResponse;
	/**
	 * The last loaded values; until a load succeeds, the literal text "null" and a balance of zero.
	 */
	String userName = "null";
	String balance = "0";
	PaymentRequest paymentApi;
	TomPaymentInfo paymentInfo;

	private AccountInfoPage() {
	}

	/**
	 * Overwrites context and container on the shared instance on each call, so show uses whatever
	 * the latest caller passed.
	 */
	public static synchronized AccountInfoPage getInstance(
			TomPayGoffer context, ViewGroup container) {
		instance.context = context;
		instance.container = container;
		return instance;
	}

	public final void show(final TomPaymentInfo paymentInfo) {

		final ScrollView scrollView = new ScrollView(context);

		// Set before the loader starts because its onWork reads page.paymentInfo; the button
		// listeners read it again on each click instead of keeping a copy.
		this.paymentInfo = paymentInfo;

		contentLayout = createLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);
		contentLayout.setPadding(ResourceIds.unitWidth, ResourceIds.unitWidth
				/ 3, ResourceIds.unitWidth, 0);


		final TextView userNameView = new TextView(context);
		userNameView.setTextColor(Color.GRAY);
		userNameView.setTextSize(18);
		userNameView.setPadding(ResourceIds.unitWidth, ResourceIds.unitWidth
				/ 2, ResourceIds.unitWidth, ResourceIds.unitWidth / 2);

		final TextView balanceView = new TextView(context);
		balanceView.setTextColor(Color.BLACK);
		balanceView.setTextSize(18);
		balanceView.setPadding(ResourceIds.unitWidth, ResourceIds.unitWidth
				/ 2, ResourceIds.unitWidth, ResourceIds.unitWidth / 2);

		final Button inquiryOfConsumptionButton = new Button(context);
		inquiryOfConsumptionButton.setTextColor(0xff9c4703);
		inquiryOfConsumptionButton.setTextSize(20);
		inquiryOfConsumptionButton.setBackgroundDrawable(ResourceIds
				.createSelector(context, ResourceIds.btnOkFocus,
						ResourceIds.payPress, ResourceIds.btnOkFocus,
						ResourceIds.btnOkFocus));
		inquiryOfConsumptionButton.setText("查询消费记录");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ResourceIds.unitWidth / 2, 0,
				ResourceIds.unitWidth / 2);

		inquiryOfConsumptionButton
				.setOnClickListener(new QueryConsumptionClickListener(this));

		final Button changePasswordButton = new Button(context);
		changePasswordButton.setTextColor(0xff9c4703);
		changePasswordButton.setTextSize(20);
		changePasswordButton.setBackgroundDrawable(ResourceIds.createSelector(
				context, ResourceIds.btnOkFocus, ResourceIds.payPress,
				ResourceIds.btnOkFocus, ResourceIds.btnOkFocus));
		changePasswordButton.setText("修改密码");
		LinearLayout.LayoutParams changePasswordParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		changePasswordParams.setMargins(0, ResourceIds.unitWidth / 2, 0,
				ResourceIds.unitWidth / 2);

		// Must be assigned before the loader starts, since the loader's onWork calls
		// page.paymentApi.
		paymentApi = new PaymentRequest(this.paymentInfo.getBusinessId(),
				this.paymentInfo.getPayId());

		// The loader holds the two TextViews directly, so it can be started before they are added
		// to the layout.
		loadTask = new TimeConsumingOpsDialog(context, "正在获取帐号信息",
				new AccountInfoLoader(this,userNameView, balanceView));
		this.loadTask.start();

		changePasswordButton.setOnClickListener(new OpenPasswordPageListener(this));

		contentLayout.addView(userNameView, wrapWidthParams);
		contentLayout.addView(balanceView, wrapWidthParams);
		contentLayout.addView(inquiryOfConsumptionButton, params);
		contentLayout.addView(changePasswordButton, changePasswordParams);

		scrollView.addView(contentLayout);
		// Clearing first leaves this scroll view as the container's only child.
		container.removeAllViews();
		container.addView(scrollView);
	}

}
