package com.norvavel.payment.ui;

/**
 * 任务返回值接口
 * 
 */
public interface ResultProvider {
	/**
	 * @return 异步任务返回值
	 */
	Object get();
}
