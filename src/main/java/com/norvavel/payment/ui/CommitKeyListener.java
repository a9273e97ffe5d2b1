/*
 * Gives Back, Search or Menu on the recharge result dialog the same effect as its button. It
 * dismisses the dialog, then either reports success or reopens the payment choice screen,
 * depending on owner.result.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.norvavel.gpointpayment.components.TomPayChoiceUI;

/**
 * 充值卡提交拦截Back/Menu/Search按钮
 */
final class CommitKeyListener implements DialogInterface.OnKeyListener {
    private CommitUI owner;

    CommitKeyListener(CommitUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
            owner.dialog.dismiss();
            // Relies on CommitUI.handleResult having set result to OK or FAIL before it attaches
            // this listener.
            if (owner.result.equals("OK")) {
                owner.successCallback.psCallback(null, null);
            }
            if (owner.result.equals("FAIL")) {
                TomPayChoiceUI.getInstance(owner.activity).onCreate(owner.paymentInfo, owner.successCallback);
            }
        }
        return false;
    }
}
