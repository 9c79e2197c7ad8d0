package com.ralnonex.Service.DB;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnonex.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(HostRunner.class)
public class DBHelperTest {

	@Test
	public void createsItsTables() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Set<String> tables = new HashSet<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList(
				"locations", "friendfamily", "CALL_STATISTICS", "DAILY_ACCUMULATIVE_STATISTICS")));
	}
}
