/*
 * Tests the local database in two ways. The first goes through DataBaseAdapter's methods for user
 * names, agrees and shabi marks. The second opens, through DataBaseHelper, a database file left at
 * version 1, to check that the upgrade adds tables without losing rows. users counts user rows
 * straight through the helper, so duplicates cannot hide behind the adapter's single-value read.
 */
package com.cyriren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {

	private static int users(String uid) {
		Cursor cursor = DataBaseHelper.get().query(DataBaseTable.TABLE_USER, null, "uid=?", new String[] { uid }, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private static ContentValues values(String id) {
		ContentValues values = new ContentValues();
		// Only the shabi id column is set, and the insert in the upgrade test relies on that being
		// enough.
		values.put(DataBaseTable.COL_SHABI_ID, id);
		return values;
	}

	@Test
	public void namesAgreesAndShabisAreKeptOneRowEach() {
		DataBaseAdapter db = DataBaseAdapter.get();
		assertNull(db.getTableUser("u1"));
		assertTrue(db.addTableUser("u1", "Tom"));
		// Adding the same uid twice succeeds both times and replaces the name, leaving one row.
		// The stored description is the name wrapped in double quotes.
		assertTrue(db.addTableUser("u1", "Tim"));
		assertEquals("\"Tim\"", db.getTableUserDesc("u1"));
		assertEquals(1, users("u1"));
		assertNull(db.getTableUserDesc("u2"));

		assertFalse(db.getTableAgree("p1"));
		assertTrue(db.addTableAgree("p1"));
		// A second agree for the same post also returns true, and the flag stays set.
		assertTrue(db.addTableAgree("p1"));
		assertTrue(db.getTableAgree("p1"));
		assertFalse(db.getTableAgree("p2"));

		assertTrue(db.addTableShabi("p1"));
		assertTrue(db.getTableShabi("p1"));
		assertTrue(db.removeTableShabi("p1"));
		assertFalse(db.getTableShabi("p1"));
		// Removing a mark that is no longer there reports false.
		assertFalse(db.removeTableShabi("p1"));
	}

	@Test
	public void aVersionOneDatabaseGetsTheNewTablesAndKeepsItsUsers() {
		// The test relies on DataBaseHelper opening this same file name; the file is deleted first
		// so that only the old layout written below is present.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("database.db");
		SQLiteDatabase.deleteDatabase(file);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version 1 layout has only t_user, with uid and name. setVersion(1) is what makes the
		// helper treat the file as old.
		old.execSQL("CREATE TABLE t_user ( uid TEXT NOT NULL,name TEXT)");
		old.execSQL("INSERT INTO t_user VALUES ('u9', 'Old')");
		old.setVersion(1);
		old.close();

		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		Cursor cursor = helper.query(DataBaseTable.TABLE_USER, new String[] { "name" }, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Old", cursor.getString(0));
		cursor.close();
		// The new shabi table starts empty, so the insert must give row id 1 and the delete must
		// remove exactly that one row.
		assertEquals(1, helper.insert(DataBaseTable.TABLE_SHABI, null, values("p1")));
		assertEquals(1, helper.delete(DataBaseTable.TABLE_SHABI, "id=?", new String[] { "p1" }));
		helper.closeDataBase();
	}
}
