/*
 * Downloads a game item's file to external storage behind a progress dialog, then opens it with a
 * viewer chosen from the file extension. doInBackground returns the saved File, or null on
 * failure. On success onPostExecute starts a NotifyGameTask, marks the game list as loaded and
 * fires an ACTION_VIEW intent; on failure it shows a toast.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 下载文件的操作
 * 
 */
final class DownloadFileTask extends AsyncTask {
	private final GameItem item;
	final DownloadClickListener owner;
	private ProgressDialog progressDialog;

	DownloadFileTask(DownloadClickListener listener, GameItem item) {
		owner = listener;
		this.item = item;
	}

	private File downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			SdkLog.log(URLDecoder.decode(item.downUrl, "UTF-8"));
			URL url = new URL(URLDecoder.decode(item.downUrl, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			is = conn.getInputStream();
			// This is read after getInputStream, so it reflects any redirect the connection
			// followed, and the file is named after the final location.
			String finalUrl = conn.getURL().toString();
			int len = -1;
			byte[] buffer = new byte[1024];
			// The name is everything after the last slash, so .../files/game.apk gives game.apk;
			// an existing file of that name in the storage root is overwritten.
			String fileName = finalUrl.substring(finalUrl.lastIndexOf("/") + 1,
					finalUrl.length());
			file = new File(Environment.getExternalStorageDirectory(), fileName);
			fos = new FileOutputStream(file);
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return file;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after one of the caught exceptions; onPostExecute treats null as a failed
		// download.
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return downloadFile();
	}

	@Override
	protected final void onPostExecute(Object objResult) {
		File result =(File)objResult;
		if (progressDialog != null && progressDialog.isShowing()) {
			// cancel() also fires DownloadCancelListener, but the background work has already
			// returned by this point.
			progressDialog.cancel();
		}
		if (result != null) {
			new NotifyGameTask(this,item).execute();
			GameListView.loaded = true;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String fileName = result.getName();
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length()).toLowerCase();
			String type = "";
			if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid")
					|| ext.equals("xmf") || ext.equals("ogg")
					|| ext.equals("wav")) {
				type = "audio";
			} else if (ext.equals("3gp") || ext.equals("mp4")) {
				type = "video";
			} else if (ext.equals("jpg") || ext.equals("gif")
					|| ext.equals("png") || ext.equals("jpeg")
					|| ext.equals("bmp")) {
				type = "image";
			} else if (ext.equals("apk")) {
				type = "application/vnd.android.package-archive";
			} else {
				type = "*";
			}
			if (ext.equals("apk")) {
			} else {
				type += "/*";
			}
			intent.setDataAndType(Uri.fromFile(result), type);
			owner.listener.owner.context.startActivity(intent);
		}else{
			Toast.makeText(owner.listener.owner.context, "下载失败..",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(owner.listener.owner.context);
		progressDialog.setOnCancelListener(new DownloadCancelListener(this));
		progressDialog.setMessage("正在下载" + item.name+"..");
		progressDialog.show();
	}
}
