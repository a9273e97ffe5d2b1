/*
 * Builds the consumption history page. A single shared page is bound to a context and container
 * through attach, and show then draws a three-column header (time, detail, amount) into a new root
 * layout and swaps it into the container. When the device reports a network, a LoadRecordsTask
 * fetches the records and appends either a list or an empty message below that header; otherwise
 * only a toast appears. attach must run before show, because show reads both context and
 * container.
 */
package com.norvavel.payment.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentInfo;

import java.util.List;

public class ConsumeRecordView extends BasePage {
	/**
	 * One shared instance: each attach call overwrites its context and container, so the most
	 * recent caller's views are the ones used.
	 */
	private static ConsumeRecordView instance = new ConsumeRecordView();
	//私有构造函数，确保这类不能在外面被实例化
	private ConsumeRecordView() {}
	public static synchronized ConsumeRecordView attach(TomPayGoffer context, ViewGroup container) {
		instance.context = context;
		instance.container = container;
		return instance;
	}
	
	TomPaymentInfo paymentInfo;
	PaymentRequest client;
	/**
	 * Static so LoadRecordsTask can append its result under the header; show replaces it with a
	 * new layout on every call.
	 */
	static LinearLayout rootLayout;
	List records;//交易记录列表:[时间,消费说明,消费金额]
	public final void show(TomPaymentInfo info) {
		paymentInfo = info;
		rootLayout = createLayout(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.VERTICAL);
		//标题
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundResource(ResourceIds.accHeight);
		titleLayout.setPadding(ResourceIds.unitWidth/4, ResourceIds.unitWidth/4, ResourceIds.unitWidth/4, ResourceIds.unitWidth/4);
		
		TextView timeText = new TextView(context);
		timeText.setTextColor(Color.BLACK);
		timeText.setGravity(Gravity.CENTER);
		timeText.setTextSize(20);
		timeText.setPadding(ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2, 0);
		timeText.setText("交易时间");
		
		TextView nameText = new TextView(context);
		nameText.setTextColor(Color.BLACK);
		nameText.setGravity(Gravity.CENTER);
		nameText.setTextSize(20);
		nameText.setPadding(ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2, 0);
		nameText.setText("交易明细");
		
		TextView moneyText = new TextView(context);
		moneyText.setTextColor(Color.BLACK);
		moneyText.setGravity(Gravity.CENTER);
		moneyText.setTextSize(20);
		moneyText.setPadding(ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2, 0);
		moneyText.setText("交易金额");
		
		// A weight of 1 on each header cell splits the width into three even columns, which line
		// up with the record rows built later with the same weights.
		titleLayout.addView(timeText,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		titleLayout.addView(nameText,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		titleLayout.addView(moneyText,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		
		rootLayout.addView(titleLayout, wrapWidthParams);
		// Clearing the container first makes this page replace whatever was shown in it before.
		container.removeAllViews();
		container.addView(rootLayout);
		int networkType = NetworkUtil.getNetworkType(context); 
		//0表示当前无网络连接
		if(networkType==0) {
			AccountStatusTask.showToast(context, "当前网络连接异常，请稍后再试。");
		} else {
			// The task reads paymentInfo, so info has to be assigned above before the task starts.
			new LoadRecordsTask(this).execute();
		}
	}
}
