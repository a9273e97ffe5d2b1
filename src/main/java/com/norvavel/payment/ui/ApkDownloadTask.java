/*
 * Downloads an APK over HTTP into the root of external storage while a cancellable progress dialog
 * is shown, then asks the system to open the file with the package installer. onPreExecute builds
 * the dialog on TomPaymentStartup.context and attaches ApkDownloadCancelListener to it.
 * doInBackground runs downloadApk on a worker thread. onPostExecute dismisses the dialog and then
 * either starts the install intent or shows a failure toast. Every UI step uses the static
 * TomPaymentStartup.context, so it must be set before execute is called.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 下载应用
 */
final class ApkDownloadTask extends AsyncTask {
    private final String apkUrl;
    private ProgressDialog progressDialog;

    ApkDownloadTask(TaskClickListener taskClickListener, String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Returns the saved file. It returns null after any URL, protocol or I/O exception, and
     * onPostExecute relies on that null to choose the failure toast. The streams are closed in
     * finally on both paths.
     */
    private File downloadApk() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        URL url;
        File apkFile = null;
        try {
            url = new URL(apkUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The connect timeout is 5000 ms; no read timeout is set here.
            conn.setConnectTimeout(5 * 1000);
            is = conn.getInputStream();
            byte[] buf = new byte[1024];
            int idx = 0;

            // The file name is the text after the last slash. For example, a URL ending in
            // /files/demo.apk saves to demo.apk in the external storage root.
            String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
            apkFile = new File(Environment.getExternalStorageDirectory(), apkName);
            fos = new FileOutputStream(apkFile);
            // read returns -1 at end of stream, and each pass writes only the idx bytes actually
            // read, not the whole 1024-byte buffer.
            while ((idx = is.read(buf)) != -1) {
                fos.write(buf, 0, idx);
            }
            return apkFile;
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
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 子线程在这里执行
     */
    @Override
    protected final Object doInBackground(Object... params) {
        return downloadApk();
    }

    /**
     * 下载完成后，安装应用或提示失败
     */
    @Override
    protected final void onPostExecute(Object result) {
        File df = (File) result;
        // The field is nulled after dismissal, so a later call never touches the closed dialog.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (df != null) {
            Intent intent = new Intent();
            // NEW_TASK is needed because startActivity is called on a stored context that may not
            // be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(df), "application/vnd.android.package-archive");
            TomPaymentStartup.context.startActivity(intent);
        } else {
            Toast.makeText(TomPaymentStartup.context, "下载失败..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(TomPaymentStartup.context);
        progressDialog.setOnCancelListener(new ApkDownloadCancelListener(this));
        progressDialog.setMessage("正在下载...");
        progressDialog.show();
    }
}
