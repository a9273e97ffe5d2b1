/*
 * Cancels the bound LoadGamesTask, interrupting its worker thread, when the game loading progress
 * dialog is cancelled.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

final class LoadGamesCancelListener implements DialogInterface.OnCancelListener {
	private LoadGamesTask task;

	LoadGamesCancelListener(LoadGamesTask loadGamesTask) {
		this.task = loadGamesTask;
	}

	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
