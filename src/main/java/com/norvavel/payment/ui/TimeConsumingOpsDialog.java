/*
 * Pairs a TaskCallback with an indeterminate, cancellable progress dialog. start launches a
 * DialogTask that shows the dialog, runs the callback and then closes it. The callback and dialog
 * fields are package-private so DialogTask can reach them.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class TimeConsumingOpsDialog
{
  TaskCallback callback;
  ProgressDialog dialog;
  private Context context;
  private String message;

  public TimeConsumingOpsDialog(Context context, String message, TaskCallback callback)
  {
    this.context = context;
    this.message = message;
    this.callback = callback;

    createDialog();
  }

  /**
   * DialogTask also runs this before each execution, so every start gets a fresh dialog and the
   * one built in the constructor is replaced.
   */
  void createDialog() {
    try {
      this.dialog = new ProgressDialog(this.context);
      String title = null;
      if (!TextUtils.isEmpty(title))
        this.dialog.setTitle(title);

      if (!TextUtils.isEmpty(this.message))
        this.dialog.setMessage(this.message);

      this.dialog.setIndeterminate(true);
      this.dialog.setCancelable(true);
    }
    catch (Exception e) {
      Log.i("TimeConsumingOpsDialog", "showDialog:" + e.getMessage());
    }
  }

  public final void start() {
    new DialogTask(this).execute(new Void[0]);
  }
}
