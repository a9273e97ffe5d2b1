/*
 * Dialog that shows a view supplied by the caller, using the host app's tompaystyledialog style
 * when it exists. create looks up the style id by reflection in the R$style class under the app's
 * package name. It stores the id in the static themeId, which the private constructor passes to
 * Dialog.
 */
package com.norvavel.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

public final class TomPayDialog extends Dialog
{
  private static String logTag = "TomPayDialog";
  private static int themeId = android.R.style.Theme_Dialog;
  private View contentView;

  private TomPayDialog(Context context, View view)
  {
    super(context, themeId);
    this.contentView = view;
  }

  public static TomPayDialog create(Context context, View view)
  {
    try
    {
      Field styleField = Class.forName(new StringBuilder(String.valueOf(context.getPackageName())).append(".R$style").toString()).getField("tompaystyledialog");

      styleField.setAccessible(true);
      // On any lookup failure themeId keeps its prior value: Theme_Dialog at first, or an id found
      // by an earlier call, since the field is static.
      themeId = styleField.getInt(null);
    } catch (SecurityException e) {
      e.printStackTrace();
      SdkLog.logError(logTag, e.getMessage());
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      SdkLog.logError(logTag, e.getMessage());
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      SdkLog.logError(logTag, e.getMessage());
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      SdkLog.logError(logTag, e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      SdkLog.logError(logTag, e.getMessage());
    }

    return new TomPayDialog(context, view);
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(this.contentView);
  }
}
