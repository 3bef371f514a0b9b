/*
 * Tests the home screen's login dialog, its entry buttons, the exit dialog and its phone-number
 * rule. login fills the number field of the latest dialog and presses one of its buttons. calltel
 * reads the "calltel" preference, where the screen records the outcome: the number after a
 * register or log-in, an empty string after the anonymous button, and nothing after a failed
 * reply. Each launch opens a fresh login dialog, which is why the test relaunches before every
 * login.
 */
package cn.com.ixvelor.popmanage.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.newactivity.MainActivity;
import cn.com.ixvelor.popmanage.xitongshezhi.XitongshezhiActivity;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Main_ActivityTest extends AppTestBase {

	/**
	 * Acts on whatever dialog was shown last, so it must follow the launch that opened the login
	 * dialog.
	 */
	private void login(String tel, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.ed_call)).setText(tel);
		d.findViewById(button).performClick();
	}

	private String calltel() {
		// Returns null when no number was ever saved, which the failure test relies on.
		return app.getSharedPreferences("calltel", 0).getString("calltel", null);
	}

	// Job 3: login registers then logs in, bad number and anonymous buttons, the four entries, back -> exit dialog.
	@Test
	public void loginEntriesAndExit() {
		Main_Activity a = launch(Main_Activity.class, new Intent());
		// A five-digit number fails isMobileNO and is rejected with a toast before any request is
		// made.
		login("12345", R.id.btn_ok);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		login("13912340181", R.id.btn_ok);
		waitFor("registered", () -> "注册完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912340181", calltel());
		// The same number is sent again; now that it is registered, the stub answers with a log-in
		// instead of a register.
		launch(Main_Activity.class, new Intent());
		login("13912340181", R.id.btn_ok);
		waitFor("logged in", () -> "登陆完成".equals(ShadowToast.getTextOfLatestToast()));
		launch(Main_Activity.class, new Intent());
		login("", R.id.btn_nm);
		assertEquals("", calltel());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The entry clicks go to the first launched screen a, which the later launches do not
		// replace as the target.
		a.findViewById(R.id.main_baoliao_shezhi).performClick();
		assertEquals(XitongshezhiActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The three buttons map in order to extra "type" 0, 1 and 2 on the MainActivity intent.
		int[] ids = { R.id.main_boaliao_btn, R.id.main_zhoubian_btn, R.id.main_rexian_btn };
		for (int type = 0; type < 3; type++) {
			a.findViewById(ids[type]).performClick();
			Intent it = nextStarted();
			assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(type, it.getIntExtra("type", -1));
		}
		a.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出市民通？", shadowOf(exit).getMessage().toString());
		assertTrue(exit.isShowing());
	}

	// Error paths of the login: a reply that doesn't parse, and no server.
	@Test
	public void loginFailsOnBadReplyOrNoServer() throws Exception {
		// A truncated XML reply and no reply at all must both end in the same failure toast;
		// ShadowToast.reset between rounds stops the first round's toast from satisfying the
		// second wait.
		for (String reply : new String[] { "<root><result>", null }) {
			serverAnswering(reply, () -> {
				launch(Main_Activity.class, new Intent());
				login("13912340182", R.id.btn_ok);
				waitFor("failure toast", () -> "登陆（或注册）失败".equals(ShadowToast.getTextOfLatestToast()));
			});
			ShadowToast.reset();
		}
		// Neither failed login may store a number.
		assertNull(calltel());
	}

	// Rule: the phone number check.
	@Test
	public void isMobileNO() {
		Main_Activity a = launch(Main_Activity.class, new Intent());
		// Accepted numbers have 11 digits with prefixes such as 138, 150, 177, 180 and 189; the
		// rejected cases below cover the prefixes 154, 176, 181 and 128, lengths 10 and 12, a
		// letter, and an empty string.
		for (String ok : new String[] { "13812345678", "15012345678", "17712345678", "18012345678", "18912345678" }) {
			assertTrue(ok, a.isMobileNO(ok));
		}
		for (String bad : new String[] { "15412345678", "17612345678", "18112345678", "1381234567", "138123456789", "1381234567a", "12812345678", "" }) {
			assertFalse(bad, a.isMobileNO(bad));
		}
	}
}
