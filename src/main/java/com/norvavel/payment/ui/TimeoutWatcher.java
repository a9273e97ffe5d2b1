/*
 * Waits five seconds, then, if its PayAsyncTask is still running, lets the loading dialog be
 * cancelled by hand. It clears running so the cancel is enabled only once.
 */
package com.norvavel.payment.ui;

/**
 * 用于监控支付任务超时的线程 (超时为5秒).
 */
final class TimeoutWatcher implements Runnable {
    private PayAsyncTask owner;

    TimeoutWatcher(PayAsyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (owner.running) {
            PayLoadingUI.getInstance(owner.activity).enableCancel(true);
            SdkLog.logError("TomPayAsyncTask", "已经大于超时时间，允许手动cancel");
            owner.running = false;
        }
    }
}
