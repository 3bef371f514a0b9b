/*
 * Tests the hotline page, the pager's page at index 2, reached by launching MainActivity with
 * extra type 2. open() builds the activity and shown() finds the page's fragment, then waits until
 * the list has rows and the index strip has 27 children. Rows are read by binding their views
 * directly, and the table is read through the activity's DbAdapter. shown() is also called after a
 * recreate, because it re-reads the fields from the new activity.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.db.DbAdapter;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class Tab3ActivityTest extends AppTestBase {
	private ActivityController<MainActivity> screen;
	private MainActivity main;
	private View page;
	private ListView lv;

	@After
	public void stopPolling() {
		ReportSeed.stopPolling(main);
	}

	private void open() {
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("type", 2)).setup();
		shown();
	}

	private void shown() {
		main = screen.get();
		// Uses the tag that FragmentPagerAdapter gives each page fragment: pager id plus position.
		page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		lv = (ListView) page.findViewById(R.id.listView1);
		// The strip's 27 children are awaited here because the touch test below divides the strip
		// height by 27 to find a cell.
		waitFor("hotline rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0
				&& ((ViewGroup) page.findViewById(R.id.layout)).getChildCount() == 27);
	}

	private String row(int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private int tableRows() {
		// The cursor is read with no moveToFirst, relying on getSomedata returning it already on
		// its first row; the loop in the first test relies on the same thing.
		return main.dbAdapter.getSomedata("select count(*) from tongxunlu").getInt(0);
	}

	// Job 12: with an empty table the hotline comes from queryTel, is stored and listed.
	@Test
	public void emptyTableLoadsHotlineFromServer() {
		open();
		Set<String> shown = new HashSet<String>();
		// A set is used because this test checks content, not order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.add(row(i, R.id.tv1) + "," + row(i, R.id.tv2));
		}
		assertEquals(new HashSet<String>(Arrays.asList("城管热线,12319", "市长热线,12345", "供水热线,96116", "燃气抢修,96777",
				"供电服务,95598", "交通事故报警,122", "环保投诉,12369", "消费者投诉,12315")), shown);
		Set<String> stored = new HashSet<String>();
		Cursor cr = main.dbAdapter.getSomedata("select * from tongxunlu");
		for (; !cr.isAfterLast(); cr.moveToNext()) {
			stored.add(cr.getString(0) + "," + cr.getString(1));
		}
		assertEquals(shown, stored);
		// Turning the screen: the restored hotline reads the new screen's table.
		screen.recreate();
		shown();
	}

	// Rules of job 12: a filled table is used as is (no queryTel), rows sorted by pinyin letter, strip jumps, call after confirmation.
	@Test
	public void localTableSortedIndexedAndCallConfirmed() {
		DbAdapter db = new DbAdapter(app).open();
		String[] names = { "邮政服务", "安全热线", "自来水公司", "消防报警", "北京热线", "水务热线", "出租车热线", "电力抢修",
				"公交热线", "环保局", "交通台", "供暖热线", "市长热线", "燃气公司", "医疗急救", "天气预报" };
		for (int i = 0; i < names.length; i++) {
			// Inserts 16 rows straight into the table, with numbers 88000 to 880015; this filled
			// table is what the page should use.
			db.exeSql("insert into tongxunlu values('" + names[i] + "','8800" + i + "','" + i + "')");
		}
		db.close();
		open();
		assertEquals(16, tableRows());
		List<String> shown = new ArrayList<String>();
		StringBuilder index = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.add(row(i, R.id.tv1));
			index.append(row(i, R.id.tv_index));
		}
		assertEquals(Arrays.asList("安全热线", "北京热线", "出租车热线", "电力抢修", "公交热线", "供暖热线", "环保局", "交通台", "燃气公司",
				"水务热线", "市长热线", "天气预报", "消防报警", "邮政服务", "医疗急救", "自来水公司"), shown);
		// A letter appears only on the first row of each group. Shared initials (two G, two S, two
		// Y) leave 13 letters for 16 rows.
		assertEquals("ABCDGHJRSTXYZ", index.toString());

		ViewGroup strip = (ViewGroup) page.findViewById(R.id.layout);
		// One cell height; the touch lands at the middle of the ninth cell, index 8, which is
		// expected to map to H.
		int h = strip.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, h * 8 + h / 2, 0));
		TextView letter = (TextView) page.findViewById(R.id.tv);
		assertEquals("H", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The H group begins at sorted position 6, the first row starting with H, so the list
		// scrolls there.
		waitFor("list at H", () -> lv.getFirstVisiblePosition() == 6);
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, h * 8 + h / 2, 0));
		assertEquals(View.INVISIBLE, letter.getVisibility());

		// Position 6 is the entry inserted as names[9], so its number is 88009.
		lv.performItemClick(null, 6, 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一键呼叫", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling starts no call.
		assertNull(nextStarted());
		lv.performItemClick(null, 6, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming dials the row's stored number through ACTION_CALL with a tel: URI.
		assertEquals("tel:88009", call.getDataString());
	}
}
