/*
 * Exercises SendmsgService against the test server. The first test goes through MsgInfoActtivity's
 * report menu to capture the service intent, while the second builds the intent itself in send().
 * Both call onHandleIntent directly on a service built by Robolectric. They then check the stored
 * row through Eventdata, and what the server recorded through server.texts and server.media, keyed
 * by the msgid the row holds after sending.
 */
package cn.com.ixvelor.popmanage.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.newactivity.MsgInfoActtivity;

import com.example.popmanage_v2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendmsgServiceTest extends AppTestBase {

	// Job 7: "上报" on a draft runs SendmsgService: the case and its picture reach the server, the row is updated, the screen says so.
	@Test
	public void reportsDraftWithPicture() throws Exception {
		// The reporting phone number must be in preferences before the screen launches.
		app.getSharedPreferences("calltel", 0).edit().putString("calltel", "13900000702").commit();
		String png = ReportSeed.png(app, "send702.png");
		// A draft, state "5" with an empty msgid, holding one picture.
		ReportSeed.report(app, "fid702", null, "", "2024-01-01 10:00:00", "5", "0", "路灯坏了702", png + ";");
		Intent open = new Intent(app, MsgInfoActtivity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "1");
		bl.putString("fujianid", "fid702");
		open.putExtra("bundle", bl);
		MsgInfoActtivity screen = launch(MsgInfoActtivity.class, open);
		screen.findViewById(R.id.set_title_saveButton).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// The first item of the save button's popup menu starts the report.
		menu.performItemClick(null, 0, 0);
		Intent send;
		do {
			send = shadowOf(app).getNextStartedService();
		} while (!SendmsgService.class.getName().equals(send.getComponent().getClassName()));
		// The intent is handled synchronously on the test thread instead of a worker thread.
		Robolectric.buildIntentService(SendmsgService.class, send).create().get().onHandleIntent(send);
		waitFor("success toast", () -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());

		MsginfoBean row = new Eventdata(app).getMsgInfo("fid702");
		// After a successful report the row's state is "0" and it carries the msgid given by the
		// server.
		assertEquals("0", row.getState());
		assertEquals("[路灯坏了702]", String.valueOf(server.texts(row.getMsgid())));
		List<String> media = server.media(row.getMsgid());
		assertEquals(1, media.size());
		assertTrue(media.get(0).endsWith("/" + row.getMsgid() + "/send702.png"));
		// The server files the picture under the case's msgid, and its bytes must match the
		// original.
		assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(new File("target/center-store", media.get(0)).toPath()));
	}

	// Rule: a refused case gives state 7 and drops the row; a failed attachment gives state 8 and clears it from the row,
	// also when a later one is sent (no media registered).
	@Test
	public void refusedCaseAndFailedAttachment() throws Exception {
		// A non-empty msgid the server does not know makes the case refused.
		ReportSeed.report(app, "fid707", null, "t2-no-such-case", "2024-01-01 10:00:00", "5", "0", "refused", "");
		assertEquals(7, send("fid707"));
		assertFalse(new Eventdata(app).getInfo("fid707"));

		ReportSeed.report(app, "fid708", null, "", "2024-01-01 10:00:00", "5", "0", "lost file", "/no/such/file708.png;");
		// A missing attachment still sends the text, but replies 8 and leaves the picture field
		// empty.
		assertEquals(8, send("fid708"));
		MsginfoBean row = new Eventdata(app).getMsgInfo("fid708");
		assertEquals("0", row.getState());
		assertEquals("", row.getPic());
		assertEquals("[lost file]", String.valueOf(server.texts(row.getMsgid())));

		// Two attachments, the first missing and the second real; the server still records no
		// media for the case.
		ReportSeed.report(app, "fid709", null, "", "2024-01-01 10:00:00", "5", "0", "one lost", "/no/such/file709.png;" + ReportSeed.png(app, "send709.png") + ";");
		assertEquals(8, send("fid709"));
		assertEquals("[]", String.valueOf(server.media(new Eventdata(app).getMsgInfo("fid709").getMsgid())));
	}

	private int send(String id) {
		// A one-element array so the anonymous handler can write it. 0 means no reply yet, so
		// waitFor polls until the reply sets a state.
		final int[] state = { 0 };
		Intent send = new Intent(app, SendmsgService.class);
		// The reply is handled on the main looper, where waitFor is expected to let it run.
		send.putExtra(SendmsgService.EXTRA_MESSAGER, new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				state[0] = msg.getData().getInt("state");
			}
		}));
		send.putExtra("id", id);
		send.putExtra("type", "1");
		send.putExtra("xuid", "");
		Robolectric.buildIntentService(SendmsgService.class, send).create().get().onHandleIntent(send);
		waitFor("reply", () -> state[0] != 0);
		return state[0];
	}
}
