/*
 * Keeps charge rows, each a serial and an order id, in a local SQLite database through one shared
 * ChargeDbHelper. getInstance has to run before the static query, insert and delete methods,
 * because it creates the dbHelper they all use; before that they throw on the null helper.
 */
package com.norvavel.payment.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ChargeStore
{
  private static volatile ChargeStore instance = null;
  static String databaseName = "Charge.db";
  static int databaseVersion = 1;
  private static Context context = null;
  private static ChargeDbHelper dbHelper = null;

  private ChargeStore(Context appContext)
  {
    context = appContext;
  }

  /**
   * Double-checked locking on the volatile instance builds the store and helper once, and a
   * context passed to any later call is ignored. Opening the writable database here runs onCreate
   * or onUpgrade at once.
   */
  public static ChargeStore getInstance(Context context) {
    if (instance == null)
      synchronized (ChargeStore.class) {
        if (instance == null) {
          instance = new ChargeStore(context);
          dbHelper = new ChargeDbHelper(context);
          dbHelper.getWritableDatabase();
        }
      }
    return instance;
  }

  /**
   * Reads every row, then queries each one again by its chargeid. Each StringTriple gets chargeid
   * in extra, serial in key and orderid in value, following the column order from onCreate. A row
   * whose chargeid is an empty string is skipped.
   */
  public static ArrayList queryCharges()
  {
    ArrayList charges = new ArrayList();

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = db.query("charge", null, null, null, null, null, null);

    while (cursor.moveToNext())
    {
      String chargeId = cursor.getString(0);

      if ("".equals(chargeId)) continue;

      Cursor row = db.query("charge", null, "chargeid=?", new String[] { chargeId }, null, null, null);

      if (row.moveToNext()) {
        StringTriple triple = new StringTriple();
        triple.extra = row.getString(0);
        triple.key = row.getString(1);
        triple.value = row.getString(2);
        charges.add(triple);
      }
      row.close();
    }

    cursor.close();
    return charges;
  }

  /**
   * The delete and the log line run whenever the cursor is non-null, whether or not any row
   * matched, and every row with that order id is removed.
   */
  public static void deleteCharge(String orderId)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = db.query("charge", null, "orderid=?", new String[] { orderId }, null, null, null);

    if (cursor != null) {
      db.delete("charge", "orderid=?", new String[] { orderId });
      Log.i("DBtest", "delete cur_orderID OK");
      cursor.close();
    }
  }

  public static void insertCharge(String serial, String orderId)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put("serial", serial);
    values.put("orderid", orderId);

    db.insert("charge", null, values);
  }
}
