/*
 * Every logging method has an empty body, so calls print nothing and only their arguments get
 * evaluated.
 */
package com.norvavel.payment.ui;

public final class SdkLog
{
  private static String tag = "TOMPAY-ANDROID-SDK";
  private static boolean enabled = false;

  public static void log(String content) {
  }

  public static void logWithTag(String tag, String content)
  {
  }

  public static void logError(String tag, String content)
  {
  }
}
