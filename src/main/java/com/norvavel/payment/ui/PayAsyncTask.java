/*
 * Runs one PayHandler request off the main thread while PayLoadingUI is shown, then passes the
 * stored reply to handleResult on the main thread. running is true from onPreExecute until
 * onPostExecute. TimeoutWatcher reads running to allow a manual cancel after five seconds.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.util.Log;

/**
 * 执行支付请求的异步任务
 */
public final class PayAsyncTask extends android.os.AsyncTask {
    private String queryParam;
    boolean running = false;
    private PayHandler payHelper;
    protected Activity activity;
    private Object result;

    public PayAsyncTask(PayHandler payHelper, Activity activity) {
        this.payHelper = payHelper;
        this.activity = activity;
    }

    private Integer createRequest() {
        // The watcher starts before the request, so its five seconds include the request time.
        new Thread(new TimeoutWatcher(this)).start();
        this.result = payHelper.createRequest();

        // 按是否有查询参数等待不同时长
        try {
            // Adds a pause after the reply: 300 ms with no query parameter, 1500 ms with one.
            // PayHandler.onCreate passes null, which gives 300 ms.
            if (queryParam == null)
                Thread.sleep(300L);
            else
                Thread.sleep(1500L);
        } catch (InterruptedException e) {
            Log.e("TomPayAsyncTask", e.getMessage());
        }
        // The reply is kept in this.result, so the value returned here is never used.
        return null;
    }

    public final void start(String param) {
        this.queryParam = param;
        // An AsyncTask can run only once, so a second start on the same task throws
        // IllegalStateException.
        execute(new String[0]);
    }

    /**
     * 此回调在子线程中执行
     */
    @Override
    protected final Object doInBackground(Object... obj) {
        return createRequest();
    }

    /**
     * 此回调在主线程中执行
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        running = false;

        PayLoadingUI.getInstance(activity).dismiss();
        payHelper.handleResult(this.result);
    }

    /**
     * 此回调在主线程中执行
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        running = true;
        PayLoadingUI.getInstance(activity).onCreate(this, queryParam);
    }
}
