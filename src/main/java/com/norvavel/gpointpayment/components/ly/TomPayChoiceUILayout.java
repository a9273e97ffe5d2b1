/*
 * Builds a payment-choice screen entirely in code: the constructor assembles a vertical stack of a
 * title bar, a scrollable center section and a fixed-height bottom bar, then adds that stack to
 * this layout. The center section holds two text views that get no text here, a confirm button, an
 * italic help line and three option rows with selector backgrounds, each an icon and label with an
 * optional gray hint beneath. Paddings, margins and the bottom bar height derive from
 * ResourceIds.unitWidth, and the backgrounds and images come from ResourceIds. No view reference
 * is kept in a field; instead most views get a distinct integer tag.
 */
package com.norvavel.gpointpayment.components.ly;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.payment.ui.ResourceIds;

/**
 * 支付界面
 */
public class TomPayChoiceUILayout extends LinearLayout{

	/** 支付界面UI构建 **/
	public TomPayChoiceUILayout(Activity activity) {
		super(activity);
		this.activity = activity;
		// wrapAuto is one LayoutParams object shared by this layout, the title bar and the scroll
		// view. addView keeps the reference, so changing its fields later resizes all three at
		// once.
		LinearLayout.LayoutParams wrapAuto = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// wrap is likewise shared by every icon, label, row and hint added with it, so give a view
		// its own LayoutParams before setting margins on it.
		LinearLayout.LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		this.setLayoutParams(wrapAuto);
		
		// root
		LinearLayout tomPayUILayout = new LinearLayout(this.activity);
		tomPayUILayout.setOrientation(LinearLayout.VERTICAL);

		// titleRoot
		LinearLayout titleRootLayout = new LinearLayout(this.activity);
		titleRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		// setTag boxes the int as an Integer, and View.findViewWithTag matches with equals, so a
		// lookup must pass the same value as an Integer.
		titleRootLayout.setTag(-1711276031);
		titleRootLayout.setBackgroundResource(ResourceIds.bgTop);
		titleRootLayout.setPadding(ResourceIds.unitWidth, 0, 0, 0);

		ImageView titleIcon = new ImageView(this.activity);
		titleIcon.setTag(167772161);
		titleIcon.setImageResource(ResourceIds.iconTitle);

		TextView titleInfo = new TextView(this.activity);
		titleInfo.setText("支 付");
		titleInfo.setTextColor(android.graphics.Color.WHITE);
		// setTextSize with a bare number uses scaled pixels, so 25 follows the user's font scale,
		// unlike the pixel paddings taken from unitWidth.
		titleInfo.setTextSize(25);
		// Fake bold thickens the strokes through the Paint, so the title looks bold without
		// needing a bold typeface.
		titleInfo.getPaint().setFakeBoldText(true);

		// Integer division: with unitWidth 30 the left gap is 15 and the bottom padding is 7,
		// which lifts the text slightly within the vertically centred row.
		titleInfo.setPadding(ResourceIds.unitWidth / 2, 0, 0, ResourceIds.unitWidth / 4);
		titleInfo.setTag(167772162);

		titleRootLayout.addView(titleIcon, wrap);
		titleRootLayout.addView(titleInfo, wrap);

		// centerRootLayout
		LinearLayout centerRootLayout = new LinearLayout(this.activity);
		centerRootLayout.setOrientation(LinearLayout.VERTICAL);
		centerRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		centerRootLayout.setTag(-1711276030);
		centerRootLayout.setBackgroundResource(ResourceIds.bgCenter);
		// Two units at the sides and half a unit top and bottom frame all center content; with
		// unitWidth 30 that is 60 px and 15 px.
		centerRootLayout.setPadding(
				ResourceIds.unitWidth * 2,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth * 2,
				ResourceIds.unitWidth / 2);

		// No text is set on payDescInfo or balanceInfo in this constructor, so they show nothing
		// until something assigns it.
		TextView payDescInfo = new TextView(this.activity);
		payDescInfo.setTextColor(android.graphics.Color.BLACK);
		payDescInfo.setTextSize(18);
		payDescInfo.setTag(-1711276028);

		TextView balanceInfo = new TextView(this.activity);
		balanceInfo.setTextColor(android.graphics.Color.BLACK);
		balanceInfo.setTextSize(18);
		balanceInfo.setTag(-1711276027);

		// 确认支付
		Button confirmPayInfo = new Button(this.activity);
		confirmPayInfo.setTextColor(-10219264);
		confirmPayInfo.setTextSize(20);
		confirmPayInfo.setTag(-1711276026);
		
		// the transparent parts keep the visible text centered
		SpannableString textSp = new SpannableString("立即立即立即确认支付支付支付");
		// The 14-character string splits into 4 hidden characters, 6 shown (indices 4 to 9) and 4
		// hidden; new wording means recomputing both ranges so the two hidden runs stay equal in
		// length.
		textSp.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textSp.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		confirmPayInfo.setText(textSp);
		// setPadding must come after this call, because setting a background can replace the
		// view's padding with the drawable's own.
		confirmPayInfo.setBackgroundDrawable(ResourceIds.createSelector(activity,
				ResourceIds.payPress,ResourceIds.payFocus,
				ResourceIds.payFocus,ResourceIds.payFocus));
		// unitWidth*4/5 multiplies first: unitWidth 7 gives 28/5 = 5, whereas 7/5*4 would give 4.
		confirmPayInfo.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth*4/5);
		// 如何获取G币?
		TextView howToGetGInfo = new TextView(this.activity);
		howToGetGInfo.setTextColor(android.graphics.Color.GRAY);
		howToGetGInfo.setTextSize(18);
		howToGetGInfo.setTag(-1711276025);
		howToGetGInfo.setPadding(0, ResourceIds.unitWidth/4, 0, 0);
		SpannableString hgg =  new SpannableString("如何获取G币？                                        ");
		// The span runs to hgg.length(), trailing spaces included, so it keeps covering the whole
		// text if the wording changes.
		hgg.setSpan(new StyleSpan(Typeface.ITALIC), 0,hgg.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		howToGetGInfo.setText(hgg);

		// listRoot
		LinearLayout listRootLayout = new LinearLayout(this.activity);
		listRootLayout.setOrientation(LinearLayout.VERTICAL);
		listRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		listRootLayout.setTag(-1711276024);
		listRootLayout.setVisibility(View.VISIBLE);
		listRootLayout.setPadding(
				ResourceIds.unitWidth,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2);
		// All three option rows use the same list selector, so they look alike and change look
		// alike with the view's state.
		listRootLayout.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.listFocus,
				ResourceIds.listPress,ResourceIds.listFocus,ResourceIds.listFocus));

		LinearLayout phoneRootLayout = new LinearLayout(this.activity);
		phoneRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneRootLayout.setVisibility(View.VISIBLE);
		phoneRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneRootLayout.setTag(-1711276015);
		phoneRootLayout.setPadding(
				ResourceIds.unitWidth,
				ResourceIds.unitWidth/6,
				ResourceIds.unitWidth,
				ResourceIds.unitWidth/6);

		ImageView phoneRootImage = new ImageView(this.activity);
		phoneRootImage.setTag(-1711276012);
		phoneRootImage.setImageResource(ResourceIds.listIcon);

		TextView phoneRootInfo = new TextView(this.activity);
		phoneRootInfo.setTextColor(android.graphics.Color.BLACK);
		phoneRootInfo.setTextSize(18);
		phoneRootInfo.setTag(-1711276011);

		phoneRootInfo.setPadding(ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2, 0);
		// The string has no markup, so fromHtml returns it as written, as a Spanned.
		phoneRootInfo.setText(Html.fromHtml("使用话费卡 充值"));
		phoneRootLayout.addView(phoneRootImage, wrap);
		phoneRootLayout.addView(phoneRootInfo, wrap);

		TextView phoneHintInfo = new TextView(this.activity);
		phoneHintInfo.setTextColor(android.graphics.Color.GRAY);
		phoneHintInfo.setText("充值50元可获取50个G币");
		phoneHintInfo.setTextSize(12);
		phoneHintInfo.setTag(-1711276000);
		phoneHintInfo.setPadding(ResourceIds.unitWidth * 2, 0, ResourceIds.unitWidth/2, ResourceIds.unitWidth/4);

		listRootLayout.addView(phoneRootLayout, wrap);
		listRootLayout.addView(phoneHintInfo, wrap);

		// msgRoot
		LinearLayout msgRootLayout = new LinearLayout(this.activity);
		msgRootLayout.setOrientation(LinearLayout.VERTICAL);
		msgRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		msgRootLayout.setTag(-1711276023);
		msgRootLayout.setVisibility(View.VISIBLE);
		msgRootLayout.setBackgroundResource(ResourceIds.payFocus);

		msgRootLayout.setPadding(
				ResourceIds.unitWidth,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2);
		msgRootLayout.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.listFocus,
				ResourceIds.listPress,ResourceIds.listFocus,ResourceIds.listFocus));
		// Each option row nests a horizontal icon-plus-label layout inside a vertical one so that
		// a hint can sit below it.
		LinearLayout msgRootNLayout = new LinearLayout(this.activity);
		msgRootNLayout.setOrientation(LinearLayout.HORIZONTAL);
		msgRootNLayout.setGravity(Gravity.CENTER_VERTICAL);
		msgRootNLayout.setTag(-1711276014);
		msgRootNLayout.setVisibility(View.VISIBLE);
		msgRootNLayout.setPadding(
				ResourceIds.unitWidth, 
				ResourceIds.unitWidth/6,
				ResourceIds.unitWidth,
				ResourceIds.unitWidth/6);

		ImageView msgImage = new ImageView(this.activity);
		msgImage.setTag(-1711276010);
		msgImage.setImageResource(ResourceIds.listIcon);

		TextView msgInfo = new TextView(this.activity);
		msgInfo.setTextColor(android.graphics.Color.BLACK);
		msgInfo.setTextSize(18);
		msgInfo.setTag(-1711276009);
		msgInfo.setPadding(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
		msgInfo.setText("使用短信 充值");
		msgRootNLayout.addView(msgImage, wrap);
		msgRootNLayout.addView(msgInfo, wrap);
		
		TextView msgHintInfo = new TextView(this.activity);
		msgHintInfo.setTextColor(android.graphics.Color.GRAY);
		msgHintInfo.setTextSize(12);
		msgHintInfo.setTag(-1711275999);
		msgHintInfo.setPadding(ResourceIds.unitWidth * 2, 0, ResourceIds.unitWidth/2, ResourceIds.unitWidth/4);
		msgHintInfo.setText("充值2元可获得2个G币");
		msgRootLayout.addView(msgRootNLayout, wrap);
		msgRootLayout.addView(msgHintInfo, wrap);

		// siteRoot
		LinearLayout siteRootLayout = new LinearLayout(this.activity);
		siteRootLayout.setOrientation(LinearLayout.VERTICAL);
		siteRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		siteRootLayout.setTag(-1711276016);
		siteRootLayout.setVisibility(View.VISIBLE);
		siteRootLayout.setPadding(
				ResourceIds.unitWidth,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2,
				ResourceIds.unitWidth / 2);
		siteRootLayout.setBackgroundDrawable(ResourceIds.createSelector(activity,ResourceIds.listFocus,
				ResourceIds.listPress,ResourceIds.listFocus,ResourceIds.listFocus));
		LinearLayout siteRootNLayout = new LinearLayout(this.activity);
		siteRootNLayout.setOrientation(LinearLayout.HORIZONTAL);
		siteRootNLayout.setGravity(Gravity.CENTER_VERTICAL);
		siteRootNLayout.setVisibility(View.VISIBLE);
		siteRootNLayout.setTag(-1711276013);
		// The site row has no hint, and its inner layout has no vertical padding, unlike the other
		// two rows.
		siteRootNLayout.setPadding(
				ResourceIds.unitWidth, 
				0,
				ResourceIds.unitWidth,
				0);

		ImageView siteImage = new ImageView(this.activity);
		siteImage.setTag(-1711276008);
		siteImage.setImageResource(ResourceIds.listIcon);

		TextView siteInfo = new TextView(this.activity);
		siteInfo.setTextColor(android.graphics.Color.BLACK);
		siteInfo.setTextSize(18);
		siteInfo.setTag(-1711276007);
		// A full unit on each side, twice the gap the other two labels use.
		siteInfo.setPadding(ResourceIds.unitWidth, 0, ResourceIds.unitWidth, 0);
		siteInfo.setText("赢取免费G币");
		siteRootNLayout.addView(siteImage, wrap);
		siteRootNLayout.addView(siteInfo, wrap);
		siteRootLayout.addView(siteRootNLayout, wrap);

		// Children stack in this order: description, balance, confirm button, help line, then the
		// three option rows.
		centerRootLayout.addView(payDescInfo, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(balanceInfo, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lpConfirm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// A two-unit top margin separates the confirm button from the balance text; with unitWidth
		// 30 that is 60 px.
		lpConfirm.setMargins(0, ResourceIds.unitWidth*2, 0, 0);
		centerRootLayout.addView(confirmPayInfo, lpConfirm);
		centerRootLayout.addView(howToGetGInfo, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		// lpList is used only for the SMS row, so only the middle row gets a half-unit gap above
		// it; the other two rows sit flush with their neighbours.
		LinearLayout.LayoutParams lpList = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lpList.setMargins(0, ResourceIds.unitWidth/2, 0, 0);
		centerRootLayout.addView(listRootLayout,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		centerRootLayout.addView(msgRootLayout, lpList);
		centerRootLayout.addView(siteRootLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// 底部构建
		LinearLayout bottomRootLayout = new LinearLayout(this.activity);
		bottomRootLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomRootLayout.setGravity(Gravity.CENTER_VERTICAL);
		bottomRootLayout.setTag(-1711276029);
		bottomRootLayout.setPadding(0, 0, 0, 0);
		bottomRootLayout.setVisibility(View.VISIBLE);
		bottomRootLayout.setBackgroundResource(ResourceIds.bgBottom);

		// ScrollView takes a single direct child, so further content belongs inside
		// centerRootLayout, not in sv.
		ScrollView sv = new ScrollView(this.activity);

		tomPayUILayout.addView(titleRootLayout, wrapAuto);
		sv.addView(centerRootLayout);
		tomPayUILayout.addView(sv, wrapAuto);
		// The bottom bar has no children, so its height is fixed here at three units, for example
		// 90 px for unitWidth 30.
		tomPayUILayout.addView(bottomRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT,ResourceIds.unitWidth*3));
		// Added without params, so it takes this layout's defaults. This layout keeps the default
		// horizontal orientation, so those defaults are wrap-content in both directions.
		this.addView(tomPayUILayout);
	}

	private Activity activity;
}
