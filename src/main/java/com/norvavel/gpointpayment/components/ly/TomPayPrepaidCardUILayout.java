/*
 * Builds, entirely in code, the view tree for the prepaid-card payment form. It has a header bar
 * with an icon and a title, a scrollable form and an empty bottom bar. The form holds a card-value
 * spinner, digit-only card number and password fields, an italic bonus line, and OK and cancel
 * buttons. The views a caller needs carry integer tags, and PrepaidCardDialog finds them with
 * findViewWithTag, so the tags here and the tags there must stay identical. No listener, adapter
 * or option list is attached here; the dialog supplies them after construction. Paddings are
 * fractions or multiples of ResourceIds.unitWidth.
 */
package com.norvavel.gpointpayment.components.ly;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvavel.payment.ui.ResourceIds;

public class TomPayPrepaidCardUILayout extends LinearLayout {

    private Activity activity = null;

    /**
     * The whole tree is built eagerly in the constructor, so each new instance is a fresh,
     * independent set of views. PrepaidCardDialog creates one each time its handleResult runs.
     */
    public TomPayPrepaidCardUILayout(Activity activity){
        super(activity);
        this.activity = activity;
        // Several addView calls below share these two LayoutParams objects, so changing one
        // instance changes every child that uses it.
        LayoutParams fillWidthParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(fillWidthParams);
        /*---------------rootLayout---------*/
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        /*---------------topLayout----------*/
        LinearLayout topLayout = new LinearLayout(activity);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        // These tag values are the only link to the dialog code, which looks views up by the same
        // numbers. If a tag changes here but not there, findViewWithTag returns null, and the
        // dialog's cast or following call fails with a NullPointerException.
        topLayout.setTag(-1979711487);
        topLayout.setVisibility(View.VISIBLE);
        topLayout.setBackgroundResource(ResourceIds.bgTop);
        // Only the left side is padded, so the icon starts one unitWidth in from the edge. If
        // unitWidth were 20, the icon would sit 20 px from the left and flush with the top and
        // bottom of the bar.
        topLayout.setPadding(ResourceIds.unitWidth,0,0,0);
        ImageView topTitleIcon = new ImageView(activity);
        topTitleIcon.setTag(2046820375);
        topTitleIcon.setImageResource(ResourceIds.iconTitle);
        TextView topTitleText = new TextView(activity);
        topTitleText.setText("话费卡支付");
        topTitleText.setTextColor(Color.WHITE);
        topTitleText.setTextSize(25.0F);
        topTitleText.getPaint().setFakeBoldText(true);
        // The integer divisions truncate. With a unitWidth of 10, the title gets 5 px on the left
        // and 2 px at the bottom, not 2.5.
        topTitleText.setPadding(ResourceIds.unitWidth/2, 0, 0, ResourceIds.unitWidth/4);
        topTitleText.setTag(2046820376);
        topLayout.addView(topTitleIcon, wrapParams);
        topLayout.addView(topTitleText, wrapParams);

        /*--------------------centerlayout-------------*/
        LinearLayout centerLayout = new LinearLayout(activity);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER_VERTICAL);
        centerLayout.setTag(-1979711486);
        centerLayout.setVisibility(View.VISIBLE);
        centerLayout.setBackgroundResource(ResourceIds.bgCenter);
        // The sides get twice the unit and the top and bottom half of it. With a unitWidth of 10,
        // that is 20 px left and right and 5 px above and below the form rows.
        centerLayout.setPadding(ResourceIds.unitWidth*2, ResourceIds.unitWidth/2, ResourceIds.unitWidth*2, ResourceIds.unitWidth/2);

        /*-------------------CardValueLayout----------*/
        LinearLayout cardValueLayout = new LinearLayout(activity);
        cardValueLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardValueLayout.setGravity(Gravity.CENTER_VERTICAL);
        cardValueLayout.setTag(-1979711484);
        cardValueLayout.setVisibility(View.VISIBLE);

        TextView cardTypeText = new TextView(activity);
        cardTypeText.setTextColor(Color.BLACK);
        cardTypeText.setTextSize(18.0F);
        cardTypeText.setTag(-1979711480);
        cardTypeText.setPadding(0, 0, ResourceIds.unitWidth/2, 0);
        cardTypeText.setText("卡面值: ");

        // The spinner is created empty. The dialog later gives it an ArrayAdapter of card labels
        // and a selection listener, and until then it shows nothing to choose.
        Spinner cardTypeSpinner = new Spinner(activity);
        cardTypeSpinner.setPrompt("选择话费卡类型");
        cardTypeSpinner.setTag(-1979711479);

        cardValueLayout.addView(cardTypeText, wrapParams);
        // A weight of 1 lets the spinner take all the width the wrapped label leaves over in the
        // row. The number and password fields below use the same pattern, so the three inputs line
        // up after their labels.
        cardValueLayout.addView(cardTypeSpinner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));


        /*----------------CardNumberLayout----------*/
        LinearLayout cardNumLayout = new LinearLayout(activity);
        cardNumLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardNumLayout.setGravity(Gravity.CENTER_VERTICAL);
        cardNumLayout.setTag(-1979711483);
        cardNumLayout.setVisibility(View.VISIBLE);

        TextView cardNumberText = new TextView(activity);
        cardNumberText.setTextColor(Color.BLACK);
        cardNumberText.setTextSize(18.0F);
        cardNumberText.setTag(-1979711472);
        cardNumberText.setPadding(0, 0, ResourceIds.unitWidth/2, 0);
        // the middle character is made invisible so the label lines up with the others
        SpannableString spannableString_cardNumText = new SpannableString("卡号号: ");
        spannableString_cardNumText.setSpan( new ForegroundColorSpan(Color.TRANSPARENT), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        cardNumberText.setText(spannableString_cardNumText);

        EditText cardNumberEdit = new EditText(activity);
        cardNumberEdit.setTextColor(Color.BLACK);
        cardNumberEdit.setSingleLine(true);
        cardNumberEdit.setHint("输入内容");
        // A DigitsKeyListener built with no arguments accepts only the digits 0 to 9, with no sign
        // or decimal point. The dialog installs the same listener again after looking the field
        // up.
        cardNumberEdit.setKeyListener(new DigitsKeyListener());
        cardNumberEdit.setTag(-1979711471);

        cardNumLayout.addView(cardNumberText, wrapParams);
        cardNumLayout.addView(cardNumberEdit, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

        /*--------------------cardPwd---------------*/
        LinearLayout cardPwdLayout = new LinearLayout(activity);
        cardPwdLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardPwdLayout.setVisibility(View.VISIBLE);
        cardPwdLayout.setGravity(Gravity.CENTER_VERTICAL);
        cardPwdLayout.setTag(-1979711482);

        TextView cardPwdText = new TextView(activity);
        cardPwdText.setTextColor(Color.BLACK);
        cardPwdText.setTextSize(18.0F);
        cardPwdText.setTag(-1979711470);
        cardPwdText.setPadding(0, 0, ResourceIds.unitWidth/2, 0);
        cardPwdText.setText("卡密码: ");

        EditText cardPwdEdit = new EditText(activity);
        cardPwdEdit.setTextColor(Color.BLACK);
        cardPwdEdit.setSingleLine(true);
        cardPwdEdit.setHint("输入内容");
        cardPwdEdit.setKeyListener(new DigitsKeyListener());
        cardPwdEdit.setTag(-1979711469);
        // This is the last input on the form, so its keyboard action is Done rather than Next.
        cardPwdEdit.setGravity(Gravity.TOP|Gravity.LEFT);
        cardPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        cardPwdLayout.addView(cardPwdText, wrapParams);
        cardPwdLayout.addView(cardPwdEdit, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

        /*------------------GoodTipText--------------*/
        TextView bonusText = new TextView(activity);
        // The value is ARGB: the alpha byte ff makes the grey fully opaque.
        bonusText.setTextColor(0xff888888);
        bonusText.setTextSize(18.0F);
        bonusText.setTag(-1979711468);
        bonusText.setPadding(ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2, 0);
        // This is only the initial text. CardOptionSelectedListener replaces it with a plain
        // String built from the chosen option, so the italic span set here does not survive a
        // selection.
        SpannableString spannableString_bonusText = new SpannableString("充值50元可获得50个G币，可用于\n购买Nimbus的各种游戏道具。");
        spannableString_bonusText.setSpan( new StyleSpan(Typeface.ITALIC), 0, spannableString_bonusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        bonusText.setText(spannableString_bonusText);
        /*------------------ok/cancel button-----------*/
        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonLayout.setTag(-1979711481);
        buttonLayout.setVisibility(View.VISIBLE);
        buttonLayout.setPadding(0, 0, 0, 0);

        Button okButton = new Button(activity);
        okButton.setTextColor(Color.BLACK);
        okButton.setTextSize(20.0F);
        okButton.setTag(-1979711467);
        okButton.setBackgroundDrawable(ResourceIds.createSelector(activity, ResourceIds.btnOkFocus,
                ResourceIds.payPress, ResourceIds.btnOkFocus, ResourceIds.btnOkFocus));
        okButton.setText("确认");
        // This later setTextColor overrides the black set a few lines above, so the OK label takes
        // this orange-brown colour.
        okButton.setTextColor(0xff9c4703);
        Button cancelButton = new Button(activity);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(20.0F);
        cancelButton.setTag(-1979711466);
        cancelButton.setBackgroundDrawable(ResourceIds.createSelector(activity, ResourceIds.btnCancelFocus,
                ResourceIds.payFocus, ResourceIds.btnCancelFocus, ResourceIds.btnCancelFocus));
        cancelButton.setText("取消");


        // The spacer has no text; it only takes part in the 2:1:2 weight split of the button row.
        // The weights share the width left over after the wrapped buttons: with 100 px spare, each
        // button grows by 40 px and the gap gets 20 px.
        TextView spacerText = new TextView(activity);

        buttonLayout.addView(okButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,2));
        buttonLayout.addView(spacerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
        buttonLayout.addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,2));


        // The order of these addView calls sets the top-to-bottom order of the form: the value
        // row, number row, password row, bonus text and then the buttons.
        centerLayout.addView(cardValueLayout, fillWidthParams);
        centerLayout.addView(cardNumLayout, fillWidthParams);
        centerLayout.addView(cardPwdLayout, fillWidthParams);
        centerLayout.addView(bonusText, wrapParams);
        centerLayout.addView(buttonLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        /*-----------------BottomLayout-----------*/
        LinearLayout bottomLayout = new LinearLayout(activity);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setTag(-1979711485);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setBackgroundResource(ResourceIds.bgBottom);
        rootLayout.addView(topLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the form sits inside the ScrollView, so on a short screen the form scrolls while
        // the header and bottom bar, which are outside it, do not move with it.
        ScrollView sl = new ScrollView(activity);
        sl.addView(centerLayout, fillWidthParams);
        rootLayout.addView(sl, fillWidthParams);
        rootLayout.addView(bottomLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(rootLayout);
    }
}
