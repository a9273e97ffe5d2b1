/*
 * Stops the download task when its progress dialog is cancelled, interrupting the worker thread if
 * the download is still running.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

/**
 * 下载进度框取消时停止下载任务的Listener
 *
 */
final class ApkDownloadCancelListener implements DialogInterface.OnCancelListener {
    private ApkDownloadTask task;

    ApkDownloadCancelListener(ApkDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
