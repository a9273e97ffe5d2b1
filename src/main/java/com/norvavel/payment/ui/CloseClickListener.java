/*
 * Click listener that closes the given TomPayGoffer activity by calling finish on it whenever its
 * view is clicked.
 */
package com.norvavel.payment.ui;

import android.view.View;

import com.norvavel.gpointpayment.TomPayGoffer;

public final class CloseClickListener
  implements View.OnClickListener
{
  private TomPayGoffer activity;

  public CloseClickListener(TomPayGoffer activity)
  {
    this.activity = activity;
  }

  public final void onClick(View v) {
    this.activity.finish();
  }
}
