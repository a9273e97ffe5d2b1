/*
 * Builds the change-password form for the account area. Each show call makes a fresh scrolling
 * layout and replaces the container's content with it. The layout has old, new and confirm
 * password rows, a forgot-password link, and OK and Cancel buttons. The page only lays things out:
 * OK hands the three fields and the payment info to PasswordChangeClickListener, the link goes
 * through ForgotPasswordClickListener, and Cancel goes to BackToAccountListener. getInstance must
 * run before show so that context and container are set.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;

/**
 * One shared page built at class load and rebuilt from scratch on every show call.
 */
public class ChangePasswordPage extends BasePage{

    /**
     * Static, so it is shared by every caller and replaced at the start of each show.
     */
    private static LinearLayout contentLayout;
	private static ChangePasswordPage instance;

    private ChangePasswordPage() {
    }

    static {
        ChangePasswordPage.instance = new ChangePasswordPage();
    }

    /**
     * Each call overwrites the shared page's context and container; the next show draws into
     * whichever were set last.
     */
    public static synchronized ChangePasswordPage getInstance(
            final TomPayGoffer context, final ViewGroup container) {
        ChangePasswordPage.instance.context = context;
        ChangePasswordPage.instance.container = container;
        return ChangePasswordPage.instance;
    }

    /**
     * paymentInfo goes to the link, OK and Cancel listeners; the page keeps no copy of it.
     */
    public final void show(TomPaymentInfo paymentInfo) {
        final ScrollView scrollView = new ScrollView(this.context);
        // With unitWidth 60 the padding is 60 left and right, 20 on top and 0 below.
        contentLayout = this.createLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);
        contentLayout.setPadding(ResourceIds.unitWidth,
                ResourceIds.unitWidth / 3,
                ResourceIds.unitWidth, 0);
        // Network type 0 only raises a toast; the form is still built and shown.
        if(NetworkUtil.getNetworkType(context) == 0){
        	AccountStatusTask.showToast(context,"当前网络连接异常，请稍后再试。");
        }
        final LinearLayout oldPasswordLine = new LinearLayout(this.context);
        // The label sits beside its field, vertically centred.
        oldPasswordLine.setGravity(Gravity.CENTER_VERTICAL);
        oldPasswordLine.setOrientation(LinearLayout.HORIZONTAL);
        // The first row gets unitWidth/2 above it, twice the unitWidth/4 of the other rows, so
        // there is more space above it than between rows.
        oldPasswordLine.setPadding(0, ResourceIds.unitWidth / 2, 0,
                ResourceIds.unitWidth / 4);
        final TextView oldPasswordLabel = new TextView(this.context);
        oldPasswordLabel.setTextColor(Color.BLACK);
        oldPasswordLabel.setTextSize(18.0f);
        // unitWidth/2 on both sides of every label; the three labels share this padding and text
        // size 18.
        oldPasswordLabel.setPadding(ResourceIds.unitWidth / 2, 0,
        		ResourceIds.unitWidth / 2, 0);
        // Transparent filler characters keep the labels equally wide
        final SpannableString passwordText = new SpannableString(
                "密密密码码:");
        // "密密密码码:" with indices 0, 2 and 4 transparent shows only 密, 码 and the colon, spread over
        // six character widths. That matches "确认新密码:".
        passwordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPasswordLabel.setText(passwordText);
        // Read by PasswordChangeClickListener when OK is pressed, not here.
        final EditText oldPasswordField = new EditText(this.context);
        oldPasswordField.setTextColor(Color.BLACK);
        oldPasswordField.setSingleLine(true);
        oldPasswordField.setHint("请输入旧密码");
        // A text password field, so input is masked.
        oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPasswordLine.addView(oldPasswordLabel,
                BasePage.wrapParams);
        // MATCH_PARENT width with weight 1 makes the field fill what the label leaves.
        oldPasswordLine.addView(oldPasswordField,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        final LinearLayout newPasswordLine = new LinearLayout(this.context);
        newPasswordLine.setGravity(Gravity.CENTER_VERTICAL);
        newPasswordLine.setOrientation(LinearLayout.HORIZONTAL);
        // The second and third rows use unitWidth/4 above and below, e.g. 15 each for unitWidth
        // 60.
        newPasswordLine.setPadding(0, ResourceIds.unitWidth / 4, 0,
        		ResourceIds.unitWidth / 4);
        final TextView newPasswordLabel = new TextView(this.context);
        newPasswordLabel.setTextColor(Color.BLACK);
        newPasswordLabel.setTextSize(18.0f);
        newPasswordLabel.setPadding(ResourceIds.unitWidth / 2, 0,
        		ResourceIds.unitWidth / 2, 0);
        // "新密密密码:" with indices 1 and 3 transparent shows 新, 密, 码 and the colon across six
        // character widths, the same width as "确认新密码:".
        final SpannableString newPasswordText = new SpannableString("新密密密码:");
        newPasswordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPasswordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPasswordLabel.setText(newPasswordText);
        final EditText newPasswordField = new EditText(this.context);
        newPasswordField.setTextColor(Color.BLACK);
        newPasswordField.setSingleLine(true);
        newPasswordField.setHint("请输入新密码");
        // Masked like the old password field.
        newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordLine.addView(newPasswordLabel,
                BasePage.wrapParams);
        newPasswordLine.addView(newPasswordField,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        final LinearLayout confirmPasswordLine = new LinearLayout(
                this.context);
        confirmPasswordLine.setGravity(Gravity.CENTER_VERTICAL);
        confirmPasswordLine.setOrientation(LinearLayout.HORIZONTAL);
        confirmPasswordLine.setPadding(0, ResourceIds.unitWidth / 4, 0,
        		ResourceIds.unitWidth / 4);
        final TextView confirmPasswordLabel = new TextView(this.context);
        confirmPasswordLabel.setTextColor(Color.BLACK);
        confirmPasswordLabel.setTextSize(18.0f);
        confirmPasswordLabel.setPadding(ResourceIds.unitWidth / 2, 0,
        		ResourceIds.unitWidth / 2, 0);
        confirmPasswordLabel.setText("确认新密码:");
        final EditText confirmPasswordField = new EditText(this.context);
        confirmPasswordField.setTextColor(Color.BLACK);
        confirmPasswordField.setSingleLine(true);
        // Same hint as the new password field, since both expect the new password.
        confirmPasswordField.setHint("请输入新密码");
        confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordLine.addView(confirmPasswordLabel,
                BasePage.wrapParams);
        confirmPasswordLine.addView(confirmPasswordField,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        // A plain TextView used as a link: the HTML markup underlines and italicises it, and the
        // click listener set below makes it clickable.
        final TextView forgetPassButton = new TextView(this.context);
        forgetPassButton.setText(Html
                .fromHtml("<U><I>忘记密码?  </I></U>"));
        // Gravity RIGHT makes the link text hug the right edge of the full-width row.
        forgetPassButton.setGravity(Gravity.RIGHT);
        forgetPassButton.setTextColor(Color.BLACK);
        forgetPassButton.setTextSize(14.0f);
        forgetPassButton.setPadding(0, ResourceIds.unitWidth / 4, 0,
        		ResourceIds.unitWidth / 4);
        // Gets this page and the payment info; the recovery task itself is started from that
        // listener.
        forgetPassButton
                .setOnClickListener(new ForgotPasswordClickListener(
                        this, paymentInfo));
        final Button okButton = new Button(this.context);
        okButton.setTextColor(-6535421);
        okButton.setTextSize(20.0f);
        // Same selector drawables as the submit button on BindingPage.
        okButton.setBackgroundDrawable(ResourceIds.createSelector(
                this.context, ResourceIds.btnOkFocus, ResourceIds.payPress,
                ResourceIds.btnOkFocus, ResourceIds.btnOkFocus));
        okButton.setText("确定");
        // Both buttons use width WRAP_CONTENT with weight 1 in a horizontal panel, so they
        // share the spare width equally. The OK button's right margin and the cancel button's left
        // margin are unitWidth/2 each, leaving a gap of one unitWidth between them.
        final LinearLayout.LayoutParams okLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        // With unitWidth 60 the OK button gets 20 above and below and 30 on its right.
        okLayoutParams.setMargins(0, ResourceIds.unitWidth / 3,
        		ResourceIds.unitWidth / 2,
        		ResourceIds.unitWidth / 3);
        // The constructor takes the confirm field, new field, payment info, then the old field,
        // unlike the on-screen order; keep both sides in step when changing it.
        okButton.setOnClickListener(new PasswordChangeClickListener(
                this, confirmPasswordField, newPasswordField, paymentInfo,
                oldPasswordField));
        final Button cancelButton = new Button(this.context);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(20.0f);
        cancelButton.setBackgroundDrawable(ResourceIds
                .createSelector(this.context, ResourceIds.btnCancelFocus,
                        ResourceIds.payFocus, ResourceIds.btnCancelFocus,
                        ResourceIds.btnCancelFocus));
        cancelButton.setText("取消");
        final LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        cancelLayoutParams.setMargins(ResourceIds.unitWidth / 2,
        		ResourceIds.unitWidth / 3, 0,
        		ResourceIds.unitWidth / 3);
        // Leaves the form through BackToAccountListener with the same payment info.
        cancelButton
                .setOnClickListener(new BackToAccountListener(this, paymentInfo));
        // Holds OK and Cancel side by side, with unitWidth/2 of top padding between it and the
        // link row.
        final LinearLayout bottomButtonPanel = new LinearLayout(this.context);
        bottomButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        bottomButtonPanel.setPadding(0, ResourceIds.unitWidth / 2, 0,
        		ResourceIds.unitWidth / 4);
        // Rows stack in the order added: old, new, confirm, link, then the button panel.
        ChangePasswordPage.contentLayout.addView(oldPasswordLine,
                BasePage.fillParams);
        ChangePasswordPage.contentLayout.addView(newPasswordLine,
                BasePage.fillParams);
        ChangePasswordPage.contentLayout.addView(confirmPasswordLine,
                BasePage.fillParams);
        ChangePasswordPage.contentLayout.addView(forgetPassButton,
                BasePage.fillParams);
        bottomButtonPanel.addView(okButton,
                okLayoutParams);
        bottomButtonPanel.addView(cancelButton,
                cancelLayoutParams);
        ChangePasswordPage.contentLayout.addView(bottomButtonPanel,
                BasePage.fillParams);
        // The ScrollView keeps every row reachable when the form is taller than the container.
        scrollView.addView(ChangePasswordPage.contentLayout);
        // Clearing first makes this form the container's only child.
        this.container.removeAllViews();
        this.container.addView(scrollView);
    }
}
