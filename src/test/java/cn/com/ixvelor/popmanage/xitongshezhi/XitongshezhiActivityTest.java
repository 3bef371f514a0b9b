/*
 * Drives the system settings screen. Each setting is a line whose first child is the button,
 * clicked through button(), and confirmations go through yes(). The tests cover clearing local
 * data, the help page, points lookup and the version check with its download. They read results
 * from toasts, started intents and the test server's fields. The server's version is changed for
 * one test and restored in a finally block.
 */
package cn.com.ixvelor.popmanage.xitongshezhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.db.DbAdapter;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XitongshezhiActivityTest extends AppTestBase {

	private static View button(XitongshezhiActivity a, int line) {
		// Each settings line is a ViewGroup whose first child is the clickable button.
		return ((ViewGroup) a.findViewById(line)).getChildAt(0);
	}

	private static void yes() {
		// Presses the positive button of the most recent alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// Job 13: clear all data, help page, points refused to anonymous users and listed for a phone.
	@Test
	public void clearHelpAndPoints() throws Exception {
		DbAdapter db = new DbAdapter(app).open();
		// One history row, so the clear has something to remove.
		db.createRow(DbAdapter.HISTORY_TABLE, new String[] { "id", "content" }, new String[] { "1", "x" });
		XitongshezhiActivity a = launch(XitongshezhiActivity.class, new Intent());
		button(a, R.id.dateclear).performClick();
		yes();
		waitFor("cleared", () -> "初始化完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, db.getCount());
		db.close();
		button(a, R.id.helpset).performClick();
		Intent help = nextStarted();
		WebView web = (WebView) launch(XitongBangzhuActivity.class, help).findViewById(R.id.webview);
		// The help screen loads a local asset.
		assertEquals("file:///android_asset/test.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if it is missing, so this checks that the loaded file exists.
		app.getAssets().open("test.html").close();
		button(a, R.id.jifencx).performClick();
		assertEquals("匿名登陆无法查询积分", ShadowToast.getTextOfLatestToast());
		// With no phone saved, no points screen starts.
		assertNull(nextStarted());
		String tel = "13712340181";
		ReportSeed.newCase(app, "t1", tel);
		app.getSharedPreferences("calltel", 0).edit().putString("calltel", tel).commit();
		// The screen is launched again so it reads the phone number saved just above.
		a = launch(XitongshezhiActivity.class, new Intent());
		button(a, R.id.jifencx).performClick();
		JifencxActivity j = launch(JifencxActivity.class, nextStarted());
		ListView list = (ListView) j.findViewById(R.id.list);
		waitFor("points", () -> list.getAdapter() != null);
		// The total equals the score of the single case reported for this phone.
		assertEquals(String.valueOf(server.score), ((TextView) j.findViewById(R.id.allscore)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The time starts with a yyyy-MM-dd date followed by a space.
		assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertTrue(((TextView) row.findViewById(R.id.detail)).getText().toString().startsWith("上报案件"));
		assertEquals(String.valueOf(server.score), ((TextView) row.findViewById(R.id.score)).getText().toString());
	}

	// Job 13: version check says up to date, then offers a newer version and opens the downloaded installer; a failed download is told.
	@Test
	public void versionCheckAndDownload() throws Exception {
		XitongshezhiActivity a = launch(XitongshezhiActivity.class, new Intent());
		button(a, R.id.versionset).performClick();
		waitFor("up to date", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports a newer version; the finally block restores "1.0" for other
		// tests.
		server.version = "1.1";
		try {
			button(a, R.id.versionset).performClick();
			waitFor("update dialog", () -> "检测到新版本，是否要更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			yes();
			Intent[] it = new Intent[1];
			// An array lets the lambda keep the intent it polled.
			waitFor("installer", () -> (it[0] = nextStarted()) != null);
			assertEquals(Intent.ACTION_VIEW, it[0].getAction());
			assertEquals("application/vnd.android.package-archive", it[0].getType());
			assertTrue(new java.io.File(it[0].getData().getPath()).length() > 0);
			// The earlier dialog is kept so the wait below can tell when a new one has appeared.
			android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
			button(a, R.id.versionset).performClick();
			waitFor("update dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
			// Inside serverAnswering with null the download is expected to fail, and the confirm
			// runs there.
			serverAnswering(null, () -> {
				yes();
				waitFor("failure toast", () -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
			});
			// After the failure the most recent dialog is expected to be closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.version = "1.0";
		}
	}
}
