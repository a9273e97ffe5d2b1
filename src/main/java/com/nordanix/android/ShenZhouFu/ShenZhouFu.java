/*
 * An Activity that takes a prepaid card's type, face value, serial and password, sends them to a
 * card-payment server and polls that server for the order's outcome. init wires the widgets,
 * converts the product price to fen and picks the server address. The pay button runs checkData
 * and then pay, which starts a submit thread. A "200" reply yields an order id that a second
 * thread polls every two seconds, at most twenty times. Both threads report through handler to a
 * dialog on the UI thread, whose OK button writes the outcome into ShenZhouFuIAP's static state
 * and finishes the activity.
 */
package com.nordanix.android.ShenZhouFu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordanix.android.GameLet;
import com.nordanix.android.GluUtil;
import com.nordanix.android.ShenZhouFuIAP;
import com.nordanix.android.ckcn.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShenZhouFu extends Activity {

	private static final String	channel = "1";
	private static final String	privateField = "";

	/**
	 * These form values are static, so they outlive a single activity instance. init resets
	 * userid, card type and amount, and checkData refreshes sn and pd before each submission.
	 */
	private static String	userid = "x";
	private static String	payMoney = "1";											// 支付金额是分为单位
	private static String	cardMoney = "30";										// 面值为元为单位
	private static String	cardType = "0";
	private static String	sn = "x";
	private static String	pd = "x";
	/**
	 * The submit thread sets this from a 200 reply. The polling loop only makes requests once it
	 * is non-null.
	 */
	private static String	orderId = null;
	
	/**
	 * Static so that the static closeProgress can reach the dialog that pay shows.
	 */
	private static ProgressDialog mProgress = null;
	
	/**
	 * Face values in yuan for each card type. The radio group points cardMoney_Group at one of
	 * these, and the spinner's position indexes into it, so the adapter and cardMoney_Group must
	 * always be backed by the same array.
	 */
	private static final String[] cardMoney_M = {
		"10",	"20",	"30",
		"50",	"100",	"300",
		"500"
	};
	private static final String[] cardMoney_U = {
		"20",	"30",
		"50",	"100",	"300",
		"500"
	};
	private static final String[] cardMoney_T = {
		"20",	"30",
		"50",	"100"
	};
	private static String[] cardMoney_Group = {
		"10",	"20",	"30",
		"50",	"100",	"300",
		"500"
	};

    private static String payResult = "";
    // the card server: the Glu-ShenZhouFu-Server setting, else this address
    private String server = "http://203.0.113.10:8088";
	
	private RadioGroup RadioGroup_cardType;
	private RadioButton RadioButton_M, RadioButton_U, RadioButton_T;
	private TextView TextView_sn, TextView_pd;
	private Spinner Spinner_cardMoney;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Set by the polling thread once it has a final answer, which ends its loop.
	 */
	private boolean stop = false;
	
	String[] submit_result = null;
	String[] orderId_result = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shenzhoufu);
        init();
    }
	
	/**
	 * Returns at once; all network work runs on the two worker threads. The polling thread is
	 * built here but only started after a successful submit.
	 */
	private boolean pay() {
		Thread Thread_PayResult = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each poll decrements this. Twenty non-200 replies, two seconds apart, give about
				// forty seconds before failure. A 200 on the twentieth poll still counts as
				// success, because the limit only fails when the status is not 200.
				int time_limit = 20;
				try {
					while (!stop) {
						if (orderId != null) {
							time_limit --;
							String result = getPayResult(orderId);
							// The status is the first colon-separated field. doGet's error markers
							// such as "IOException" contain no colon, so they split into one
							// non-200 element and count as a failed poll.
							orderId_result = result.split(":");
							if (time_limit <= 0 && !"200".equals(orderId_result[0])) {
								stop = true;
								callResultDialog("false");
							} else {
								if ("200".equals(orderId_result[0])) {
									stop = true;
									callResultDialog("true");
								}
								else {
									Thread.sleep(2000);
								}
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					callResultDialog("false");
				}
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = submitPay(channel, userid, payMoney, cardMoney, cardType, sn, pd, privateField);
				submit_result = result.split(":");
				if ("200".equals(submit_result[0])) {
					// The order id is the last field, so a reply of "200:x:77" gives "77".
					orderId = submit_result[submit_result.length - 1];
					Thread_PayResult.start();
				} else {
					callResultDialog("false");
				}
			}
		}).start();
		// Closing first keeps repeated pay clicks from leaving an earlier progress dialog on
		// screen.
		closeProgress();
		mProgress = showProgress(this, null, GluUtil.getString(R.string.app_name), false, true);
		return true;
	}
	
	/**
	 * Left empty so default back handling does nothing; onKeyDown reports the cancel and finishes
	 * instead.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Records the cancelled state before finishing, so the purchase state is set whenever the
        // user backs out.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) ) {  
        	result_cancel();
        	finish();
        }  
        return super.onKeyDown(keyCode, event);  
    }
	
	// purchasing states: 1 = success, 2 = failed, 3 = cancelled
	public void result_success() {
		// Each result method also sets ShenZhouFuIAP.stopLooping to true.
		ShenZhouFuIAP.m_purchasingState = 1;
		ShenZhouFuIAP.stopLooping = true;
	}
	public void result_fail() {
		ShenZhouFuIAP.m_purchasingState = 2;
		ShenZhouFuIAP.stopLooping = true;
	}
	public void result_cancel() {
		ShenZhouFuIAP.m_purchasingState = 3;
		ShenZhouFuIAP.stopLooping = true;
	}
	
	/**
	 * Worker threads must not touch views, so the result is passed as a string in a Message to
	 * handler.
	 */
	private void callResultDialog(String result) {
		Message message = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("result", result);
		message.setData(b);
		handler.sendMessage(message);
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread. The string
	 * "true" means success; any other value means failure.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
        	String result = m.getData().getString("result");
        	if ("true".equals(result)) {
        		showResult(ShenZhouFu.this, "aaa", "true", true, false);
			} else {
				showResult(ShenZhouFu.this, "aaa", "false", false, false);
			}
        }
    }; 
    
    /**
     * Callers pass cancelable false, so only the OK button closes the dialog. That button closes
     * the progress dialog, records success or failure and finishes the activity.
     */
    public void showResult(Context context, CharSequence title, CharSequence message, boolean result, boolean cancelable) {
    	final boolean show_result = result;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			   .setMessage(message)
			   .setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			    	   closeProgress();
			    	   if (show_result) {
			    		   result_success();
				    	   finish();
			    	   } else {
			    		   result_fail();
			    		   finish();
			    	   }
			    	   dialog.cancel();
			       }
			   });
		builder.setCancelable(cancelable);
		builder.create();
		builder.show();
	}
    
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);

        // The dialog is non-cancelable whatever cancelable is passed, so the user cannot dismiss
        // it while a request is running.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
    
    static void closeProgress() {
    	// Any exception from dismiss is printed and swallowed. mProgress is cleared only after
    	// dismiss returns normally.
    	try {
			if (mProgress != null)
			    {
			        mProgress.dismiss();
                    mProgress = null;
			    }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@SuppressWarnings("deprecation")
	private void init() {
		// Converts the yuan price to fen; an integer price of 6 gives "600".
		payMoney = new StringBuilder().append(ShenZhouFuIAP.productPrice * 100).toString();
		Log.i("channel = ", GameLet.instance.m_nativeProperties.get("Glu-ShenZhouFu-Channel"));
		// A non-null Glu-ShenZhouFu-Server property replaces the built-in server address.
		if (GameLet.instance.m_nativeProperties.get("Glu-ShenZhouFu-Server") != null)
			server = GameLet.instance.m_nativeProperties.get("Glu-ShenZhouFu-Server");
		Button button_back = (Button) findViewById(R.id.cancel);
		Button button_pay = (Button) findViewById(R.id.pay);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result_cancel();
				finish();
			}
		});
		button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Payment starts only when both serial and password are non-empty.
            	if (checkData()) {
    	        	// The password is masked as *** in the log.
    	        	Log.i("http", "channel="+channel+"&userid="+userid+"&payMoney="+payMoney+"&cardMoney="+cardMoney+"&cardType="+cardType+"&sn="+sn+"&pd=***"+"&privateField="+privateField);
    	        	pay();
            	}
            }
        });
		
		TextView_sn = (TextView) findViewById(R.id.szf_sn);
		TextView_pd = (TextView) findViewById(R.id.szf_pd);
		RadioGroup_cardType = (RadioGroup) findViewById(R.id.szf_cardType);
		RadioButton_M = (RadioButton) findViewById(R.id.radio0);
		RadioButton_U = (RadioButton) findViewById(R.id.radio1);
		RadioButton_T = (RadioButton) findViewById(R.id.radio2);
		// Each card type maps to code 0, 1 or 2 and gets a fresh adapter over its own face-value
		// array. cardMoney itself is set by the spinner's listener.
		RadioGroup_cardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == RadioButton_M.getId()) {
					cardType = "0";
					cardMoney_Group = cardMoney_M;
				} else if (checkedId == RadioButton_U.getId()) {
					cardType = "1";
					cardMoney_Group = cardMoney_U;
				} else if (checkedId == RadioButton_T.getId()) {
					cardType = "2";
					cardMoney_Group = cardMoney_T;
				}
				adapter = new ArrayAdapter<String>(ShenZhouFu.this, android.R.layout.simple_spinner_item, cardMoney_Group);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_cardMoney.setAdapter(adapter);
			}
		});
		
		Spinner_cardMoney = (Spinner) findViewById(R.id.spinner1);
		// Each form starts from what its layout shows, Mobile and its first amount, not the last form's.
		cardType = "0";
		cardMoney_Group = cardMoney_M;
		cardMoney = cardMoney_M[0];
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cardMoney_Group);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_cardMoney.setAdapter(adapter);
		Spinner_cardMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes cardMoney_Group, which backs the current adapter.
				cardMoney = cardMoney_Group[position];
			    parent.setVisibility(android.view.View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				cardMoney = "";
			}
		});
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id from TelephonyManager is the userid sent to the server; reading it
        // requires the phone-state permission.
        userid = tm.getDeviceId();
        Log.i("http", "userid = "+userid);
	}
	
	private boolean checkData() {
		// Read on the UI thread into the static fields that the submit thread passes to submitPay.
		sn = TextView_sn.getText().toString();
		pd = TextView_pd.getText().toString();
		return sn.length() > 0 && pd.length() > 0;
	}
	
	// URL-encodes user-entered values so they cannot add or alter query parameters
	private static String encodeParam(String value) {
		// String.valueOf turns null into "null". UTF-8 is always supported, so the raw-text
		// fallback is not reached in practice.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * Only sn and pd are encoded here; the other values go into the query as they are. Returns the
	 * server's raw reply or one of doGet's error markers.
	 */
	private String submitPay(String channel, String userid, String payMoney, String cardMoney, String cardType, String sn, String pd, String privateField) {
		sn = encodeParam(sn);
		pd = encodeParam(pd);
		Log.i("http", server + "/payRequest?channel="+channel+"&userid="+userid+"&payMoney="+payMoney+"&cardMoney="+cardMoney+"&cardType="+cardType+"&sn="+sn+"&pd=***"+"&privateField="+privateField);
		return doGet(server + "/payRequest?channel="+channel+"&userid="+userid+"&payMoney="+payMoney+"&cardMoney="+cardMoney+"&cardType="+cardType+"&sn="+sn+"&pd="+pd+"&privateField="+privateField);
	}
	
	/**
	 * Each call is one poll. pay's loop decides whether to retry.
	 */
	private String getPayResult(String orderId) {
		Log.i("http", server + "/gda?orderId="+orderId);
		return doGet(server + "/gda?orderId="+orderId);
	}
	
	/**
	 * Returns the body on HTTP 200, otherwise "HttpFalse", "ClientProtocolException" or
	 * "IOException". A new client is created per call, and its connection manager is shut down in
	 * finally even when a request fails.
	 */
	private String doGet(String url) {
		String strResult;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is also kept in the static payResult.
				payResult = EntityUtils.toString(httpResponse.getEntity());
				Log.i("http", "strResult = "+payResult);
				strResult = payResult;
			}else{
				Log.i("http", "doGet Error !!!!");
				strResult = "HttpFalse";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			strResult = "ClientProtocolException";
		} catch (IOException e) {
			e.printStackTrace();
			strResult = "IOException";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
}
