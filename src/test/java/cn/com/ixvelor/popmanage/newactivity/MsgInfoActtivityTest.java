/*
 * Tests the new-report form. Attachments from camera, voice, video and gallery fill a grid, and
 * the morebtn counter shows how many of the 9 slots are used; the title menu saves a draft or
 * starts SendmsgService to report. The helpers fake each source: photo and jpeg write a real JPEG
 * where the camera intent asks, video sizes the recording file and registers metadata and a frame
 * for it, record presses and releases the voice button, and menu picks an item in the title popup.
 * caseWith, jpeg and photo are also used by the conversation screen test.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.adapter.ImageAdapter;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.service.SendmsgService;
import cn.com.ixvelor.popmanage.video.RecordVideo;

import com.example.popmanage_v2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CenterServer;

public class MsgInfoActtivityTest extends AppTestBase {

	private MsgInfoActtivity open() {
		Bundle bl = new Bundle();
		bl.putString("type", "1");
		return launch(MsgInfoActtivity.class, new Intent(app, MsgInfoActtivity.class).putExtra("bundle", bl));
	}

	/**
	 * The counter text has the form used/limit, for example "4/9".
	 */
	private static String counter(Activity a) {
		return ((TextView) a.findViewById(R.id.morebtn)).getText().toString();
	}

	/**
	 * Writes a real 8 by 8 JPEG, creating any missing folders first, so code that decodes the file
	 * gets a picture.
	 */
	static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	/**
	 * Returns null when the click started nothing, which is how the limit test detects a refused
	 * photo; an intent that is not a camera capture is returned without any result delivered.
	 */
	static IntentForResult photo(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (r != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
			jpeg(new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		}
		return r;
	}

	/**
	 * setLength gives the recording file the requested size without writing its content; the
	 * metadata values under the four keys and the frame registered for its path are what the form
	 * reads back for that file.
	 */
	private static File video(Activity a, long bytes) throws Exception {
		a.findViewById(R.id.image_view2).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecordVideo.class.getName(), r.intent.getComponent().getClassName());
		File f = new File(r.intent.getBundleExtra("bundle").getString("file"));
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(bytes);
		raf.close();
		for (int key : new int[] { 9, 17, 18, 19 }) {
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), key, key == 17 ? "yes" : key == 9 ? "1000" : "8");
		}
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 500000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		return f;
	}

	/**
	 * A down event followed by an up event on the voice button records one clip, which is added to
	 * the grid.
	 */
	private static void record(Activity a) {
		a.findViewById(R.id.image_view3).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		a.findViewById(R.id.image_view3).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private void menu(Activity a, int position) {
		a.findViewById(R.id.set_title_saveButton).performClick();
		ListView l = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		l.performItemClick(null, position, position);
	}

	// Job 6: text, photo, voice, video and gallery pick, viewing, save as draft, report through SendmsgService.
	@Test
	public void reportWithAllAttachmentKindsReachesServer() throws Exception {
		MsgInfoActtivity a = open();
		String text = "井盖丢失 " + System.nanoTime();
		((EditText) a.findViewById(R.id.editText1)).setText(text);
		photo(a, R.id.image_view1);
		record(a);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridView1);
		// After one photo and one recording, index 1 of the adapter's path list is the voice file,
		// which gets 100 bytes here.
		List<String> files = ((ImageAdapter) grid.getAdapter()).getmImageIds();
		FileOutputStream amr = new FileOutputStream(files.get(1));
		amr.write(new byte[100]);
		amr.close();
		video(a, 2048);
		final File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
		jpeg(picked);
		a.findViewById(R.id.image_view4).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri uri = Uri.parse("content://gallery.test/images/7");
		// Every column reads as the picked file's path, so whatever column the form asks for, it
		// gets that file.
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String c) { return 0; }
			public String getString(int i) { return picked.getPath(); }
			public void close() {}
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The photo, voice clip, video and gallery picture make four attachments.
		assertEquals("4/9", counter(a));

		grid = (AdapterView<?>) a.findViewById(R.id.gridView1);
		grid.performItemClick(null, 0, 0);
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ZoomPicActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getBundleExtra("bundle").getString("picpath").endsWith(".jpg"));
		grid.performItemClick(null, 2, 2);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());

		// Menu item 1 saves a draft with state 未上报; item 0 then reports it.
		menu(a, 1);
		assertEquals("保存完毕", ShadowToast.getTextOfLatestToast());
		List<MsginfoBean> rows = new Eventdata(app).getMsgInfoList(1, 10);
		assertEquals(1, rows.size());
		assertEquals("未上报", rows.get(0).getState());

		menu(a, 0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SendmsgService.class.getName(), service.getComponent().getClassName());
		// The captured intent is run through the IntentService by hand, since Robolectric only
		// records it.
		Robolectric.buildIntentService(SendmsgService.class, service).create().startCommand(0, 1);
		waitFor("report result", () -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// The server case holds all four files, and the same local row has moved to 待处理.
		String id = caseWith(server, text);
		assertEquals(4, server.media(id).size());
		assertEquals("待处理", new Eventdata(app).getMsgInfoList(1, 10).get(0).getState());
	}

	/**
	 * Scans every case on the stub server for one whose texts contain the given text; when none
	 * does, fail throws, so the null return is never reached.
	 */
	static String caseWith(CenterServer s, String text) {
		for (String id : s.caseIds()) {
			if (s.texts(id).contains(text)) {
				return id;
			}
		}
		fail("no case with " + text);
		return null;
	}

	// Rule: at most 9 attachments; the 10th (button or recording) is refused with a toast; delete mode frees a slot.
	@Test
	public void tenthAttachmentIsRefused() throws Exception {
		MsgInfoActtivity a = open();
		// Nine photos fill every slot.
		for (int i = 0; i < 9; i++) {
			photo(a, R.id.image_view1);
		}
		assertEquals("9/9", counter(a));
		// The reset makes sure the toast read next comes from the refused attempt.
		ShadowToast.reset();
		// The refused button starts no camera activity, so photo returns null.
		assertNull(photo(a, R.id.image_view1));
		assertEquals("您最多一次只能上报9个附件", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		record(a);
		assertEquals("您最多一次只能上报9个附件", ShadowToast.getTextOfLatestToast());
		assertEquals("9/9", counter(a));
		// Menu item 2 turns on delete mode, in which tapping grid item 0 removes that attachment.
		menu(a, 2);
		((AdapterView<?>) a.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		assertEquals("8/9", counter(a));
		// Back only leaves delete mode and the form stays open, so a ninth photo can be taken
		// again.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertNotNull(photo(a, R.id.image_view1));
		assertEquals("9/9", counter(a));
	}

	// Rule: a recorded video over 9 MB is refused; 9 MB is still taken.
	@Test
	public void videoOverNineMegabytesIsRefused() throws Exception {
		MsgInfoActtivity a = open();
		// 10 MB is refused and exactly 9 × 1024 × 1024 bytes is accepted, so the size check lets 9
		// MB through.
		video(a, 10L * 1024 * 1024);
		assertEquals("视频文件过大无法上传", ShadowToast.getTextOfLatestToast());
		assertEquals("0/9", counter(a));
		video(a, 9L * 1024 * 1024);
		assertEquals("1/9", counter(a));
	}

	// A recorded video with no readable frame is attached and shows the default picture.
	@Test
	public void videoWithoutFrameShowsDefault() throws Exception {
		MsgInfoActtivity a = open();
		a.findViewById(R.id.image_view2).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// An empty file with no registered metadata or frame, so the form gets no frame and falls
		// back to its default picture.
		new FileOutputStream(r.intent.getBundleExtra("bundle").getString("file")).close();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertEquals("1/9", counter(a));
	}

	// A gallery reply with no row adds nothing and closes its cursor.
	@Test
	public void emptyGalleryReplyAddsNothing() throws Exception {
		MsgInfoActtivity a = open();
		a.findViewById(R.id.image_view4).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://gallery.test/images/8");
		// An empty MatrixCursor behind the BaseCursor gives moveToFirst false, and lets the test
		// check that close reached the real cursor.
		final MatrixCursor none = new MatrixCursor(new String[] { "_data", "orientation" });
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return none.moveToFirst(); }
			public int getColumnIndex(String c) { return none.getColumnIndex(c); }
			public String getString(int i) { return none.getString(i); }
			public void close() { none.close(); }
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("0/9", counter(a));
		assertTrue(none.isClosed());
	}

	// Video screen: after leaving it mid-recording, or after a recording that cannot start, the button records again.
	@Test
	public void recordButtonStartsAgain() throws Exception {
		MsgInfoActtivity a = open();
		a.findViewById(R.id.image_view2).performClick();
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<RecordVideo> c = Robolectric.buildActivity(RecordVideo.class, it).setup();
		View rec = c.get().findViewById(R.id.video_pre);
		// The first click starts a recording; a pause and resume mid-recording must leave the
		// button able to start again, and the screen must not finish.
		rec.performClick();
		c.pause().resume();
		rec.performClick();
		assertFalse(c.get().isFinishing());
		c.pause().resume();
		// With the output file and its folder deleted, the next recording cannot start: the form
		// shows the failure toast and hides the icon.
		File f = new File(it.getBundleExtra("bundle").getString("file"));
		f.delete();
		f.getParentFile().delete();
		rec.performClick();
		assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, c.get().findViewById(R.id.icon).getVisibility());
		// The final pause is where the video screen stops its recording and camera work before the
		// test ends.
		c.pause();
	}
}
