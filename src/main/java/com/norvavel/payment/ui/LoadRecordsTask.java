/*
 * Fetches and shows the consumption records for ConsumeRecordView. onPreExecute opens a progress
 * dialog whose cancel cancels this task. doInBackground builds a PaymentRequest from the page's
 * payment info, stores it on the page, and returns the reply string for consume details.
 * onPostExecute parses that reply into ConsumeRecord objects in owner.records. It then appends
 * either a ListView of three-column rows or a no-records message to the page's static root layout,
 * below the header that show already added.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoadRecordsTask extends AsyncTask {
	private ConsumeRecordView owner;
	private ProgressDialog progressDialog;

	LoadRecordsTask(ConsumeRecordView consumeRecordView) {
		owner = consumeRecordView;
	}

	/**
	 * Runs off the UI thread. The new request is kept in owner.client, and the raw reply string is
	 * passed unchanged to onPostExecute.
	 */
	protected final Object doInBackground(Object... params) {
		owner.client = new PaymentRequest(owner.paymentInfo.getBusinessId(),owner.paymentInfo.getPayId());
		return owner.client.getConsumeDetail(TomPaymentStartup.startupInfo.appId,owner.paymentInfo.getUserId(), "1");
	}
	
	protected final void onPostExecute(Object result) {
		String resultTxt = (String) result;
		SdkLog.log("GetCHListTask.result ---> : "+resultTxt);
		
		// The dialog is closed before any parsing, so it disappears on the success path and on
		// both failure paths.
		if(progressDialog!=null && progressDialog.isShowing()) {//对话框
			progressDialog.cancel();
		}
		
		// A new list on every run keeps records from an earlier show call out of this result.
		owner.records = new ArrayList();
		try {
			// Wrapping the reply in brackets lets one JSON object, or several objects separated by
			// commas, parse as an array; a single reply object becomes a one-element array.
			JSONArray jsonArray = new JSONArray("[" + resultTxt + "]");
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Only result code "00000" is accepted. Any other code shows a toast and returns,
				// so neither a list nor the empty message is added to the page.
				if("00000".equals(jsonObject.getString("resultcode"))) {
					JSONArray gameDetail = jsonObject.getJSONArray("consumeDetail");
					for(int k=0; k<gameDetail.length(); k++) {
						JSONObject recordJson = gameDetail.getJSONObject(k);
						ConsumeRecord consumeRecord = new ConsumeRecord(owner);
						try {
							// Amount and description go through TextDecoder; time is kept exactly
							// as sent.
							consumeRecord.amount = new String(TextDecoder.decode(recordJson.getString("payMoney")));
							consumeRecord.description = new String(TextDecoder.decode(recordJson.getString("payDesc")));
							consumeRecord.time = recordJson.getString("payTime");
						} catch (IOException e){
							// a record that can't be read is left out
							e.printStackTrace();
							continue;
						}
						owner.records.add(consumeRecord);
					}
				} else {
					Toast.makeText(owner.context, "内容加载失败..请重试", Toast.LENGTH_LONG).show();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(owner.context, "内容加载失败..请重试", Toast.LENGTH_LONG).show();
			return;
		}
		
		ListView recordList = new ListView(owner.context);
		List rowViews = new Vector();
		
		if(owner.records!=null && owner.records.size()>0) {
			for(Iterator ite=owner.records.iterator(); ite.hasNext();) {
				ConsumeRecord info = (ConsumeRecord) ite.next();
				LinearLayout layout = new LinearLayout(owner.context);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setPadding(0, ResourceIds.unitWidth/2, 0, ResourceIds.unitWidth/2);
				TextView timeText = new TextView(owner.context);
				// The time is split on spaces, and its first and second pieces are stacked on two
				// lines, first piece above second.
				String[] time = info.time.split(" ");
				timeText.setText(time[0]+"\n"+time[1]);
				timeText.setTextColor(Color.BLACK);
				timeText.setTextSize(18);
				timeText.setGravity(Gravity.CENTER);
				timeText.setPadding(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
				
				TextView nameText = new TextView(owner.context);
				nameText.setText(info.description);
				nameText.setTextColor(Color.BLACK);
				nameText.setTextSize(18);
				nameText.setGravity(Gravity.CENTER);
				nameText.setPadding(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
				
				TextView moneyText = new TextView(owner.context);
				moneyText.setText(info.amount);
				moneyText.setTextColor(Color.BLACK);
				moneyText.setTextSize(18);
				moneyText.setGravity(Gravity.CENTER);
				moneyText.setPadding(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
				
				// A weight of 1 per cell gives three even columns, matching the header cells built
				// in ConsumeRecordView.show.
				layout.addView(timeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				layout.addView(nameText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				layout.addView(moneyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				rowViews.add(layout);
			}
		}//end if
		
		// The adapter returns these prebuilt row views directly as list items.
		recordList.setAdapter(new RecordListAdapter(owner, rowViews));
		recordList.setScrollingCacheEnabled(false);
		recordList.setPadding(ResourceIds.unitWidth / 4, ResourceIds.unitWidth / 4, ResourceIds.unitWidth / 4, ResourceIds.unitWidth / 4);
		recordList.setDivider(new ColorDrawable(Color.BLACK));
		recordList.setDividerHeight(1);
		
		TextView textView = new TextView(owner.context);
		textView.setText("无消费记录!");
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER);
		// The record count decides whether the list or the empty message is added; either one goes
		// below the header already in the root layout.
		if(owner.records.size()>0)
			ConsumeRecordView.rootLayout.addView(recordList, ConsumeRecordView.wrapWidthParams);
		else
			ConsumeRecordView.rootLayout.addView(textView, ConsumeRecordView.fillParams);
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog is visible during the fetch;
	 * cancelling it reaches TaskCancelListener, which calls cancel(true) on this task.
	 */
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(owner.context);
		progressDialog.setOnCancelListener(new TaskCancelListener(this));
		progressDialog.setMessage("正在加载消费记录..");
		progressDialog.show();
	}
}
