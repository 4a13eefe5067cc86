package com.bralaren.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app database. The name and version come from the subclass; they are read when the
 * database is first opened (not in the constructor, where subclass fields are not set yet).
 */
public abstract class BaseDataBaseHelper {
	private final Context mContext;
	private SQLiteOpenHelper mOpenHelper;

	public BaseDataBaseHelper(Context context) {
		mContext = context;
	}

	protected abstract String getDataBaseName();

	protected abstract int getDataBaseVersion();

	protected abstract void createDataBase(SQLiteDatabase db);

	protected abstract void updateDataBase(SQLiteDatabase db, int oldVersion, int newVersion);

	protected abstract void clearDataBase(SQLiteDatabase db);

	/** Deletes every row of a table. */
	protected void truncate(SQLiteDatabase db, String table) {
		db.execSQL("DELETE FROM \"" + table.replace("\"", "\"\"") + "\"");
	}

	private synchronized SQLiteDatabase getDataBase() {
		if (mOpenHelper == null) {
			mOpenHelper = new SQLiteOpenHelper(mContext, getDataBaseName(), null, getDataBaseVersion()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					createDataBase(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					updateDataBase(db, oldVersion, newVersion);
				}
			};
		}
		return mOpenHelper.getWritableDatabase();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDataBase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDataBase().update(table, values, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getDataBase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDataBase().delete(table, whereClause, whereArgs);
	}

	/** Closes the database; the next call opens it again. */
	public synchronized void closeDataBase() {
		if (mOpenHelper != null)
			mOpenHelper.close();
	}
}
