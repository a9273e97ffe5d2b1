/*
 * Turns Back, Search or Menu on the payment choice dialog into an exit: it closes the dialog and
 * reports payExitCallback with null.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.norvavel.gpointpayment.components.TomPayChoiceUI;

/**
 * 支付方式选择页面拦截Back/Menu/Search按钮
 */
public final class ChoiceKeyListener implements DialogInterface.OnKeyListener {
    private TomPayChoiceUI ui;

    public ChoiceKeyListener(TomPayChoiceUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
            TomPayChoiceUI.getChoiceDialog(ui).dismiss();
            // 用户在选择层点back、search和menu按钮，退出支付
            TomPayChoiceUI.getCallback(ui).payExitCallback(null);
        }
        // Returning false leaves the key event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
