/*
 * Base class for payment steps. The constructor binds a new PayAsyncTask to this handler and
 * onCreate starts it. The task then calls createRequest on a worker thread and handleResult on the
 * main thread.
 */
package com.norvavel.payment.ui;

import android.app.Activity;

/**
 * 支付请求的处理基类: 子类创建请求并处理结果
 */
public abstract class PayHandler {
    protected Activity activity;
    private PayAsyncTask task;

    public PayHandler(Activity activity) {
        this.activity = activity;
        task = new PayAsyncTask(this, activity);
    }

    public boolean onCreate(Object... params) {
        task.start(null);
        return false;
    }

    public abstract Object createRequest();

    public abstract boolean handleResult(Object obj);
}
