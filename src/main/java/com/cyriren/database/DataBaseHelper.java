/*
 * Singleton SQLite helper for database.db at schema version 2, built on BaseDataBaseHelper with
 * the application context. Its overrides supply the name and version and create all three tables.
 * They also upgrade from version 1 by re-running the create statements, and empty every table on
 * clear.
 */
package com.cyriren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bralaren.framework.database.BaseDataBaseHelper;
import com.cyriren.Application;

public class DataBaseHelper extends BaseDataBaseHelper {

  private static final String DataBaseName = "database.db";
  private static final int DataBaseVersion = 2;

  private static final byte[] mLock = new byte[0];
  private static DataBaseHelper mInstance = null;

  public static final DataBaseHelper get() {
    synchronized (mLock) {
      if (mInstance == null) {
        mInstance = new DataBaseHelper(Application.get());
      }
      return mInstance;
    }
  }

  protected DataBaseHelper(Context context) {
    super(context);
  }

  @Override
  protected String getDataBaseName() {
    return DataBaseName;
  }

  @Override
  protected int getDataBaseVersion() {
    return DataBaseVersion;
  }

  @Override
  protected void createDataBase(SQLiteDatabase db) {
    // table_user
    db.execSQL(DataBaseCreate.getTableUserCreateSQL());
    // table_agree
    db.execSQL(DataBaseCreate.getTableAgreeCreateSQL());
    // table_shabi
    db.execSQL(DataBaseCreate.getTableShabiCreateSQL());
  }

  @Override
  protected void updateDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
    int curVersion = oldVersion;
    // A stored version of 1 or lower goes through update1to2 when moving to 2; version 2 needs no
    // step.
    if (curVersion <= 1) {
      // 升级到第2版本
      DataBaseUpdate.update1to2(db);
    }
  }

  @Override
  protected void clearDataBase(SQLiteDatabase db) {
    // Lists all three tables so that clear empties each one through the inherited truncate.
    final String[] TABLES = { DataBaseTable.TABLE_USER, DataBaseTable.TABLE_AGREE, DataBaseTable.TABLE_SHABI };
    for (String table : TABLES) {
      truncate(db, table);
    }
  }
}
