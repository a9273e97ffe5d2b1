/*
 * Builds a payment-success screen in code: a title bar, a scrollable center section and a
 * fixed-height bottom bar are stacked in an inner vertical layout, which is then added to this
 * one. The center section holds a status text that gets no text here, a divider image, a bold
 * prompt, a digits-only phone field and three full-width buttons: continue, more games and balance
 * query. Sizes come from ResourceIds.unitWidth apart from a few literal pixel paddings. Images
 * come from ResourceIds, most views carry a distinct integer tag, and no view reference is kept.
 */
package com.norvavel.gpointpayment.components.ly;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.payment.ui.ResourceIds;

public class TomPayFinalUILayout extends LinearLayout {

	/**
	 * 最终界面	 */
	@SuppressWarnings("deprecation")
	public TomPayFinalUILayout(Activity activity) {
		super(activity);
		this.activity = activity;
		// wrapAuto is one object shared by this layout, the title bar and the scroll view, so
		// changing its fields affects all three.
		LinearLayout.LayoutParams wrapAuto = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Vertical orientation makes the default params for tomPayUILayout, added last without
		// params, match-parent in width.
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		this.setLayoutParams(wrapAuto);
		
		// tomPayUILayout
		LinearLayout tomPayUILayout = new LinearLayout(this.activity);
		tomPayUILayout.setOrientation(LinearLayout.VERTICAL);

		// titleRoot
		LinearLayout titleRootLayout = new LinearLayout(this.activity);
		titleRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleRootLayout.setTag(1778384897);
		titleRootLayout.setVisibility(View.VISIBLE);
		titleRootLayout.setBackgroundResource(ResourceIds.bgTop);
		titleRootLayout.setPadding(ResourceIds.unitWidth, 0, 0, 0);
		
		ImageView titleIcon = new ImageView(this.activity);
		titleIcon.setTag(1778384912);
		titleIcon.setImageResource(ResourceIds.iconTitle);
		
		TextView titleInfo = new TextView(this.activity);
		titleInfo.setText("支付成功");
		titleInfo.setTextColor(android.graphics.Color.WHITE);
		titleInfo.setTextSize(25);
		titleInfo.getPaint().setFakeBoldText(true);
		titleInfo.setPadding(ResourceIds.unitWidth/2, 0, 0, ResourceIds.unitWidth/4);
		titleInfo.setTag(1778384913);
		
		titleRootLayout.addView(titleIcon, wrap);
		titleRootLayout.addView(titleInfo, wrap);

		// centerRoot
		LinearLayout centerRootLayout = new LinearLayout(this.activity);
		centerRootLayout.setOrientation(LinearLayout.VERTICAL);
		centerRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		centerRootLayout.setTag(1778384898);
		centerRootLayout.setPadding(
				ResourceIds.unitWidth * 2,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth * 2,
				ResourceIds.unitWidth / 2);
		centerRootLayout.setVisibility(View.VISIBLE);
		centerRootLayout.setBackgroundResource(ResourceIds.bgCenter);

		// SUCCESS
		TextView success = new TextView(this.activity);
		success.setTextColor(android.graphics.Color.BLACK);
		success.setTextSize(20);
		success.setTag(1778384900);
		// success gets no text in this constructor; its half-unit side padding applies once text
		// is set.
		success.setPadding(
				ResourceIds.unitWidth/2,
				0,
				ResourceIds.unitWidth/2,
				0);
		ImageView iv = new ImageView(activity);
		iv.setTag(1778384901);
		iv.setImageResource(ResourceIds.divider);
		// Padding of 80, 5, 0, 5 is in raw pixels, so the divider's inset does not follow
		// unitWidth.
		iv.setPadding(80, 5, 0, 5);
		

		TextView successPhone = new TextView(this.activity);
		successPhone.setTextColor(android.graphics.Color.WHITE);
		successPhone.setTextSize(16);
		successPhone.setTag(1778384902);
		successPhone.setPadding(10, 20, 10, 20);
		SpannableString  sp = new SpannableString("请填写手机号,以便给您发送消费记录短信。");
		// The bold span runs to sp.length(), so it keeps covering the whole prompt if the text is
		// edited.
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		successPhone.setText(sp);

		// phone
		EditText phoneEdit = new EditText(this.activity);
		phoneEdit.setTextColor(android.graphics.Color.BLACK);
		phoneEdit.setSingleLine(true);
		phoneEdit.setPadding(20, 20, 20, 20);
		phoneEdit.setHint("在此填写您的手机号");
		// Accepts only the digits 0 to 9; the hint is plain text here, without a span.
		phoneEdit.setKeyListener(new DigitsKeyListener());
		phoneEdit.setTag(1778384903);
		
		// buttonContinus
		Button continuButton = new Button(this.activity);
		continuButton.setTextColor(android.graphics.Color.BLACK);
		continuButton.setTextSize(20);
		// the transparent parts keep the visible text centered
		android.text.SpannableString  spwrite = new android.text.SpannableString(
				"续继续继继续继续游戏游戏游游戏继");
		// The 16-character string splits into 6 hidden characters (0 to 5), 4 shown (6 to 9) and 6
		// hidden (10 to 15); keep both hidden runs equal when changing it.
		spwrite.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spwrite.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		continuButton.setText(spwrite);
		continuButton.setTag(1778384905);
		// setBackgroundDrawable is deprecated in newer API levels, and the constructor's
		// SuppressWarnings annotation silences that. It must run before setPadding, because a new
		// background can reset the padding.
		continuButton.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.payFocus,
				ResourceIds.payPress,ResourceIds.payFocus,ResourceIds.payFocus));
		// With unitWidth 12 the bottom padding is 12*4/5 = 48/5 = 9.
		continuButton.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth*4/5);
		

		// buttonMoreGame
		Button moreButton = new Button(this.activity);
		moreButton.setTextColor(android.graphics.Color.BLACK);
		moreButton.setTextSize(20);
		moreButton.setText("更多免费游戏");
		moreButton.setTag(1778384904);
		moreButton.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.payPress,
				ResourceIds.payFocus,ResourceIds.payFocus,ResourceIds.payFocus));
		moreButton.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth*4/5);
		
		
		// 查询余额
		Button dialogButton = new Button(this.activity);
		dialogButton.setTextColor(android.graphics.Color.BLACK);
		dialogButton.setTextSize(20);
		dialogButton.setText("查询余额");
		dialogButton.setTag(1778384914);
		dialogButton.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.payFocus,
				ResourceIds.payPress,ResourceIds.payFocus,ResourceIds.payFocus));
		dialogButton.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth*4/5);
		
		
		// buttonContinus/Edit -> centerRoot
		centerRootLayout.addView(success, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(successPhone, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(phoneEdit, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams lp_continues = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Half a unit above the continue button and a quarter unit above each of the other two;
		// with unitWidth 30 that is 15, 7 and 7 px.
		lp_continues.setMargins(0, ResourceIds.unitWidth/2, 0, 0);
		centerRootLayout.addView(continuButton, lp_continues);
		
		LinearLayout.LayoutParams lp_more = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp_more.setMargins(0, ResourceIds.unitWidth/4, 0, 0);
		centerRootLayout.addView(moreButton, lp_more);
		
		LinearLayout.LayoutParams lp_check = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp_check.setMargins(0, ResourceIds.unitWidth/4, 0, 0);
		centerRootLayout.addView(dialogButton, lp_check);


		LinearLayout bottomRootLayout = new LinearLayout(this.activity);
		bottomRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomRootLayout.setTag(1778384899);
		bottomRootLayout.setVisibility(View.VISIBLE);
		bottomRootLayout.setBackgroundResource(ResourceIds.bgBottom);
		
		// ScrollView takes a single direct child, so further content belongs in centerRootLayout.
		ScrollView sv = new ScrollView(this.activity);
		

		tomPayUILayout.addView(titleRootLayout, wrapAuto);// title
		sv.addView(centerRootLayout);//content
		tomPayUILayout.addView(sv, wrapAuto);
		// The bottom bar has no children, so its height is fixed at three units, for example 90 px
		// for unitWidth 30.
		tomPayUILayout.addView(bottomRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT,ResourceIds.unitWidth*3));// bottom
		
		// Added without params, so it gets this vertical layout's defaults: match-parent width and
		// wrap-content height.
		this.addView(tomPayUILayout);
	}

	
	private Activity activity;
}
