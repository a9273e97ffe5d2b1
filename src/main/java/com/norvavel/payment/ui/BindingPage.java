/*
 * Shows the account-binding step of the payment UI for one payment. show either sends an account
 * whose binding state is 1 to the game list or account info page and selects a tab, or builds a
 * scrolling form and swaps it into the container. The form has a hint line, username, password and
 * confirm-password rows, and a submit button. While the form is built, a loading dialog runs
 * BindingQuery, which fills the hint line or redirects to the game list once an ssoId turns up.
 * getInstance must run before show, because show draws with the context and container that
 * getInstance stores.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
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
 * One shared page created at class load; instance, contentLayout and isBound are static, so
 * whatever one show call sets is still there for the next call.
 */
public final class BindingPage extends BasePage {

    private static BindingPage instance;
    /**
     * Rebuilt on each show call that reaches the form branch; the redirect branches leave the
     * previous layout here.
     */
    private static LinearLayout contentLayout;
    private TimeConsumingOpsDialog loadingDialog;
    /**
     * Set to true by show for binding state 1, and by BindingQuery.onSuccess when a query returns
     * a non-empty ssoId.
     */
    public static boolean isBound;
    /**
     * Replaced on every show call; BindingQuery calls getUserInfo on it and SubmitClickListener
     * calls signUp.
     */
    PaymentRequest bindingService;
    /**
     * Copied from the query's ssoid field; a non-empty value is what counts as bound there.
     */
    String ssoId;
    /**
     * The payment info from the latest show call, read by BindingQuery and SubmitClickListener for
     * the user id.
     */
    TomPaymentInfo paymentInfo;
    /**
     * Starts as "2" and is overwritten from the query's isactive field; only "1" makes
     * BindingQuery pick the activated hint.
     */
    String isActive;
    /**
     * Raw getUserInfo response, written by BindingQuery.onWork and parsed by
     * BindingQuery.onSuccess.
     */
    String queryResult;

    /**
     * Private, so the static block below makes the one instance.
     */
    private BindingPage() {
        this.isActive = "2";
    }

    static {
        BindingPage.instance = new BindingPage();
        BindingPage.isBound = false;
    }

    /**
     * Each call overwrites the context and container of the shared page, so the next show fills
     * the container of the latest caller.
     */
    public static synchronized BindingPage getInstance(final TomPayGoffer context,
            final ViewGroup container) {
        BindingPage.instance.context = context;
        BindingPage.instance.container = container;
        return BindingPage.instance;
    }

    public final void show(final TomPaymentInfo paymentInfo) {
        final ScrollView scrollView = new ScrollView(this.context);
        this.paymentInfo = paymentInfo;
        // Built before the branch, so even a call that only redirects replaces the request object
        // used by later queries and submits.
        this.bindingService = new PaymentRequest(paymentInfo.getBusinessId(),
                paymentInfo.getPayId());
        SdkLog.logWithTag("Info",
                "BindNum:" + this.paymentInfo.getBindingState());
        // Binding state 1 means already bound. With adMode the game list opens under tab "01";
        // without it the account info page opens under tab "02". Any other state, e.g. 0, builds
        // the binding form.
        if (this.paymentInfo.getBindingState() == 1 && TomPayGoffer.adMode) {
            BindingPage.isBound = true;
            TomPayGoffer.selectTab("01");
            this.openPage(GameListView.class, this.paymentInfo);
        } else if (this.paymentInfo.getBindingState() == 1) {
            this.openPage(AccountInfoPage.class, this.paymentInfo);
            BindingPage.isBound = true;
            TomPayGoffer.selectTab("02");
        } else {
            // A fresh layout each time, so rows from an earlier form are not added to it a second
            // time.
            contentLayout = this.createLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);
            // With unitWidth 60 the padding is 30 left and right, 10 on top and 0 below.
            contentLayout.setPadding(ResourceIds.unitWidth / 2,
                    ResourceIds.unitWidth / 6, ResourceIds.unitWidth / 2, 0);
            // Left empty here; the loading dialog started just below runs BindingQuery, which sets
            // this view's colour, size and HTML text once the reply parses.
            final TextView bindHint = new TextView(this.context);
            bindHint.setTextColor(Color.GRAY);
            bindHint.setTextSize(20.0f);
            bindHint.setPadding(ResourceIds.unitWidth / 2, 0,
                    ResourceIds.unitWidth / 2, ResourceIds.unitWidth / 6);
            (this.loadingDialog = new TimeConsumingOpsDialog(this.context,
                    "正在验证绑定信息", new BindingQuery(this, paymentInfo,
                            bindHint))).start();
            final LinearLayout usernameLine = new LinearLayout(this.context);
            // The label and the field sit side by side, vertically centred.
            usernameLine.setGravity(Gravity.CENTER_VERTICAL);
            usernameLine.setOrientation(LinearLayout.HORIZONTAL);
            // unitWidth/8 above and below each row, e.g. 7 pixels each for unitWidth 60, since
            // integer division drops the remainder.
            usernameLine.setPadding(0, ResourceIds.unitWidth / 8, 0,
                    ResourceIds.unitWidth / 8);
            final TextView usernameLabel = new TextView(this.context);
            usernameLabel.setTextColor(Color.BLACK);
            usernameLabel.setTextSize(18.0f);
            usernameLabel.setPadding(ResourceIds.unitWidth / 4, 0,
                    ResourceIds.unitWidth / 4, 0);
            usernameLabel.setText(new SpannableString(
                    "用  户  名:"));
            // Takes an email or a phone number; SubmitClickListener checks the format only on
            // submit.
            final EditText usernameField = new EditText(this.context);
            usernameField.setTextColor(Color.BLACK);
            usernameField.setSingleLine(true);
            usernameField.setHint("手机号/Email");
            // wrapParams keeps the label at its text width, so the field gets the rest.
            usernameLine.addView(usernameLabel, BasePage.wrapParams);
            // Width MATCH_PARENT with weight 1 lets the field take whatever width the label
            // leaves.
            usernameLine.addView(usernameField,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
            final LinearLayout passwordLine = new LinearLayout(this.context);
            passwordLine.setGravity(Gravity.CENTER_VERTICAL);
            passwordLine.setOrientation(LinearLayout.HORIZONTAL);
            passwordLine.setPadding(0, ResourceIds.unitWidth / 8, 0,
                    ResourceIds.unitWidth / 8);
            final TextView passwordLabel = new TextView(this.context);
            passwordLabel.setTextColor(Color.BLACK);
            passwordLabel.setTextSize(18.0f);
            passwordLabel.setPadding(ResourceIds.unitWidth / 4, 0,
                    ResourceIds.unitWidth / 4, 0);
            // Transparent filler characters keep the label as wide as the others
            final SpannableString passwordText = new SpannableString("密密码码:");
            // Indices 1 and 2 (the inner 密 and 码) are fully transparent. The label reads
            // "密  码:" but is five characters wide, like "确认密码:".
            passwordText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLabel.setText(passwordText);
            final EditText passwordField = new EditText(this.context);
            passwordField.setTextColor(Color.BLACK);
            passwordField.setSingleLine(true);
            passwordField.setHint("输入密码");
            // A text password field, so the typed characters are masked.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordLine.addView(passwordLabel, BasePage.wrapParams);
            passwordLine.addView(passwordField,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
            // Third row, built like the password row; SubmitClickListener compares its text with
            // the password field.
            final LinearLayout confirmPasswordLine = new LinearLayout(
                    this.context);
            confirmPasswordLine.setGravity(Gravity.CENTER_VERTICAL);
            confirmPasswordLine.setOrientation(LinearLayout.HORIZONTAL);
            confirmPasswordLine.setPadding(0, ResourceIds.unitWidth / 8, 0,
                    ResourceIds.unitWidth / 8);
            final TextView confirmPasswordLabel = new TextView(this.context);
            confirmPasswordLabel.setTextColor(Color.BLACK);
            confirmPasswordLabel.setTextSize(18.0f);
            confirmPasswordLabel.setPadding(ResourceIds.unitWidth / 4, 0,
                    ResourceIds.unitWidth / 4, 0);
            confirmPasswordLabel.setText("确认密码:");
            final EditText confirmPasswordField = new EditText(this.context);
            confirmPasswordField.setTextColor(Color.BLACK);
            confirmPasswordField.setSingleLine(true);
            confirmPasswordField.setHint("再次输入密码");
            confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordLine.addView(confirmPasswordLabel,
                    BasePage.wrapParams);
            confirmPasswordLine.addView(confirmPasswordField,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
            final Button submitButton = new Button(this.context);
            submitButton.setTextColor(-6535421);
            submitButton.setTextSize(20.0f);
            submitButton.setBackgroundDrawable(ResourceIds.createSelector(
                    this.context, ResourceIds.btnOkFocus, ResourceIds.payPress,
                    ResourceIds.btnOkFocus, ResourceIds.btnOkFocus));
            submitButton.setText("提交");
            // Full width, with a unitWidth/6 margin above and below the button.
            final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, ResourceIds.unitWidth / 6, 0,
                    ResourceIds.unitWidth / 6);
            // The listener keeps the field views and reads their text at click time, not at build
            // time.
            submitButton
                    .setOnClickListener(new SubmitClickListener(
                            this, usernameField, passwordField,
                            confirmPasswordField));
            // Rows stack top to bottom in the order added: hint, username, password, confirm
            // password, button.
            BindingPage.contentLayout.addView(bindHint,
                    BasePage.fillParams);
            BindingPage.contentLayout.addView(usernameLine,
                    BasePage.fillParams);
            BindingPage.contentLayout.addView(passwordLine,
                    BasePage.fillParams);
            BindingPage.contentLayout.addView(confirmPasswordLine,
                    BasePage.fillParams);
            BindingPage.contentLayout.addView(submitButton,
                    buttonLayoutParams);
            scrollView.addView(BindingPage.contentLayout);
            // Clearing first leaves the form as the container's only child instead of stacking it
            // under the previous page.
            this.container.removeAllViews();
            this.container.addView(scrollView);
        }
    }
}
