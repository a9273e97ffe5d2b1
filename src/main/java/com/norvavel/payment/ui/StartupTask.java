/*
 * Reports device info and calls checkVersion in the background. On the main thread it then passes
 * the returned ValueHolder's value to updateVersion, but only when the settings hold a
 * tompayversion entry and the result is non-null.
 */
package com.norvavel.payment.ui;

import android.os.AsyncTask;

import com.norvavel.gpointpayment.TomPaymentStartup;

public final class StartupTask extends AsyncTask
{
  protected final Object doInBackground(Object[] params)
  {
    TomPaymentStartup.context.getSystemService("phone");
    TomPaymentStartup.reportDeviceInfo(TomPaymentStartup.getDeviceInfo(TomPaymentStartup.context), "2");
    return TomPaymentStartup.checkVersion();
  }

  protected final void onPostExecute(Object result) {
    ValueHolder valueHolder = (ValueHolder)result;
    String version = (String)TomPaymentStartup.getSettings(TomPaymentStartup.context).get("tompayversion");

    if ((version != null) && (valueHolder != null)) {
      TomPaymentStartup.updateVersion(valueHolder.value);
    }
  }
}
