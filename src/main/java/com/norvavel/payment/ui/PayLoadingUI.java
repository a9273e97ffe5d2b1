/*
 * One shared progress dialog. onCreate shows it as not cancelable and wires cancelling to the task
 * and loadingState. enableCancel can later let the user cancel, and dismiss closes it.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 支付请求进行中的等待框, 全局一个. 超时后才允许用户取消
 */
public final class PayLoadingUI {
    /** 用户取消了等待时为1, 此时放弃当前请求 */
    public static int loadingState = 0;
    private static PayLoadingUI instance;
    private Activity activity;
    private ProgressDialog dialog;

    private PayLoadingUI() {
    }

    public static synchronized PayLoadingUI getInstance(Activity activity) {
        if (instance == null) {
            instance = new PayLoadingUI();
        }
        // Each call rebinds the shared instance to the latest Activity, which later dialogs and
        // runOnUiThread use.
        instance.activity = activity;
        return instance;
    }

    public void onCreate(final PayAsyncTask task, String message) {
        // Reset so that a cancel from an earlier dialog does not block the new request.
        loadingState = 0;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message == null ? "正在连接,请稍候..." : message);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                loadingState = 1;
                // cancel(false) lets a running request finish, while the state flag makes
                // FinalPayUI.createRequest skip sending.
                task.cancel(false);
            }
        });
        dialog.show();
    }

    /** 可在任意线程调用 */
    public void enableCancel(final boolean enabled) {
        // Captured so that a later dismiss, which clears the field, does not affect the posted
        // update; setCancelable then runs on the UI thread.
        final ProgressDialog current = dialog;
        if (current != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    current.setCancelable(enabled);
                }
            });
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
