/*
 * Background startup job that reads two ids from the tompay.properties asset and records device
 * info. If NetworkUtil reports a connection, it then requests startup info from the server into
 * TomPaymentStartup.startupInfo, retrying when that comes back null.
 */
package com.norvavel.payment.ui;

import android.content.res.AssetManager;

import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesLoader
  implements Runnable
{
  public final void run()
  {
    Properties p = new Properties();
    try
    {
      // A missing or unreadable asset is only printed, and both ids then default to empty strings.
      AssetManager am = TomPaymentStartup.context.getAssets();
      try (InputStream inStream = am.open("tompay.properties"))
      {
        p.load(inStream);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    String businessId = p.getProperty("tompaybusinessId", "");
    String tompayId = p.getProperty("tompayPayId", "");

    TomPaymentStartup.setDeviceInfo(TomPaymentStartup.getDeviceInfo(TomPaymentStartup.context));
    PaymentRequest request = new PaymentRequest(businessId, tompayId);

    if (NetworkUtil.getNetworkType(TomPaymentStartup.context) != 0) {
      TomPaymentStartup.startupInfo = TomPaymentStartup.requestStartup(TomPaymentStartup.getServerUrl(), request);
      if (TomPaymentStartup.startupInfo == null) {
        // retry every two seconds, at most ten times
        int i = 0;
        // After the first failure this makes up to ten more requests two seconds apart, so at most
        // eleven in about twenty seconds. A success is seen only after the next sleep, and an
        // interrupt is printed and the loop goes on.
        do {
          try {
            Thread.sleep(2000L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if (TomPaymentStartup.startupInfo != null) {
            return;
          }

          if (TomPaymentStartup.startupInfo == null) {
            TomPaymentStartup.startupInfo = TomPaymentStartup.requestStartup(TomPaymentStartup.getServerUrl(), request);
            i++;
          }
        } while (i != 10);
      }
    }
    else if (NetworkUtil.getNetworkType(TomPaymentStartup.context) == 0) {
      // The else branch calls getNetworkType again, so this runs only if that second check also
      // reports no network.
      SdkLog.logError(TomPaymentStartup.getTag(), "开启游戏获取网络失败 信息=null");
      TomPaymentStartup.startupInfo = null;
    }
  }
}
