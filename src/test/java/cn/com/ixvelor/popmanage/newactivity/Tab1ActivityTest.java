/*
 * Drives the main screen's report list under Robolectric: each test seeds saved reports through
 * ReportSeed, then open() builds MainActivity and unwraps the HudongAdapter from the list's header
 * wrapper. Assertions bind rows directly with getView rather than through layout. Row button
 * clicks are checked through the next started intent, and a delete goes through the latest alert
 * dialog plus an idle main looper. The list, main and screen fields are filled by open() and read
 * both by the tests and by stopPolling, so a test must call open() before touching them.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.adapter.HudongAdapter;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;

import com.example.popmanage_v2.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class Tab1ActivityTest extends AppTestBase {
	/**
	 * Set by open() to the list inside the pager; its adapter is a HeaderViewListAdapter because
	 * the list carries a loading footer.
	 */
	private ListView list;
	private MainActivity main;
	private ActivityController<MainActivity> screen;

	@After
	public void stopPolling() {
		// Runs after each test, failing ones included, so polling started by the last activity
		// built in open() does not run on into the next test.
		ReportSeed.stopPolling(main);
	}

	// Job 5: the report list shows the saved reports with thumbnails, opens drafts and sent cases, deletes a row.
	@Test
	public void listOpensAndDeletes() throws Exception {
		String png = ReportSeed.png(app, "row705.png");
		// The draft has a later timestamp than the sent case, so it sorts first: row 0 is the
		// draft and row 1 the sent case. Its picture field is a semicolon-ended list holding one
		// path.
		ReportSeed.report(app, "fidDraft", null, "", "2024-01-02 09:00:00", "5", "0", "draft text", png + ";");
		ReportSeed.report(app, "fidSent", null, "1705", "2024-01-01 09:00:00", "0", "0", "sent text", "");
		HudongAdapter rows = open();
		assertEquals(2, rows.getCount());
		View draft = rows.getView(0, null, list);
		assertEquals("draft text", text(draft, R.id.fujiantext));
		assertEquals("未上报", text(draft, R.id.typetext));
		assertEquals(View.VISIBLE, draft.findViewById(R.id.gridview_layout).getVisibility());
		// Binds the first cell of the row's thumbnail grid and expects the seeded PNG to have been
		// decoded into a drawable.
		assertNotNull(((ImageView) ((GridView) draft.findViewById(R.id.gridview_image)).getAdapter().getView(0, null, list).findViewById(R.id.image)).getDrawable());
		draft.findViewById(R.id.btn1).performClick();
		Intent edit = nextStarted();
		assertEquals(MsgInfoActtivity.class.getName(), edit.getComponent().getClassName());
		// A draft opens the edit screen in mode "1", keyed by its fujianid so the screen can
		// reload it.
		assertEquals("1", edit.getBundleExtra("bundle").getString("type"));
		assertEquals("fidDraft", edit.getBundleExtra("bundle").getString("fujianid"));

		View sent = rows.getView(1, null, list);
		// The sent case has an empty picture field, so its thumbnail grid is hidden.
		assertEquals(View.GONE, sent.findViewById(R.id.gridview_layout).getVisibility());
		sent.findViewById(R.id.btn1).performClick();
		Intent detail = nextStarted();
		assertEquals(FeedbackActivity.class.getName(), detail.getComponent().getClassName());
		// A sent case opens the detail screen with its server msgid and the state label shown for
		// it.
		assertEquals("1705", detail.getBundleExtra("bundle").getString("msgid"));
		assertEquals("待处理", detail.getBundleExtra("bundle").getString("state"));

		sent.findViewById(R.id.btn2).performClick();
		rows.getView(0, null, list); // issue 15: the list binds a row while the dialog is open
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the delete posts to the main looper, so the count below sees the removal.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getCount());
		// The stored row must be gone too, not just the adapter entry.
		assertFalse(new Eventdata(app).getInfo("fidSent"));
	}

	// Rule: paging of 23 reports by 10, the footer going once all are shown.
	@Test
	public void pagesByTen() {
		// Seeds 23 reports, fid10 to fid32, whose seconds field equals i, so row 32 is the newest
		// and sorts first, and row 10 is the oldest and sorts last.
		for (int i = 10; i < 33; i++) {
			ReportSeed.report(app, "fid" + i, null, "", "2024-01-01 09:00:" + i, "0", "0", "row " + i, "");
		}
		HudongAdapter rows = open();
		assertEquals(10, rows.getCount());
		assertEquals("row 32", ((MsginfoBean) rows.getItem(0)).getContent());
		int[] expected = { 20, 23, 23 };
		for (int n : expected) {
			// The listener is read from the ListView's private field, so the test reaches exactly
			// what the list would call on a real scroll.
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
			// Reports the last visible item as one past the adapter count, the extra one standing
			// for the footer, then goes idle. Traced over the loop, the count goes 10 to 20 to 23,
			// and the third round stays at 23 because nothing is left to load.
			scroll.onScroll(list, 0, rows.getCount() + 1, rows.getCount() + 1);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(n, rows.getCount());
		}
		assertEquals("row 10", ((MsginfoBean) rows.getItem(22)).getContent());
		// Once all 23 rows are shown the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		// Issue 11: back on the screen, page 1 again, and its footer loads page 2.
		screen.pause().stop().restart().resume();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// After the restart list.getCount() includes the footer again, 10 rows plus 1, so this
		// scroll reaches the bottom of page 1.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 21 is the 20 rows of two pages plus the footer, counted through the header wrapper.
		assertEquals(21, list.getAdapter().getCount());
	}

	// Rule: state labels and colours of the history list (Eventdata's mapping, HudongAdapter's colour by prompt).
	@Test
	public void stateLabelsAndColours() {
		String[] states = { "5", "0", "1", "2", "3", "4" };
		for (int i = 0; i < states.length; i++) {
			// Timestamps fall as i grows, so rows come out in the order of the states array. The
			// seventh argument is "1" only for i == 2.
			ReportSeed.report(app, "fidS" + i, null, "m" + i, "2024-01-01 09:00:0" + (9 - i), states[i], i == 2 ? "1" : "0", "s" + i, "");
		}
		HudongAdapter rows = open();
		String labels = "";
		for (int i = 0; i < rows.getCount(); i++) {
			TextView state = (TextView) rows.getView(i, null, list).findViewById(R.id.typetext);
			labels += state.getText() + ",";
			// Only the first row, with state "5", is expected in red; every other row uses
			// statecolor.
			assertEquals(app.getResources().getColor(i == 0 ? R.color.red : R.color.statecolor), state.getCurrentTextColor());
		}
		// The expected string pins the label for each state in array order; state "4" shows its
		// raw value.
		assertEquals("处理中,未上报,待处理,已处理,已作废,4,", labels);
	}

	// Issue 6: the thumbnail grid takes the dimen's height (fewer than 4 files: layout_widtn, else layout_height; at most 6 shown).
	@Test
	public void thumbnailGridHeight() throws Exception {
		String png = ReportSeed.png(app, "g.png");
		String pics = "";
		for (int n : new int[] { 1, 4, 7 }) {
			// The isEmpty check is needed because "".split(";") gives one empty element, which
			// would otherwise count as one file. pics grows across rounds, so the reports get 1, 4
			// and 7 files.
			while (pics.split(";").length < n || pics.isEmpty()) {
				pics += png + ";";
			}
			// The seconds value is n, so fidG7 is the newest and binds as row 0, then fidG4, then
			// fidG1.
			ReportSeed.report(app, "fidG" + n, null, "", "2024-01-01 09:00:0" + n, "0", "0", "g" + n, pics);
		}
		HudongAdapter rows = open();
		// Row order is 7, 4 and 1 files. The two rows with 4 or more files use layout_height, and
		// the one-file row uses layout_widtn.
		int[] heights = { R.dimen.layout_height, R.dimen.layout_height, R.dimen.layout_widtn };
		// Seven files are capped at 6 cells; 4 and 1 are shown as they are.
		int[] shown = { 6, 4, 1 };
		for (int i = 0; i < 3; i++) {
			GridView grid = (GridView) rows.getView(i, null, list).findViewById(R.id.gridview_image);
			assertEquals(app.getResources().getDimensionPixelSize(heights[i]), grid.getLayoutParams().height);
			assertEquals(shown[i], grid.getAdapter().getCount());
		}
	}

	private HudongAdapter open() {
		// setup() takes the activity through create, start and resume, so the list is populated
		// before it is read.
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		main = screen.get();
		list = (ListView) main.findViewById(R.id.pager).findViewById(R.id.fankuilist);
		// Unwraps the footer wrapper so getCount and getItem see only report rows.
		return (HudongAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
