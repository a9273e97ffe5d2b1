/*
 * Cancels the records loading task, allowing interruption, when its progress dialog is cancelled.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

//当加载对话框被取消时的侦听类
final class TaskCancelListener implements DialogInterface.OnCancelListener {
	private LoadRecordsTask task;
	TaskCancelListener(LoadRecordsTask loadRecordsTask) {
		task = loadRecordsTask;
	}
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
