/*
 * Runs a TimeConsumingOpsDialog's callback off the main thread while its progress dialog is shown.
 * onPreExecute rebuilds and shows the dialog, and doInBackground runs onWork and returns "ok" or
 * "error". onPostExecute then closes the dialog and calls onSuccess only after "ok", and
 * cancelling the task also closes a dialog that is still showing.
 */
package com.norvavel.payment.ui;

import android.os.AsyncTask;
import android.util.Log;

public final class DialogTask extends android.os.AsyncTask
{
  private TimeConsumingOpsDialog owner;

  protected DialogTask(TimeConsumingOpsDialog owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * Any exception from onWork is logged and turns the result into "error", while a null callback
   * still yields "ok".
   */
  private String doWork() {
    String str = null;
    try {
      publishProgress(new Integer[] { Integer.valueOf(10) });
      if (this.owner.callback != null) {
        this.owner.callback.onWork();
      }
      str = "ok";
    } catch (Exception e) {
      Log.i("TimeConsumingOpsDialog", "", e);
      str = "error";
    }
    return str;
  }

  protected final Object doInBackground(Object[] params) {
    return doWork();
  }

  protected final void onCancelled() {
    super.onCancelled();
    if (this.owner.dialog.isShowing()) {
      this.owner.dialog.cancel();
    }
  }

  protected final void onPostExecute(Object result)
  {
    String str = (String)result;
    try {
      this.owner.dialog.cancel();
      if ("ok".equals(str)) {
        try {
          // With a null callback this throws NullPointerException, which the catch below logs like
          // any other onSuccess failure.
          this.owner.callback.onSuccess();
        } catch (Exception e) {
          Log.i("TimeConsumingOpsDialog", "", e);
        }
      }

      publishProgress(new Integer[] { Integer.valueOf(100) }); } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    try {
      this.owner.createDialog();
      this.owner.dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
