/*
 * Handles the binding form's submit. It checks the username format, then that both passwords match
 * and are non-empty, then sends a BindRequest through the page's bindingService and reads
 * returnCode from the JSON reply. Each failed check shows a toast and stops. A parsed reply with
 * any code opens the game list under tab "01", with either a success or a failure toast.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPayGoffer;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

final class SubmitClickListener implements View.OnClickListener {
    private BindingPage page;
    private final EditText usernameField;
    private final EditText passwordField;
    private final EditText confirmPasswordField;

    SubmitClickListener(BindingPage page, final EditText usernameField, final EditText passwordField,
            final EditText confirmPasswordField) {
        this.page = page;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
    }

    @Override
    public final void onClick(final View v) {
        final String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4})(\\]?)$";
        // Phone: 13, 14, 15 or 18 followed by 8 more digits, 11 digits in all, e.g. 13912345678
        // passes and 17012345678 fails.
        final String phonePattern = "^(13[0-9]|14[0-9]|15[0-9]|18[0-9])\\d{8}$";
        // The email test uses the trimmed text but the phone test uses the raw text, so a phone
        // number with a trailing space is rejected.
        if (Pattern.matches(emailPattern, String.valueOf(this.usernameField.getText().toString()).trim())
                || this.usernameField.getText().toString().matches(phonePattern)) {
            // Equality is checked before emptiness, so two empty fields pass here and reach the
            // empty-password toast.
            if (this.passwordField.getText().toString().equals(this.confirmPasswordField.getText().toString())) {
                if (!"".equals(this.confirmPasswordField.getText().toString())
                        && !"".equals(this.passwordField.getText().toString())) {
                    if (this.usernameField.getText().toString() == null
                            && this.usernameField.getText().toString().equals("")) {
                        Toast.makeText(this.page.context, "请输入帐号", 1000).show();
                    } else {
                        // The username is sent trimmed, as the email check reads it.
                        final BindRequest request = new BindRequest(this.page.paymentInfo.getUserId(), this.usernameField
                                .getText().toString().trim(), this.passwordField.getText().toString());
                        final String resultString = this.page.bindingService.signUp(request);
                        try {
                            // An empty reply becomes [] with length 0, and the click then does
                            // nothing further.
                            final JSONArray result = new JSONArray("[" + resultString + "]");
                            if (result.length() > 0) {
                                if ("00000".equals(result.getJSONObject(0).getString("returnCode"))) {
                                    Toast.makeText(this.page.context, "绑定成功,请登录绑定地址查看", 1000).show();
                                    this.page.openPage(GameListView.class, this.page.paymentInfo);
                                    TomPayGoffer.selectTab("01");
                                } else {
                                    this.page.openPage(GameListView.class, this.page.paymentInfo);
                                    TomPayGoffer.selectTab("01");
                                    Toast.makeText(this.page.context, "绑定失败", 1000).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that does not parse only shows a toast; the form stays on
                            // screen.
                            Toast.makeText(this.page.context, "绑定失败", 1000).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this.page.context, "密码不为空", 1000).show();
                }
            } else {
                Toast.makeText(this.page.context, "输入密码不一致", 1000).show();
            }
        } else {
            Toast.makeText(this.page.context, "用户名使用格式不对", 1000).show();
            this.usernameField.requestFocus();
        }
    }
}
