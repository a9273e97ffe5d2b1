package com.norvavel.payment.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.norvavel.gpointpayment.components.TomPayChoiceUI;

/**
 * 监听手机back按键事件
 * 
 * 
 */
 final class BackKeyListener implements DialogInterface.OnKeyListener{

    private PrepaidCardDialog owner;

    /** Constructor. */
    BackKeyListener(PrepaidCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {

        // 增加对menu键的判断
        if ((keyCode == KeyEvent.KEYCODE_BACK
                || KeyEvent.KEYCODE_SEARCH == keyCode
                || KeyEvent.KEYCODE_MENU == keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
            // The first back, search or menu key only hides the keyboard and sets backPressed. The
            // next one dismisses and returns to the choice screen. A press counts once, at key-up,
            // and is consumed so that the dialog doesn't also cancel itself.
            if (owner.backPressed == 1) {
                owner.dialog.dismiss();
                TomPayChoiceUI.getInstance(owner.activity).onCreate(owner.payInfo, owner.callback);
            }
            if (owner.dialog.isShowing()) {
                InputMethodManager imm = (InputMethodManager) owner.activity
            	    	.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( owner.prepaidCard_cardPwdEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//第二个参数是flag
                owner.backPressed = 1;
            }
            return true;
        }
        // Returning false leaves any other key, and the key-down, to the dialog's default handling.
        return false;
    
    }
}
