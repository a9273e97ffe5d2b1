/*
 * Runs the click listener carried in msg.obj and passes msg.what as the button id. Messages
 * without such a listener are ignored, and nothing here dismisses the dialog.
 */
package com.norvavel.payment.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * 替换对话框按钮的Handler: 按钮只调用其Listener, 点击后对话框不关闭
 */
final class DismissHandler extends Handler {
    private final Dialog dialog;

    DismissHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof DialogInterface.OnClickListener) {
            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
        }
    }
}
