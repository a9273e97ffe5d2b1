/*
 * Runs a ResultProvider off the UI thread behind a progress dialog and hands its value to a
 * ResultCallback. onPreExecute checks connectivity and shows the dialog, doInBackground calls the
 * provider, and onPostExecute dismisses the dialog and then delivers the result. A cancelled task
 * skips onPostExecute, as AsyncTask does, so the callback is not called.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class AsyncRequestTask extends AsyncTask {
	private final String message;
	private final ResultProvider provider;
	private final ResultCallback callback;
	private BasePage page;
	private ProgressDialog progressDialog;

	AsyncRequestTask(BasePage page, String msg,ResultProvider provider,ResultCallback callback) {
		this.page = page;
		this.message = msg;
		this.provider=provider;
		this.callback=callback;
	}


	@Override
	protected final Object doInBackground(Object... params) {
		Object rst=null;
		if(provider==null){
			page.showToast("回调不能为空");
			this.cancel(true);
		}else{
			try{
				// Exceptions from the provider are printed and swallowed, so the callback then
				// receives null.
				rst=provider.get();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return rst;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		callback.onResult(result);
	}

	@Override
	protected final void onPreExecute() {  
		if(!page.isNetworkAvailable()){
			page.showToast("您的网络不可用, 请检查网络!");
			this.cancel(true);
		}else{
			progressDialog = new ProgressDialog(page.context);
			progressDialog.setOnCancelListener(new AsyncRequestCancelListener(
					this));
			String msg=message;
			if(msg!=null){
				// Adds a trailing ellipsis once: "Loading" becomes "Loading...", "Loading..."
				// stays as it is, and a null message stays null.
				if(!msg.endsWith("...")){
					msg=msg+"...";
				}
			}
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}
}
