/*
 * Cancels the bound DownloadFileTask, interrupting its worker thread, when the download progress
 * dialog is cancelled.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	private DownloadFileTask task;

	DownloadCancelListener(DownloadFileTask task) {
		this.task = task;
	}

	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
