/*
 * Upgrade step from schema 1 to 2 that re-runs all three IF NOT EXISTS creates, adding only the
 * tables that are absent.
 */
package com.cyriren.database;

import android.database.sqlite.SQLiteDatabase;

public class DataBaseUpdate {

  static void update1to2(SQLiteDatabase db) {
    // table_user
    db.execSQL(DataBaseCreate.getTableUserCreateSQL());
    // table_agree
    db.execSQL(DataBaseCreate.getTableAgreeCreateSQL());
    // table_shabi
    db.execSQL(DataBaseCreate.getTableShabiCreateSQL());
  }
}
