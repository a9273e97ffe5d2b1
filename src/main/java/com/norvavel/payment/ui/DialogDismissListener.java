/*
 * Click listener that cancels the AlertDialog given at construction rather than the dialog passed
 * in, so that dialog's cancel listener also runs.
 */
package com.norvavel.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * AlertDialog的关闭按钮通用Listener
 *
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    private final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.cancel();
    }
}
