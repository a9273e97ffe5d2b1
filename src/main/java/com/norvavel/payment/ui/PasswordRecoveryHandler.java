/*
 * Pairs static helpers for parsing, HTTP POST, blank checks and MD5 hex with a callback that shows
 * a dialog for a password recovery result of 1 or 0. Both dialog buttons return to AccountInfoPage
 * through router.page.
 */
package com.norvavel.payment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.norvavel.gpointpayment.TomPaymentInfo;

import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PasswordRecoveryHandler implements ResultCallback {

	ForgotPasswordClickListener router;
	private TomPaymentInfo paymentInfo;

	public PasswordRecoveryHandler() {

	}

	PasswordRecoveryHandler(final ForgotPasswordClickListener router,
			TomPaymentInfo paymentInfo) {
		this.router = router;
		this.paymentInfo = paymentInfo;
	}

	/**
	 * Trims before parsing, so " 12 " gives 12. null, "abc" or an out-of-range number gives
	 * defaultValue, because NumberFormatException is a RuntimeException.
	 */
	public static int parseIntOrDefault(Object s, int defaultValue) {
		int result = defaultValue;
		try {
			result = s == null ? defaultValue : Integer.parseInt(s.toString().trim());
		} catch (RuntimeException e) {
		}
		return result;
	}

	public static String toStringOrDefault(Object s, String defaultValue) {
		String result = defaultValue;
		try {
			result = s == null ? defaultValue : s.toString().trim();
		} catch (RuntimeException e) {
		}
		return result;
	}

	/**
	 * Posts content as a UTF-8 body with 10-second connect and read timeouts and returns the
	 * trimmed body on status 200. Other statuses return "Error Response: " plus the status line
	 * instead of throwing, so callers must check for that prefix. Any exception, checked ones
	 * included, is rethrown unchanged.
	 */
	public static String postForm(String url, String content, Context context) {
		try {
			DefaultHttpClient httpClient = null;
			try {
				StringEntity requestEntity = new StringEntity(content, "utf-8");
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				httpClient = new DefaultHttpClient(params);
				URL tempURL = new URL(url);
				// Rebuilding the address through the multi-argument URI constructor quotes
				// characters such as spaces that new URI(String) would reject; the fragment is
				// dropped.
				URI uri = new URI(tempURL.getProtocol(), tempURL.getAuthority(),
						tempURL.getPath(), tempURL.getQuery(), null);
				HttpPost post = new HttpPost(uri);
				post.setEntity(requestEntity);

				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity()).trim();
				}
				return "Error Response: " + response.getStatusLine().toString();
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them on the caller
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static boolean isBlank(String s) {
		return s == null || "".equals(s.trim());
	}

	/**
	 * Writes each of the 16 digest bytes as two lowercase hex digits. For example, byte 0xA5
	 * widens to 0xFFFFFFA5; >>> 4 & 0xf gives a, and & 0xf gives 5. Errors are logged and yield
	 * null.
	 */
	public static String md5Hex(String content) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] b = content.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(b);
			b = md.digest();
			int j = b.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = b[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			Log.d("TomPaymentTools", e.getMessage());
		}
		return null;
	}

	@Override
	public final void onResult(Object result) {

		Integer returnCode = (Integer) result;
		// The success dialog cannot be cancelled, so its button is the only way out. The failure
		// dialog, which is also shown for any value other than 1, can be dismissed without
		// navigating.
		if (1 == returnCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(router.page.context);
			builder.setTitle("提示").setMessage("密码找回成功")

			.setPositiveButton("确定", new RecoverySuccessListener(this, paymentInfo))
					.setCancelable(false).show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(router.page.context);
			builder.setTitle("提示").setMessage("密码找回失败")

			.setPositiveButton("确定", new RecoveryFailureListener(this, paymentInfo))
					.show();

		}

	}
}
