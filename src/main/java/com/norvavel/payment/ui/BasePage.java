/*
 * Base for the payment screens. It holds the host context and the container view that subclasses
 * fill, shared static layout parameters, and helpers for toasts, connectivity checks, page
 * navigation and background requests. runAsync wraps a provider and callback in an
 * AsyncRequestTask, which calls back into showToast and isNetworkAvailable, so context must be set
 * before either helper runs.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;

/**
 * 界面基类
 * 
 * 
 */
public abstract class BasePage {
	
	/**
	 * 默认全屏的位局
	 */
	static LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	
	/**
	 * 默认宽度全屏的局部
	 */
	static LinearLayout.LayoutParams wrapWidthParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			
	static LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	protected TomPayGoffer context;
	protected ViewGroup container;
	
	protected final LinearLayout createLayout(final int width,final int height,final int orientation) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		// Tags the layout with the runtime subclass's Class rather than BasePage.
		layout.setTag(getClass());
		return layout;
	}
	
	/**
	 * 跳转页面
	 * @param targetPage 目标页面
	 */
	protected final void openPage(final Class targetPage,Object arg){
		// Dispatches on exact class equality. GameListView ignores arg, the other three pages cast
		// arg to TomPaymentInfo, and an unlisted class does nothing.
		if(GameListView.class.equals(targetPage)){
			GameListView.attach(context, container).load();
		}else if(ChangePasswordPage.class.equals(targetPage)){
			TomPaymentInfo info=(TomPaymentInfo)arg;
			ChangePasswordPage.getInstance(context, container).show(info);
		}else if(AccountInfoPage.class.equals(targetPage)){
			TomPaymentInfo info=(TomPaymentInfo)arg;
			AccountInfoPage.getInstance(context, container).show(info);
		}else if(ConsumeRecordView.class.equals(targetPage)){
			TomPaymentInfo info=(TomPaymentInfo)arg;
			ConsumeRecordView.attach(context, container).show(info);
		}
	}
	
	/**
	 * 显示一条提示
	 * @param message
	 */
	protected final void showToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 异步执行线程
	 * @param msg 提示消息
	 * @param provider 异步任务
	 * @param callback 异步任务结束回调方法
	 */
	protected final void runAsync(String msg,ResultProvider provider,ResultCallback callback){
		// execute() must be called on the UI thread, as AsyncTask requires.
		new AsyncRequestTask(this, msg, provider, callback).execute();
	}
	
	protected final boolean isNetworkAvailable() {
		ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=conn.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return info!=null && info.isAvailable();
	}
}
