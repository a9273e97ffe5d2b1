/*
 * Cancels the bound AsyncRequestTask, interrupting its worker thread, when its progress dialog is
 * cancelled, for example by the back key.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

final class AsyncRequestCancelListener implements DialogInterface.OnCancelListener {
	private AsyncRequestTask task;

	AsyncRequestCancelListener(AsyncRequestTask task) {
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
