/*
 * Two blocking helpers that read a whole HTTP response body as text. fetchText opens a connection
 * with the default method and returns the body only for status 200, and null otherwise.
 * sendHttpsPost sends form-encoded data over HTTPS and returns the body on 200 or the status code
 * as text otherwise, rethrowing any failure unchecked.
 */
package com.norvavel.payment.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpConnectInterface
{
  /**
   * Returns null for a null or empty url, a non-200 status or any exception. Every line gets the
   * platform line separator appended, so a body of lines a and b comes back as a, separator, b,
   * separator.
   */
  public static String fetchText(String url)
  {
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    InputStream is = null;
    try
    {
      if ((url != null) && (!url.equals("")))
        connection = (HttpURLConnection)new URL(url).openConnection();
      if (connection != null)
      {
        connection.setRequestProperty("Charset", "utf-8");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setUseCaches(false);
        connection.connect();
        if (connection.getResponseCode() == 200)
        {
          try
          {
            is = connection.getInputStream();
            // Decodes with the platform default charset, since the Charset request header set
            // above does not change how this reader decodes.
            reader = new BufferedReader(new InputStreamReader(is));

            StringBuffer sb = new StringBuffer();

            String s = reader.readLine();
            while (s != null)
            {
              sb.append(s + System.getProperty("line.separator"));
              s = reader.readLine();
            }
            return sb.toString();
          }
          finally
          {
            if (reader != null)
              reader.close();
            if (is != null)
              is.close();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
    }
    return null;
  }

  public final String sendHttpsPost(String url, String params)
  {
    try
    {
      SSLContext sc = null;
      try {
        sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());
      } catch (GeneralSecurityException e) {
        SdkLog.logWithTag("HttpConnectInterface", e.getMessage());
      }

      if (sc != null) {
        // This replaces the default socket factory for every HttpsURLConnection in the process,
        // not just this request. If init failed, the old default stays.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }

      // Encoded with the platform default charset, and the Content-Length header below uses this
      // byte count.
      byte[] data = params.getBytes();

      // An http url makes this cast throw ClassCastException, which reaches the caller through
      // rethrow.
      HttpsURLConnection conn = (HttpsURLConnection)new URL(url).openConnection();
      conn.setDoOutput(true);

      conn.setRequestMethod("POST");
      conn.setConnectTimeout(5000);

      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      conn.setRequestProperty("Content-Length", String.valueOf(data.length));

      conn.setUseCaches(false);

      conn.setDoInput(true);

      OutputStream outStream = conn.getOutputStream();

      outStream.write(data);
      outStream.flush();
      outStream.close();

      int responseCode = conn.getResponseCode();
      if (200 == responseCode)
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = in.readLine()) != null) {
          // Lines are joined with no separator between them, unlike in fetchText.
          sb.append(line);
        }
        conn.disconnect();
        SdkLog.logWithTag("HttpConnectInterface", "sendHTTPSPostRequestIn : " + sb.toString());
        return sb.toString();
      }
      conn.disconnect();
      // A non-200 status comes back as its number in text, so 404 becomes "404".
      return responseCode + "";
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // passes checked exceptions on without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased at runtime, so the original Throwable is thrown unchanged and
    // the method never returns.
    throw (T)thrown;
  }
}
