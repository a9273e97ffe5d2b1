/*
 * Receives the value from AsyncRequestTask on the UI thread, or null if the provider threw.
 */
package com.norvavel.payment.ui;

/**
 * 异步任务回调接口
 * 
 */
public interface ResultCallback {
	void onResult(Object result);
}
