/*
 * Dialog button handler that only cancels the download confirmation dialog it was given; the list
 * listener argument is not kept.
 */
package com.norvavel.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

//取消下载事件监听类
final class CancelDownloadListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	CancelDownloadListener(GameItemClickListener gameItemClickListener, AlertDialog dialog) {
		this.dialog = dialog;
	}
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.cancel();
	}
}
