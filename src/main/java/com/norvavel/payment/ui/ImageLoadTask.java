/*
 * Fetches an image over HTTP on a worker thread and sets it on an ImageView. fetchBitmap stores
 * the decoded Bitmap in a field and returns a status code, which onPostExecute checks before
 * touching the view.
 */
package com.norvavel.payment.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageLoadTask extends AsyncTask {
	private String url;
	private ImageView imageView;
	private Bitmap bitmap;

	public ImageLoadTask(GameListView page, String url,ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	private Integer fetchBitmap() {
		// Returns 0 after a full download and decode and 1 on IOException; the view is updated
		// only for 0.
		int flag = -1;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(5000);
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				bo.write(buffer, 0, len);
			}
			byte[] imgData = bo.toByteArray();
			bo.close();
			is.close();
			// decodeByteArray returns null for data it cannot decode, but the flag is still set to
			// 0, so the view then receives a null bitmap.
			this.bitmap = BitmapFactory.decodeByteArray(imgData, 0,
					imgData.length);
			flag = 0;
		} catch (IOException e) {
			flag = 1;
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchBitmap();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer flag=(Integer)result;
		if(flag.intValue()==0){
			imageView.setImageBitmap(bitmap);
		}
		super.onPostExecute(result);
	}
}
