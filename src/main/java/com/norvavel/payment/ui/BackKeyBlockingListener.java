/*
 * Returning true consumes back, search and menu key events so they cannot close the dialog; other
 * keys keep their default handling.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * AlertDialog的返回按钮通用Listener
 */
public final class BackKeyBlockingListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;// 默认返回 false
    }
}
