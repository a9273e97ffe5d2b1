/*
 * Runs the prepaid-card payment screen. onCreate reads the payment info, a flag and a callback
 * from its arguments and then passes control to PayHandler.onCreate. handleResult builds the
 * TomPayPrepaidCardUILayout, finds its views by tag, fills the spinner and shows it in a
 * TomPayDialog. The package-private fields are shared with CardOptionSelectedListener, which sets
 * productType, price and the info text, and with BackKeyListener, which reads the dialog and
 * password field and sets backPressed. The OK button checks input lengths and passes a PayConfig
 * to CommitUI; the cancel button returns to TomPayChoiceUI.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvavel.gpointpayment.PaySuccessCallback;
import com.norvavel.gpointpayment.TomPaymentInfo;
import com.norvavel.gpointpayment.TomPaymentStartup;
import com.norvavel.gpointpayment.components.TomPayChoiceUI;
import com.norvavel.gpointpayment.components.ly.TomPayPrepaidCardUILayout;

import java.util.HashMap;
import java.util.UUID;

/**
 * 话费卡卡类型选择dialog
 * 
 * 
 */
public final class PrepaidCardDialog extends PayHandler implements View.OnClickListener {

    /**
     * Holds the most recently created dialog; each call to create replaces it with a new one.
     */
    private static PrepaidCardDialog instance;

    TomPaymentInfo payInfo;

    PaySuccessCallback callback;

    private Button okButton;

    private Button cancelButton;

    /** view components that in prepaidCard UI. */
    private TomPayPrepaidCardUILayout rootLayout;

    private LinearLayout prepaidCard_headerLayout;

    private LinearLayout prepaidCard_formLayout;

    private LinearLayout prepaidCard_cardValueLayout;

    private Spinner prepaidCard_cardValueSpin;

    private LinearLayout prepaidCard_cardNumberLayout;

    private EditText prepaidCard_cardNumberEdit;

    private LinearLayout prepaidCard_cardPwdLayout;

    EditText prepaidCard_cardPwdEdit;

    private LinearLayout prepaidCard_buttonLayout;

    TextView prepaidCard_infoText;

    /**
     * Holds the selected card option's name. onClick uses it to choose the length rules and sends
     * it on in PayConfig.
     */
    String productType;

    TomPayDialog dialog;

    private String[] cardList;

    /**
     * Holds the selected option's code string, which is passed unchanged into PayConfig.
     */
    String price;

    /**
     * Rebuilt on each accepted OK press, so every submission carries a new order id.
     */
    private String orderId = "";

    /**
     * Creates a new dialog instance for the given activity.
     * 
     * @param activity
     *            the activity.
     * @return PrepaidCardDialog instance.
     */
    public static synchronized PrepaidCardDialog create(Activity activity) {
        instance = new PrepaidCardDialog(activity);
        return instance;
    }

    /**
     * Constructor.
     */
    private PrepaidCardDialog(Activity activity) {
        super(activity);
    }

    /**
     * construct the card info options dropdownlist.
     * 
     * @return the string list.
     */
    private String[] getCardList() {
        // The array has one slot per card option. Options whose name parses to 10 or more are
        // labelled as of unknown type. A non-numeric name throws NumberFormatException.
        cardList = new String[TomPaymentStartup.cardConfig.cardOptions.size()];
        for (int i = 0; i < TomPaymentStartup.cardConfig.cardOptions.size(); i++) {
            if (Integer.parseInt(((NameCodeExtra) TomPaymentStartup.cardConfig.cardOptions.get(i)).name) < 10) {
                String cardType = ((NameCodeExtra) TomPaymentStartup.cardConfig.cardOptions.get(i)).name;
                String result = "";
                if (cardType.equals("1")) {

                    result = "全国移动充值卡";
                } else if (cardType.equals("2")) {

                    result = "全国联通一卡充";
                } else if (cardType.equals("3")) {

                    result = "全国电信卡";
                } else if (cardType.equals("4")) {

                    result = "辽宁移动电话缴费卡";
                } else if (cardType.equals("5")) {

                    result = "福建移动呱呱通充值卡";
                } else if (cardType.equals("6")) {

                    result = "浙江移动缴费券";
                } else if (cardType.equals("7")) {

                    result = "江苏移动充值卡";
                } else if (cardType.equals("9")) {

                    result = "邮乐卡充值";
                } else {

                    result = "未知类型";
                }
                // A label is the type name plus code/100 and a yuan suffix. For example, name "2"
                // with code "3000" becomes the China Unicom card label followed by 30元. A name of
                // "8" has no case of its own, so it falls to the unknown-type branch.
                cardList[i] = result
                        + (Integer.parseInt(((NameCodeExtra) TomPaymentStartup.cardConfig.cardOptions.get(i)).code) / 100)
                        + "元";
            } else {
                cardList[i] = "未知类型"
                        + (Integer.parseInt(((NameCodeExtra) TomPaymentStartup.cardConfig.cardOptions.get(i)).code) / 100)
                        + "元";
            }
        }
        return cardList;
    }

    @Override
    /**
     * create prepaidCard request data.
     * 
     * @return data Object that contains the data of request.
     */
    public Object createRequest() {

        return new HashMap<String, Object>();

    }

    @Override
    /**
     * prepaidCard request completed data handler, build the UI.
     */
    public boolean handleResult(Object response) {

        // A new layout is built on every call, so all the view fields below point at fresh views,
        // not at those of any earlier dialog.
        rootLayout = new TomPayPrepaidCardUILayout(activity);

        prepaidCard_headerLayout = (LinearLayout) rootLayout
                .findViewWithTag(-1979711487);
        prepaidCard_formLayout = (LinearLayout) rootLayout
                .findViewWithTag(-1979711486);
        rootLayout
                .findViewWithTag(-1979711485);
        prepaidCard_headerLayout
                .findViewWithTag(2046820375);
        prepaidCard_headerLayout
                .findViewWithTag(2046820376);
        /** CardValueLayout */
        prepaidCard_cardValueLayout = (LinearLayout) prepaidCard_formLayout
                .findViewWithTag(-1979711484);
        prepaidCard_cardValueLayout
                .findViewWithTag(-1979711480);
        prepaidCard_cardValueSpin = (Spinner) prepaidCard_cardValueLayout
                .findViewWithTag(-1979711479);

        /** CardNumberLayout */
        prepaidCard_cardNumberLayout = (LinearLayout) prepaidCard_formLayout
                .findViewWithTag(-1979711483);
        prepaidCard_cardNumberLayout
                .findViewWithTag(-1979711472);
        prepaidCard_cardNumberEdit = (EditText) prepaidCard_cardNumberLayout
                .findViewWithTag(-1979711471);
        prepaidCard_cardNumberEdit.setKeyListener(new DigitsKeyListener());

        /** CardPwdLayout */
        prepaidCard_cardPwdLayout = (LinearLayout) prepaidCard_formLayout
                .findViewWithTag(-1979711482);
        prepaidCard_cardPwdLayout
                .findViewWithTag(-1979711470);
        prepaidCard_cardPwdEdit = (EditText) prepaidCard_cardPwdLayout
                .findViewWithTag(-1979711469);
        prepaidCard_cardPwdEdit.setKeyListener(new DigitsKeyListener());

        /** ButtonLayout*/
        prepaidCard_buttonLayout = (LinearLayout) prepaidCard_formLayout
                .findViewWithTag(-1979711481);
        okButton = (Button) prepaidCard_buttonLayout
                .findViewWithTag(-1979711467);
        okButton.setOnClickListener(this);
        cancelButton = (Button) prepaidCard_buttonLayout
                .findViewWithTag(-1979711466);
        cancelButton.setOnClickListener(this);

        prepaidCard_infoText = (TextView) rootLayout
                .findViewWithTag(-1979711468);

        // The labels come from getCardList in cardOptions order, so spinner position i matches
        // cardOptions index i, which CardOptionSelectedListener relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, getCardList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prepaidCard_cardValueSpin.setAdapter(adapter);

        prepaidCard_cardValueSpin
                .setOnItemSelectedListener(new CardOptionSelectedListener(this));
        dialog = TomPayDialog.create(activity, rootLayout);
        dialog.show();
        // The key listener is attached after show, on the dialog that create has just returned.
        dialog.setOnKeyListener(new BackKeyListener(this));
        return true;
    }

    /**int for detect back key is pressed. */
    int backPressed = 0;

    @Override
    public void onClick(View v) {
        // The tag is unboxed from Integer, and the two cases are the OK and cancel tags assigned
        // in TomPayPrepaidCardUILayout.
        switch ((Integer) (v.getTag())) {
        case -1979711467:
            // Each card type requires an exact number and password length. For type "1", a
            // 17-digit number and an 18-digit password pass, and a 16-digit number shows the
            // toast. The break then leaves the dialog open for another try. Types other than "1",
            // "2" and "3" pass without any length check.
            if ("1".equals(productType)) {
                if (17 != prepaidCard_cardNumberEdit.getText().toString()
                        .length()
                        || 18 != prepaidCard_cardPwdEdit.getText().toString()
                                .length()) {
                    AccountStatusTask.showToast(activity, "卡号或密码输入错误，请检查后重新输入");
                    break;
                }

            } else if ("2".equals(productType)) {
                if (15 != prepaidCard_cardNumberEdit.getText().toString()
                        .length()
                        || 19 != prepaidCard_cardPwdEdit.getText().toString()
                                .length()) {
                    AccountStatusTask.showToast(activity, "卡号或密码输入错误，请检查后重新输入");
                    break;
                }
            } else if ("3".equals(productType)) {
                if (19 != prepaidCard_cardNumberEdit.getText().toString()
                        .length()
                        || 18 != prepaidCard_cardPwdEdit.getText().toString()
                                .length()) {
                    AccountStatusTask.showToast(activity, "卡号或密码输入错误，请检查后重新输入");
                    break;
                }
            } else if("3".equals(productType)){
                if (16 != prepaidCard_cardNumberEdit.getText().toString()
                        .length()
                        || 6 != prepaidCard_cardPwdEdit.getText().toString()
                                .length()) {
                    AccountStatusTask.showToast(activity, "卡号或密码输入错误，请检查后重新输入");
                    break;
                }
            }

            // The order id joins the payment id and a random UUID with an underscore, for example
            // payId "P1" gives "P1_" followed by 36 UUID characters.
            orderId = payInfo.getPayId() + "_"
                    + UUID.randomUUID().toString();
            SdkLog.logWithTag("TomPayPrepaidCardUI", "prepaidCard_Type:"
                    + productType);

            // Collects the user id, the card type, the entered number and password, the option
            // code, the new order id, the product description, a fixed "1.0", an empty string and
            // the pay amount, in that constructor order.
            PayConfig config = new PayConfig(payInfo.getUserId(),
                    productType, prepaidCard_cardNumberEdit.getText()
                            .toString(), prepaidCard_cardPwdEdit.getText()
                            .toString(), price, orderId,
                    payInfo.getProductDesc(), "1.0", "", payInfo.getPayMoney());
            // This dialog is closed before the commit screen opens, so only one of the two is
            // shown at a time.
            if (dialog != null) {
                dialog.dismiss();
            }
            CommitUI.getInstance(activity).onCreate(payInfo, callback, config, R);
            break;
            
        case -1979711466:
            // Cancel acts only while the dialog is showing; a click after dismissal does nothing.
            if (dialog.isShowing()) {
                //cancel跳转到choice
                dialog.dismiss();
                TomPayChoiceUI.getInstance(activity).onCreate(payInfo, callback);
            }
            break;
        }

    }

    /**
     * Set from paras[1] in onCreate and passed unchanged to CommitUI when OK is accepted.
     */
    private boolean R;

    /**
     * Reads the payment arguments and starts the payment request.
     */
    @Override
    public boolean onCreate(Object... paras) {
        // A null argument array returns false before any field is set, and no UI is shown.
        if (paras == null)
            return false;
        if (paras.length >= 4)
            ((Boolean) paras[3]).booleanValue();

        // Only calls with at least eight arguments preset productType and price. A later spinner
        // selection overwrites both.
        if (paras.length >= 8) {
            productType = (String) paras[6];
            this.price = (String) paras[7];
        }

        activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Arguments 0 to 2 are read without a length check, so fewer than three arguments throw
        // ArrayIndexOutOfBoundsException. A null paras[1] throws NullPointerException when unboxed
        // into R.
        this.payInfo = (TomPaymentInfo) paras[0];
        R = (Boolean) paras[1];
        SdkLog.logWithTag("TomPayPrepaidCardUI", "R:" + R);
        payInfo.getPayMoney();
        callback = (PaySuccessCallback) paras[2];

        new PaymentRequest(payInfo.getBusinessId(), payInfo.getPayId());
        // Hands control to PayHandler's own onCreate once payInfo, R and callback are in place.
        super.onCreate();
        return true;

    }

}
