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

	public ImageLoadTask(GameListView page, String string,ImageView imageView2) {
		this.url = string;
		this.imageView = imageView2;
	}

	private Integer fetchBitmap() {
		int flag = -1;
		try {
			URL url2 = new URL(url);
			HttpURLConnection con = (HttpURLConnection) url2.openConnection();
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
	protected final void onPostExecute(Object result1) {
		Integer result=(Integer)result1;
		if(result.intValue()==0){
			imageView.setImageBitmap(bitmap);
		}
		super.onPostExecute(result);
	}
}
