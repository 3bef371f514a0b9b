/*
 * Seeds one case and then opens the case screen with the bundle it reads (fujianid, msgid and
 * state) to check its views. The seed goes through ReportSeed and the stub server: a report, a
 * picture uploaded by SendFile, and two handling stages. The upper list shows the local rows for
 * fujianid "fid708". The lower stages list is filled from the server only after loading, so the
 * test waits for its adapter. The first item of the title menu opens the supplement form with type
 * "2".
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.ReportSeed;
import cn.com.ixvelor.popmanage.attatchment.SendFile;
import cn.com.ixvelor.popmanage.data.Eventdata;

import com.example.popmanage_v2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FeedbackActivityTest extends AppTestBase {

	// Job 8: the case screen shows the report, its supplement, the centre's stages and picture, and "补充" opens a supplement.
	@Test
	public void showsCaseFeedbackAndSupplementMenu() throws Exception {
		String msgid = ReportSeed.newCase(app, "案件正文", "13900000708");
		String png = ReportSeed.png(app, "feed708.png");
		// The picture must be stored on the server under this case before the screen loads the
		// case's feedback, or the grid would have nothing to show.
		assertTrue(new SendFile(app).isSendSuccess(new ArrayList<String>(Arrays.asList(png)), msgid, "1"));
		// Stage codes "1" and "3" come back in that order as the 受理阶段 and 处理阶段 rows.
		server.dealMsg(msgid, "1", "已受理");
		server.dealMsg(msgid, "3", "已处理完");
		// Both rows share fujianid fid708: the first has no supplement id and the second is the
		// supplement, and they are listed in that order.
		ReportSeed.report(app, "fid708", null, msgid, "2024-01-01 10:00:00", "0", "1", "案件正文", "");
		ReportSeed.report(app, "fid708", "xu708", msgid, "2024-01-01 11:00:00", "5", "0", "补充内容", "");

		Intent open = new Intent(app, FeedbackActivity.class);
		Bundle bl = new Bundle();
		bl.putString("fujianid", "fid708");
		bl.putString("msgid", msgid);
		bl.putString("state", "待处理");
		open.putExtra("bundle", bl);
		FeedbackActivity screen = launch(FeedbackActivity.class, open);
		ListView report = (ListView) screen.findViewById(R.id.listview);
		assertEquals(2, report.getAdapter().getCount());
		assertEquals("案件正文", text(report.getAdapter().getView(0, null, report), R.id.fujiantext));
		assertEquals("补充内容", text(report.getAdapter().getView(1, null, report), R.id.fujiantext));
		// Opening the screen writes "0" into the stored prompt field of the report row.
		assertEquals("0", new Eventdata(app).getMsgInfo("fid708").getPrompt());

		ListView stages = (ListView) screen.findViewById(R.id.feedback_list);
		waitFor("feedback", () -> stages.getAdapter() != null);
		// The panel holding the stages is the list's parent, and it is visible once feedback has
		// arrived.
		assertEquals(View.VISIBLE, ((View) stages.getParent()).getVisibility());
		assertEquals(2, stages.getAdapter().getCount());
		View first = stages.getAdapter().getView(0, null, stages);
		assertEquals("受理阶段 已受理", text(first, R.id.msgstate) + " " + text(first, R.id.msgdealresult));
		// The stage time depends on when the stub handled the stage, so only its presence is
		// checked.
		assertFalse(text(first, R.id.msgtime).isEmpty());
		assertEquals("处理阶段", text(stages.getAdapter().getView(1, null, stages), R.id.msgstate));
		GridView pics = (GridView) ((View) stages.getParent()).findViewById(R.id.gridview_image);
		assertEquals(1, pics.getAdapter().getCount());
		// The screen downloads the picture to this path under external storage, and the bytes must
		// equal the uploaded file's.
		File fetched = new File(Environment.getExternalStorageDirectory(), "shiming/download/pic/feed708.png");
		assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(fetched.toPath()));

		screen.findViewById(R.id.set_title_saveButton).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
		Intent more = nextStarted();
		assertEquals(MsgInfoActtivity.class.getName(), more.getComponent().getClassName());
		assertEquals("2", more.getBundleExtra("bundle").getString("type"));
		assertEquals("fid708", more.getBundleExtra("bundle").getString("fujianid"));
		assertEquals(msgid, more.getBundleExtra("bundle").getString("msgid"));
	}

	/**
	 * Reads the text of one TextView inside a list row view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
