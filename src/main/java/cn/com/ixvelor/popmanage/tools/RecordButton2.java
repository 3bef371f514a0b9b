/*
 * Records from the microphone while the button is held. Pressing starts a MediaRecorder writing
 * AMR to a new file, and releasing or cancelling stops it and passes the file path to the
 * listener. setSavePath must be called first, or a press records nothing. Only one recording runs
 * at a time, because recorder is non-null while one is active.
 */
package cn.com.ixvelor.popmanage.tools;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that records voice while held; each recording is a new file beside the save path.
 */
public class RecordButton2 extends Button {
	private String savePath;
	private String recordPath;
	private MediaRecorder recorder;
	private OnFinishedRecordListener finishedListener;

	public RecordButton2(Context context) {
		super(context);
	}

	public RecordButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			finishRecord();
			break;
		}
		// Returning true keeps the later move and up events coming to this view.
		return true;
	}

	private void startRecording() {
		if (recorder != null || savePath == null) {
			return;
		}
		int dot = savePath.lastIndexOf('.');
		// The extension is taken only when the last dot comes after the last slash, so dots in
		// folder names are ignored; without one, ".amr" is used. Example: /sd/voice.amr becomes
		// /sd/voice_ plus timestamp and counter, then .amr.
		String ext = dot > savePath.lastIndexOf('/') ? savePath.substring(dot) : ".amr";
		String base = dot > savePath.lastIndexOf('/') ? savePath.substring(0, dot) : savePath;
		recordPath = base + "_" + Gongju.file_name() + ext;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed setup frees the recorder and leaves it null, so the release event does
			// nothing and no path is reported.
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecord() {
		if (recorder == null) {
			return;
		}
		boolean ok = true;
		try {
			// stop throws when no usable audio was captured, as after a very short press, and the
			// path is then not reported.
			recorder.stop();
		} catch (Exception e) {
			ok = false;
		}
		// The recorder is released in every case, so the next press starts a fresh one.
		recorder.release();
		recorder = null;
		if (ok && finishedListener != null) {
			finishedListener.onFinishedRecord(recordPath);
		}
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
