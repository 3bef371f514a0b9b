/*
 * Runs DbAdapter's generic table helpers on the app's database as one sequence. Rows go in through
 * createRow, are read back through cursors and counted, and then one table is cleared. Each step
 * relies on the state left by the previous ones, so the checks after clearing depend on the three
 * inserts made first.
 */
package cn.com.ixvelor.popmanage.db;

import static org.junit.Assert.*;

import android.database.Cursor;

import cn.com.ixvelor.popmanage.AppTestBase;

import org.junit.Test;

public class DbAdapterTest extends AppTestBase {

	// Job 18: DbAdapter's helpers no screen calls yet: insert, look up (with order), list all, table checks, clear one table, count.
	@Test
	public void helpersInsertFindListAndClear() {
		DbAdapter db = new DbAdapter(app).open();
		String[] cols = { "id", "msgid", "state" };
		assertTrue(db.createRow("history", cols, new String[] { "1", "m1", "2" }) > 0);
		assertTrue(db.createRow("history", cols, new String[] { "2", "m1", "0" }) > 0);
		assertTrue(db.createRow("history", cols, new String[] { "3", "m2", "1" }) > 0);
		// A row with a null msgid is refused and createRow returns -1, so the count below stays at
		// three rather than four.
		assertEquals(-1, db.createRow("history", cols, new String[] { "4", null, "1" }));
		assertEquals(3, db.getCount());
		Cursor c = db.getDiary("history", cols, "msgid", "m1");
		assertEquals(2, c.getCount());
		c.close();
		// The extra "state" argument orders the m1 rows by state ascending, so the row with state
		// "0" comes first and column 0, its id, reads "2"; no moveToFirst is called, so the cursor
		// comes back already on its first row.
		c = db.getDiary("history", cols, "msgid", "m1", "state");
		assertEquals("2", c.getString(0));
		c.close();
		// Only the id column is fetched, and the cursor is again read without moving it, so it is
		// positioned on the first row, id "1".
		c = db.getAllNotes("history", new String[] { "id" });
		assertEquals(3, c.getCount());
		assertEquals("1", c.getString(0));
		c.close();
		// The padded name passes the existence check while the unknown name fails it.
		assertTrue(db.tabIsExist(" xuhistory "));
		assertFalse(db.tabIsExist("nosuch"));
		db.clearOneTable("history");
		assertEquals(0, db.getCount());
		assertTrue(db.tableIsEmpty("history"));
		db.close();
	}
}
