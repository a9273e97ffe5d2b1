/*
 * Builds an information-submit screen in code as three sections added directly to this vertical
 * layout: a title bar, a center section and an empty bottom bar. The center section shows a notice
 * with two coloured ranges, a prompt, a single-line digits-only phone field with an italic hint,
 * and a continue-game button. There is no ScrollView here, so content taller than the available
 * space is clipped rather than scrolled. The only field holds the activity; views are not stored,
 * and most carry a distinct integer tag.
 */
package com.norvavel.gpointpayment.components.ly;

import android.app.Activity;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.norvavel.payment.ui.ResourceIds;

/**
 * 提交界面
 */
public class TomPayCommitUILayout extends LinearLayout{

	public TomPayCommitUILayout(Activity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout.LayoutParams wrapAuto = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// wrap is shared by the title icon and title label; every other child gets its own
		// LayoutParams.
		LinearLayout.LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		this.setLayoutParams(wrapAuto);
		// Vertical orientation stacks the title, center and bottom sections, since they are added
		// straight to this layout.
		this.setOrientation(LinearLayout.VERTICAL);
		
		// titleRoot
		LinearLayout titleRootLayout = new LinearLayout(this.activity);
		titleRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleRootLayout.setTag(2046820353);
		titleRootLayout.setVisibility(View.VISIBLE);
		titleRootLayout.setBackgroundResource(ResourceIds.bgTop);
		titleRootLayout.setPadding(ResourceIds.unitWidth, 0, 0, 0);

		ImageView titleIcon = new ImageView(this.activity);
		titleIcon.setTag(2046820370);
		titleIcon.setImageResource(ResourceIds.iconTitle);

		TextView titleInfo = new TextView(this.activity);
		titleInfo.setText("信息提交");
		titleInfo.setTextColor(android.graphics.Color.WHITE);
		titleInfo.setTextSize(25);
		titleInfo.getPaint().setFakeBoldText(true);
		titleInfo.setPadding(ResourceIds.unitWidth/2, 0, 0, ResourceIds.unitWidth/4);
		titleInfo.setTag(2046820371);

		titleRootLayout.addView(titleIcon, wrap);
		titleRootLayout.addView(titleInfo, wrap);

		// centerRoot
		LinearLayout centerRootLayout = new LinearLayout(this.activity);
		centerRootLayout.setOrientation(LinearLayout.VERTICAL);
		centerRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		centerRootLayout.setTag(2046820354);
		centerRootLayout.setVisibility(View.VISIBLE);
		centerRootLayout.setBackgroundResource(ResourceIds.bgCenter);

		TextView noticeInfo = new TextView(this.activity);
		noticeInfo.setTextColor(android.graphics.Color.BLACK);
		noticeInfo.setTextSize(18);
		noticeInfo.setTag(2046820356);
		// The string is 59 characters long, so the first span runs from 28 to 42: the space before
		// the number through the full stop after it. Its end counts 17 back from the end, so
		// editing the last line shifts it.
		android.text.SpannableString noticeText = new android.text.SpannableString(
				"充值结果将会显示在通知栏中,如遇到问题,\n请致电客服热线 010-12345678.\n客服邮箱：k@x.example");
		// highlight the hotline number and the mail address
		noticeText.setSpan(new ForegroundColorSpan(0xffe96013), 28, noticeText.length()-17,
				android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Starts at length-12, one character before the 11-character address, so the colon in
		// front of it is coloured too; with length 59 that is 47 to 59.
		noticeText.setSpan(new ForegroundColorSpan(0xffe96013), noticeText.length()-12, noticeText.length(),
				android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeInfo.setText(noticeText);
		noticeInfo.setPadding(0, ResourceIds.unitWidth, 0, ResourceIds.unitWidth/2);

		TextView phoneInfo = new TextView(this.activity);
		phoneInfo.setTextColor(android.graphics.Color.BLACK);
		phoneInfo.setTextSize(18);
		phoneInfo.setTag(2046820361);
		// Bottom padding 20 is in raw pixels and does not scale with unitWidth.
		phoneInfo.setPadding(0, 0, 0, 20);
		phoneInfo.setText("请填写手机号,以便给您发送消费记录短信.");

		EditText phoneNoInfo = new EditText(this.activity);
		phoneNoInfo.setTextColor(android.graphics.Color.BLACK);
		phoneNoInfo.setSingleLine(true);
		SpannableString spanHint =  new SpannableString("在此填写您的手机号");
		// The italic span runs to spanHint.length(), so it covers the full hint even if the text
		// changes.
		spanHint.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneNoInfo.setHint(spanHint);
		phoneNoInfo.setPadding(0, 0, 0, 0);
		// DigitsKeyListener with no arguments accepts only the digits 0 to 9, with no sign or
		// decimal point.
		phoneNoInfo.setKeyListener(new DigitsKeyListener());
		phoneNoInfo.setTag(2046820368);

		Button continueGame = new Button(this.activity);
		continueGame.setTextColor(android.graphics.Color.BLACK);
		continueGame.setTextSize(20);
		continueGame.setText("继续游戏");
		continueGame.setTag(2046820369);
		// This must precede setPadding, since a new background can replace the padding with the
		// drawable's own.
		continueGame.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.payFocus,
				ResourceIds.payPress,ResourceIds.payFocus,ResourceIds.payFocus));
		continueGame.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth*4/5);
		
		// centerRootLayout add
		centerRootLayout.addView(noticeInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(phoneInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(phoneNoInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lpContinue = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// One unit above and one and a half below; with unitWidth 30 that is 30 px and 45 px, the
		// latter from 30*3/2 = 90/2.
		lpContinue.setMargins(0, ResourceIds.unitWidth, 0, ResourceIds.unitWidth*3/2);
		centerRootLayout.addView(continueGame, lpContinue);

		// bottomRoot
		LinearLayout bottomRootLayout = new LinearLayout(this.activity);
		bottomRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomRootLayout.setTag(2046820355);
		bottomRootLayout.setVisibility(View.VISIBLE);
		bottomRootLayout.setBackgroundResource(ResourceIds.bgBottom);

		this.addView(titleRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(centerRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The bottom bar has no children and WRAP_CONTENT height, so its height comes from the
		// background drawable's minimum height.
		this.addView(bottomRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}

	private Activity activity;
}
