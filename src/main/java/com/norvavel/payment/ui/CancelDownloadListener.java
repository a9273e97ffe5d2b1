package com.norvavel.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

//取消下载事件监听类
final class CancelDownloadListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	CancelDownloadListener(GameItemClickListener gameItemClickListener, AlertDialog dialog2) {
		dialog = dialog2;
	}
	public final void onClick(DialogInterface dialog2, int which) {
		dialog.cancel();
	}
}
