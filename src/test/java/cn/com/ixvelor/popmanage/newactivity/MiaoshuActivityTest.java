/*
 * Tests the conversation screen of one case thread. Each text, photo or location becomes its own
 * list row, sent on its own, and the row's issend field records the result: "1" once sent, "2" on
 * failure. open builds the bundle the screen reads, with type "1" and a fujianid naming an
 * existing thread or null for a new one. Sending happens off the main thread, so waitSent polls a
 * row until it reaches a given issend value. The tests cover a full thread reaching one server
 * case, failure, resend and delete paths, and voice playback from saved rows.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.baidumap.LocationOverlayDemo;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;

import com.example.popmanage_v2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


public class MiaoshuActivityTest extends AppTestBase {

	private MiaoshuActivity open(String fujianid) {
		Bundle bl = new Bundle();
		bl.putString("type", "1");
		bl.putString("fujianid", fujianid);
		return launch(MiaoshuActivity.class, new Intent(app, MiaoshuActivity.class).putExtra("bundle", bl));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * The adapter items are MsginfoBean rows, so send state and thread id are read from the data
	 * instead of the views.
	 */
	private static MsginfoBean row(Activity a, int i) {
		return (MsginfoBean) list(a).getAdapter().getItem(i);
	}

	/**
	 * Builds a fresh view for the position on each call, which also binds that row; one test
	 * relies on this to bind another row while a dialog is open.
	 */
	private static View rowView(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static void sendText(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_sendmessage)).setText(text);
		a.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * The count is checked first so that row(a, i) is never read before the row exists.
	 */
	private static void waitSent(final Activity a, final int i, final String state) {
		waitFor("row " + i + " issend " + state, () -> list(a).getCount() > i && state.equals(row(a, i).getIssend()));
	}

	// Job 14 and issues 6, 11: text, photo and location go to one case on the server; back keeps the thread as a report listed in tab 1.
	@Test
	public void threadIsSentAndListedAfterBack() throws Exception {
		MiaoshuActivity a = open(null);
		// nanoTime makes the text unique, so caseWith finds this run's case among the others on
		// the stub server.
		String text = "路灯不亮 " + System.nanoTime();
		sendText(a, text);
		waitSent(a, 0, "1");
		// The first text creates the server case; the later photo and location must land on the
		// same id.
		String id = MsgInfoActtivityTest.caseWith(server, text);

		((AdapterView<?>) a.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		File pic = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A real JPEG is written at the output path before RESULT_OK is delivered.
		MsgInfoActtivityTest.jpeg(pic);
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);

		// The location follows while the photo still uploads: each worker sends its own row.
		a.findViewById(R.id.set_locationButton).performClick();
		IntentForResult loc = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LocationOverlayDemo.class.getName(), loc.intent.getComponent().getClassName());
		Bundle where = new Bundle();
		where.putString("strInfo", "中山路12号 " + text);
		shadowOf(a).receiveResult(loc.intent, Activity.RESULT_OK, new Intent().putExtra("bundle", where));
		waitSent(a, 1, "1");
		waitSent(a, 2, "1");
		// The upload is stored under the case id with the photo's own file name.
		assertTrue(server.media(id).get(0).endsWith("/" + id + "/" + pic.getName()));
		// The server holds exactly two texts in order: the typed one, then the location text.
		assertEquals(Arrays.asList(text, "中山路12号 " + text), server.texts(id));
		assertEquals(text, ((TextView) rowView(a, 0).findViewById(R.id.fujiantext)).getText().toString());

		a.onBackPressed();
		assertTrue(a.isFinishing());
		// After back, the thread id is found by getInfo, so the thread has been kept as a report.
		assertTrue(new Eventdata(app).getInfo(row(a, 0).getMsglistid()));
		MainActivity m = launch(MainActivity.class, new Intent(app, MainActivity.class));
		// The report list view appears only after launch, so the wait checks that it exists and
		// that it has more than one row.
		waitFor("report list", () -> m.findViewById(R.id.fankuilist) != null && ((ListView) m.findViewById(R.id.fankuilist)).getCount() > 1);
		ListView reports = (ListView) m.findViewById(R.id.fankuilist);
		assertEquals(text, ((TextView) reports.getAdapter().getView(0, null, reports).findViewById(R.id.fujiantext)).getText().toString());
	}

	// Rule and job 14: with no server a send fails to the error icon; resend on it (the tapped row, though the
	// list binds another meanwhile), long-press delete, delete mode.
	@Test
	public void failedSendShowsErrorIconAndResends() throws Exception {
		MiaoshuActivity a = open(null);
		String text = "占道经营 " + System.nanoTime();
		// With no server both texts fail to issend "2", and because the thread has no case yet the
		// toast asks for a text first.
		serverAnswering(null, () -> {
			sendText(a, text);
			sendText(a, "又一条 " + text);
			waitSent(a, 0, "2");
			waitSent(a, 1, "2");
			waitFor("failure toast", () -> "请先发送文字 再发送附件".equals(ShadowToast.getTextOfLatestToast()));
		});
		View error = rowView(a, 0).findViewById(R.id.send_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		// Tapping the error icon opens a dialog asking whether to resend.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否要重新发送信息？", shadowOf(ask).getMessage().toString());
		// Binding row 1 while the dialog is open checks that the resend acts on row 0, the tapped
		// row, and not the row bound last.
		rowView(a, 1);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitSent(a, 0, "1");
		// Row 1 is still failed, so only the confirmed row was sent again.
		assertEquals("2", row(a, 1).getIssend());
		MsgInfoActtivityTest.caseWith(server, text);
		assertEquals(View.GONE, rowView(a, 0).findViewById(R.id.send_error).getVisibility());

		sendText(a, "第二条 " + text);
		waitSent(a, 2, "1");
		String thread = row(a, 0).getMsglistid();
		ListView l = list(a);
		// A long press offers a menu whose item 0 deletes; out of the three rows (sent, failed,
		// sent), one goes from both the list and the database.
		l.getOnItemLongClickListener().onItemLongClick(l, rowView(a, 0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, l.getCount());
		assertEquals(2, new Eventdata(app).getmsgInfoList1(thread).size());

		// Popup item 0 turns on delete mode, which marks rows with isDel "1"; in that mode the
		// error icon deletes its row.
		a.findViewById(R.id.set_title_saveButton).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
		assertEquals("1", row(a, 0).getisDel());
		rowView(a, 0).findViewById(R.id.send_error).performClick();
		assertEquals(1, l.getCount());
		assertEquals(1, new Eventdata(app).getmsgInfoList1(thread).size());
		// While delete mode is on, back leaves the mode instead of closing the screen.
		a.onBackPressed();
		assertFalse(a.isFinishing());

		// A text the centre refuses later keeps the thread's id: the plain failure toast, not "send text first".
		serverAnswering("<r><result><resultCode>0</resultCode></result></r>", () -> {
			// After the deletes a single row is left, so this text lands at index 1 and the next
			// one at index 2.
			sendText(a, "第三条 " + text);
			waitSent(a, 1, "2");
			waitFor("failure toast", () -> "信息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		// With no server a later text fails as well, though the thread has its case.
		serverAnswering(null, () -> {
			sendText(a, "第四条 " + text);
			waitSent(a, 2, "2");
		});
	}

	// Job 14: a saved voice row shows its length and plays and stops on its button, each player
	// released at the end; a saved picture row whose file is gone still shows.
	@Test
	public void voiceRowPlaysAndStops() throws Exception {
		// Collects every MediaPlayer created during the test so the last check can see that each
		// one was released.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		String voice = new File(app.getExternalFilesDir(null), "v.amr").getPath();
		// Registers a 3000 ms duration for the voice path, so the row reads 3秒 although no audio
		// file exists.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MsginfoBean b = new MsginfoBean();
		b.setCreatdate("2026-01-02 03:04:05");
		b.setContent("");
		b.setAudio(voice);
		b.setMsglistid("thread-voice");
		b.setIssend("1");
		b.setType("2");
		new Eventdata(app).saveMsginfo1(b);
		// The same bean is saved a second time with a later time: first as a voice row, then as a
		// picture row whose file does not exist.
		b.setCreatdate("2026-01-02 03:04:06");
		b.setAudio("");
		b.setPic(new File(app.getExternalFilesDir(null), "gone.jpg").getPath());
		new Eventdata(app).saveMsginfo1(b);
		MiaoshuActivity a = open("thread-voice");
		// A picture row whose file is missing still gets a drawable in its image view.
		assertNotNull(((ImageView) rowView(a, 1).findViewById(R.id.pic_image)).getDrawable());
		View v = rowView(a, 0);
		assertEquals("3秒", ((TextView) v.findViewById(R.id.voice_time)).getText().toString());
		View play = v.findViewById(R.id.voice_btn);
		// The first click starts playback and shows the stop image; the three further clicks
		// alternate stop, play and stop, so the button ends on the play image.
		play.performClick();
		assertEquals(R.drawable.voiceassistant_stopbtn_nor, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		play.performClick();
		play.performClick();
		waitFor("stopped", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.voiceassistant_playbtn_nor);
		// Every player created along the way must reach END, the state after release.
		waitFor("players released", () -> players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
	}
}
