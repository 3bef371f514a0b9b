/*
 * Tests the report list screen: its tabs, chosen by the "type" extra or by radio buttons, its
 * title buttons, and its polling. The poll starts MsginfoService with known case ids, and the
 * service asks the stub server for their states and writes them into the local rows. Polling keeps
 * going until ReportSeed.stopPolling ends it, so each test stops every screen it launched. Another
 * test checks that polling resumes after a network outage at launch and stops with its screen.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.service.MsginfoService;
import cn.com.ixvelor.popmanage.xitongshezhi.XitongshezhiActivity;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	// Job 4: tabs by intent and radio button, the title buttons, and the state polling through MsginfoService.
	@Test
	public void tabsTitleButtonsAndPolling() throws Exception {
		String msgid = ReportSeed.newCase(app, "polled", "13900000704");
		ReportSeed.report(app, "fid704", null, msgid, "2024-01-01 10:00:00", "0", "0", "polled", "");
		// The server records stage "2" for the case, which one poll turns into local state "1"
		// with prompt "1".
		server.dealMsg(msgid, "2", "派遣");

		// Extra type 2 selects the third tab in both the tab host and the pager, and checks the
		// third radio button.
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("type", 2));
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, tabs.getCurrentTab());
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_3)).isChecked());
		main.findViewById(R.id.tab_rb_1).performClick();
		assertEquals(0, pager.getCurrentItem());
		// The location button switches to tab 1 and checks the second radio button, keeping
		// buttons and tabs in step.
		main.findViewById(R.id.set_locationButton).performClick();
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_2)).isChecked());

		// On this screen the back button starts the report form with type "1" rather than leaving.
		main.findViewById(R.id.set_backButton).performClick();
		Intent report = nextStarted();
		assertEquals(MsgInfoActtivity.class.getName(), report.getComponent().getClassName());
		assertEquals("1", report.getBundleExtra("bundle").getString("type"));
		// Item 0 of the title popup opens the system settings screen.
		main.findViewById(R.id.set_title_saveButton).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
		assertEquals(XitongshezhiActivity.class.getName(), nextStarted().getComponent().getClassName());

		final Intent[] poll = new Intent[1];
		// Services may be started for other seeded cases, so the wait drains them until one
		// carries exactly this case's id followed by ";", the separator in the msgidStr list.
		waitFor("polling service", () -> {
			Intent started = shadowOf(app).getNextStartedService();
			return started != null && (msgid + ";").equals(started.getStringExtra("msgidStr")) && (poll[0] = started) != null;
		});
		assertEquals(MsginfoService.class.getName(), poll[0].getComponent().getClassName());
		// Robolectric only records started services, so the captured intent is run through the
		// IntentService by hand.
		Robolectric.buildIntentService(MsginfoService.class, poll[0]).create().startCommand(0, 1);
		waitFor("state from server", () -> "1".equals(new Eventdata(app).getMsgInfo("fid704").getState()));
		MsginfoBean row = new Eventdata(app).getMsgInfo("fid704");
		assertEquals("1", row.getPrompt());
		ReportSeed.stopPolling(main);
	}

	// Issues 34, 14: polling outlasts a network outage at the start, and ends with its screen.
	@Test
	public void pollingOutlastsOutageAndEndsWithScreen() throws Exception {
		ReportSeed.report(app, "fid34", null, "m34", "2024-01-01 10:00:00", "0", "0", "t", "");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// The network is down from launch, so the screen's first polling attempts find no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		Thread.sleep(1000);
		shadowOf(cm).setActiveNetworkInfo(up);
		// The poll must still come round once the network is back, which would not happen if the
		// outage at start had ended it.
		waitFor("polling after the outage", () -> polled(shadowOf(app).getNextStartedService()));
		ReportSeed.stopPolling(main);
		// The long pause gives any leftover poll time to fire; every service started afterwards,
		// drained in the loop, must not carry m34.
		Thread.sleep(11000);
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(polled(s));
		}
	}

	/**
	 * True only for a started service whose id list is exactly m34.
	 */
	private static boolean polled(Intent service) {
		return service != null && "m34;".equals(service.getStringExtra("msgidStr"));
	}

	// Issue 19: a newer screen keeps its database when an older one closes.
	@Test
	public void olderScreenClosesOnlyItsOwnDatabase() {
		// Two screens of the same class share one database; the test passes if stopping the older
		// screen first still lets the newer one stop without an exception.
		MainActivity older = launch(MainActivity.class, new Intent(app, MainActivity.class));
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		ReportSeed.stopPolling(older);
		ReportSeed.stopPolling(main);
	}
}
