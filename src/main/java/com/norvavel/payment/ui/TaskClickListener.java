/*
 * Each click on any dialog button starts a new ApkDownloadTask for the stored target, and the
 * button index is ignored.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;

public final class TaskClickListener
  implements DialogInterface.OnClickListener
{
  private final String target;

  public TaskClickListener(String target)
  {
    this.target = target;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    new ApkDownloadTask(this, this.target).execute(new String[] { this.target });
  }
}
