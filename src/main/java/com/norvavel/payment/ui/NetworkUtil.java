/*
 * Classifies the current connection and returns a code: 1 for active Wi-Fi, 2 for mobile without
 * an APN proxy, 3 for mobile whose preferred APN has a non-zero proxy port, and 0 for none. Proxy
 * details come from the telephony preferred-APN content provider. The result and the proxy host
 * and port are also kept in static fields shared across calls.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

public final class NetworkUtil
{
  private static int networkType;
  private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
  private static String proxyHost = "";

  private static int proxyPort = 0;

  public static int getNetworkType(Context context)
  {
    ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
    int wifiState = wifiManager.getWifiState();

    // Wi-Fi must be both on and the active network.
    if ((wifiState == WifiManager.WIFI_STATE_ENABLED) && (activeInfo != null) && (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
      networkType = 1;
      SdkLog.logWithTag("MusicNet", "Network State WiFi=======");
    } else {
      NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      // A mobile network that exists but is neither connected nor connecting returns 0 at once and
      // leaves the stored networkType unchanged.
      if ((mobileInfo != null) && !mobileInfo.isConnectedOrConnecting()) {
        return 0;
      }

      // getNetworkInfo(TYPE_MOBILE) reports that type, so this holds whenever mobileInfo is
      // non-null, and a device with no mobile network gets 0.
      if ((mobileInfo != null) && (mobileInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
        Cursor c = context.getContentResolver().query(preferApnUri, null, null, null, null);
        if (c != null)
          c.moveToFirst();
        // If the cursor is null or empty, proxyHost and proxyPort keep what an earlier call left,
        // and that value decides between 2 and 3.
        if ((c != null) && (c.getCount() > 0)) {
          String proxy = c.getString(c.getColumnIndex("proxy"));
          if (("".equals(proxy)) || (proxy == null)) {
            proxyHost = "";
            proxyPort = 0;
          } else {
            proxyHost = c.getString(c.getColumnIndex("proxy"));
            // An empty or non-numeric port counts as port 0.
            proxyPort = PasswordRecoveryHandler.parseIntOrDefault(c.getString(c.getColumnIndex("port")), 0);
          }

        }

        if (c != null)
          c.close();
        if (proxyPort != 0) {
          networkType = 3;
          SdkLog.logWithTag("MusicNet", "Network State Mobile proxy, Host: " + proxyHost + ", Port: " + proxyPort);
        }
        else
        {
          networkType = 2;
          SdkLog.logWithTag("MusicNet", "Network State Mobile---------");
        }
      } else {
        networkType = 0;
        SdkLog.logWithTag("MusicNet", "Network State none ++++++++++");
      }
    }return networkType;
  }
}
