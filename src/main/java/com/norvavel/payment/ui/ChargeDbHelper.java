/*
 * Creates and upgrades the SQLite charge table whose name and version come from ChargeStore.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ChargeDbHelper extends SQLiteOpenHelper
{
  ChargeDbHelper(Context context)
  {
    super(context, ChargeStore.databaseName, null, ChargeStore.databaseVersion);
  }

  public final void onCreate(SQLiteDatabase db)
  {
    // The column order chargeid, serial, orderid is the order ChargeStore.queryCharges reads back
    // at indexes 0, 1 and 2.
    String sql = "create table charge(chargeid integer primary key autoincrement, serial varchar(30),orderid varchar(30) null)";

    db.execSQL(sql);
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Runs the same ALTER whatever oldVersion and newVersion are, adding amount after the existing
    // columns.
    db.execSQL("ALTER TABLE charge ADD amount integer");
  }
}
