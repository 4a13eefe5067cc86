/*
 * Process-wide singleton that reads and writes three SQLite tables through the DataBaseHelper
 * singleton: a uid-to-name user table and two id-only tables, t_agree and t_shabi. Each add method
 * first calls its matching get method and then either inserts or updates. An add is therefore a
 * lookup followed by a separate write, not one atomic statement. The get methods open a cursor,
 * read the first matching row and close the cursor in finally. Exceptions are printed and turned
 * into null or false.
 */
package com.cyriren.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class DataBaseAdapter {

  /**
   * Zero-length array used only as the monitor for lazy creation in get().
   */
  private static final byte[] mLock = new byte[0];
  private static DataBaseAdapter mInstance = null;

  /**
   * Creation and return both happen inside the lock, so concurrent first calls still yield one
   * instance.
   */
  public static final DataBaseAdapter get() {
    synchronized (mLock) {
      if (mInstance == null) {
        mInstance = new DataBaseAdapter();
      }
      return mInstance;
    }
  }

  private DataBaseAdapter() {
    // intentionally blank
  }

  // table_user

  public boolean addTableUser(String uid, String name) {
    boolean bRet = false;
    // A null here means no row with this uid was found, its stored name is null, or the query
    // threw; any of these selects the insert branch.
    String dbName = getTableUser(uid);
    if (null == dbName) {
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_USER_UID, uid);
      values.put(DataBaseTable.COL_USER_NAME, name);
      // Success is reported only when the helper's insert returns a value above zero.
      bRet = DataBaseHelper.get().insert(DataBaseTable.TABLE_USER, null, values) > 0;
    } else {
      // Existing uid: only the name column is overwritten, for every row with this uid; the result
      // is true if at least one row changed.
      String where = DataBaseTable.COL_USER_UID + "=?";
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_USER_NAME, name);
      bRet = DataBaseHelper.get().update(DataBaseTable.TABLE_USER, values, where, new String[] { uid }) > 0;
    }
    return bRet;
  }

  public String getTableUser(String uid) {
    String result = null;
    Cursor cursor = null;
    try {
      String where = DataBaseTable.COL_USER_UID + "=?";
      cursor = DataBaseHelper.get().query(DataBaseTable.TABLE_USER, null, where, new String[] { uid }, null, null, null);
      if (null != cursor) {
        // moveToFirst is false on an empty result, which leaves result null.
        if (cursor.moveToFirst()) {
          int size = cursor.getCount();
          if (size > 0) {
            int nIndex = cursor.getColumnIndex(DataBaseTable.COL_USER_NAME);
            // Only the first row's name is read, even if several rows share the uid.
            result = cursor.getString(nIndex);
          }
        }
      }
    } catch (Exception e) {
      // Query errors are logged and swallowed, so the caller sees null, the same as when no row
      // matches.
      e.printStackTrace();
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return result;
  }

  public String getTableUserDesc(String uid) {
    String name = getTableUser(uid);
    // Wraps a non-empty name in double quotes, so Tom becomes "Tom"; null and empty strings pass
    // through unchanged.
    if (!TextUtils.isEmpty(name)) {
      name = '\"' + name + '\"';
    }
    return name;
  }

  // table_agree

  public boolean addTableAgree(String id) {
    boolean bRet = false;
    boolean bAgree = getTableAgree(id);
    if (!bAgree) {
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_AGREE_ID, id);
      bRet = DataBaseHelper.get().insert(DataBaseTable.TABLE_AGREE, null, values) > 0;
    } else {
      // Row already present: the update writes the same id back, so this branch reports true only
      // when a matching row exists.
      String where = DataBaseTable.COL_AGREE_ID + "=?";
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_AGREE_ID, id);
      bRet = DataBaseHelper.get().update(DataBaseTable.TABLE_AGREE, values, where, new String[] { id }) > 0;
    }
    return bRet;
  }

  public boolean getTableAgree(String id) {
    String result = null;
    Cursor cursor = null;
    try {
      String where = DataBaseTable.COL_AGREE_ID + "=?";
      cursor = DataBaseHelper.get().query(DataBaseTable.TABLE_AGREE, null, where, new String[] { id }, null, null, null);
      if (null != cursor) {
        if (cursor.moveToFirst()) {
          int size = cursor.getCount();
          if (size > 0) {
            int nIndex = cursor.getColumnIndex(DataBaseTable.COL_AGREE_ID);
            // Reading the id column back turns this lookup into a presence test at the return
            // below.
            result = cursor.getString(nIndex);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    // True only when a row matched and its id is non-empty.
    return !TextUtils.isEmpty(result);
  }

  // table_shabi

  public boolean addTableShabi(String id) {
    boolean bRet = false;
    // Same check-then-insert pattern as addTableAgree; an existing id makes the update rewrite the
    // same value.
    boolean bShabi = getTableShabi(id);
    if (!bShabi) {
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_SHABI_ID, id);
      bRet = DataBaseHelper.get().insert(DataBaseTable.TABLE_SHABI, null, values) > 0;
    } else {
      String where = DataBaseTable.COL_SHABI_ID + "=?";
      ContentValues values = new ContentValues();
      values.put(DataBaseTable.COL_SHABI_ID, id);
      bRet = DataBaseHelper.get().update(DataBaseTable.TABLE_SHABI, values, where, new String[] { id }) > 0;
    }
    return bRet;
  }

  /**
   * Deletes every row with this id; true if at least one was removed.
   */
  public boolean removeTableShabi(String id) {
    String where = DataBaseTable.COL_SHABI_ID + "=?";
    return DataBaseHelper.get().delete(DataBaseTable.TABLE_SHABI, where, new String[] { id }) > 0;
  }

  public boolean getTableShabi(String id) {
    String result = null;
    Cursor cursor = null;
    try {
      String where = DataBaseTable.COL_SHABI_ID + "=?";
      cursor = DataBaseHelper.get().query(DataBaseTable.TABLE_SHABI, null, where, new String[] { id }, null, null, null);
      if (null != cursor) {
        if (cursor.moveToFirst()) {
          int size = cursor.getCount();
          if (size > 0) {
            int nIndex = cursor.getColumnIndex(DataBaseTable.COL_SHABI_ID);
            result = cursor.getString(nIndex);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return !TextUtils.isEmpty(result);
  }
}
