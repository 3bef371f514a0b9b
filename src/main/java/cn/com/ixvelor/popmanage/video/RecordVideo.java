/*
 * Records camera video with microphone audio into the file path passed in the launching intent,
 * and shows a live preview on a SurfaceView. The first button click starts recording through
 * recorder(), which also starts a background ticker thread that posts one refresh message each
 * second to a main-thread Handler; the Handler counts the seconds into a TextView and blinks the
 * recording icon. A later click stops and releases the MediaRecorder and finishes with RESULT_OK,
 * but only once 3000 ms have passed since the start. Two shared flags link these parts: isrecv
 * marks a started recorder, and clearing thrun ends the ticker loop.
 */
package cn.com.ixvelor.popmanage.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.popmanage_v2.R;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class RecordVideo extends Activity implements OnClickListener {


	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	private MediaRecorder recorder = null;
	private Button recordbtn;//录制按钮
	/**
	 * Loop condition of the ticker thread; onPause and a successful stop set it to false, after
	 * which the thread posts one STATE_FINISH message and exits.
	 */
	private boolean thrun = true;
	private TextView tView;
	/**
	 * Incremented once per STATE_REFRUSH message, so it counts ticker iterations, about one per
	 * second.
	 */
	private int vediosecond=0;//录制时间
	private Intent itIntent;
	/**
	 * Set true by the starting click and reset on a failed start or in onPause; it decides whether
	 * stop() is called before release.
	 */
	private boolean isrecv = false;//判断是否录制
	
	/**
	 * Values carried under the "state" key of each message the ticker sends to thhandler.
	 */
	private final int STATE_FINISH = 0;
	private final int STATE_REFRUSH = 1;

	private ImageView recIcon;
	private Thread tdThread;
	private String videofile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordvideo);
		itIntent=getIntent();
		Bundle  bundle=itIntent.getBundleExtra("bundle");
		// The launching intent must carry a Bundle extra named "bundle" that holds a "file" path
		// string, or this line throws.
		videofile=bundle.getString("file");	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initCtrl();
	}

	// 初始化控件
	private void initCtrl() {
		recordbtn = (Button) findViewById(R.id.video_pre);
		recordbtn.setOnClickListener(this);
		tView=(TextView) findViewById(R.id.second); 
		recIcon=(ImageView) findViewById(R.id.icon); 
		// GONE, so the icon takes no space until recording starts.
		recIcon.setVisibility(View.GONE);
		mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Older Android versions need the push-buffer type for a camera preview surface; newer
		// ones ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		recorder = new MediaRecorder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases the recorder and sets it to null, so a fresh MediaRecorder is built on
		// every resume, including the first one after initCtrl.
		realseMediaRecord();
		recorder = new MediaRecorder();
	}

	private void realseMediaRecord() {
		
		if (recorder != null) {
			
			// stop() is only valid on a started recorder and throws IllegalStateException
			// otherwise, so it is guarded by isrecv.
			if (isrecv) {
				recorder.stop();
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		starttime=0;
		
		thrun = false;
		if (recorder != null) {
			//退出界面的时候，如果依然处于录制状态，应停掉录制
			if (isrecv) {
				recorder.stop();
				isrecv = false;
			}
	
			//退出界面的时候释放录制器资源
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private long starttime=0;
	@Override
	public void onClick(View v) {
		
		if (v == recordbtn) {
		
			if (!isrecv) {
				starttime = System.currentTimeMillis();
				isrecv = true;
				recIcon.setVisibility(View.VISIBLE);
				recorder();
			
				// recorder() sets isrecv back to false when the start fails, so the button changes
				// to its stop look only after a successful start.
				if (isrecv) {
					recordbtn.setBackgroundResource(R.drawable.closevideo_btnbg);
				}
			} else {
				long endtime = System.currentTimeMillis();
				// With a start at 10000 ms, a click at 12500 gives 2500 < 3000, so a toast is
				// shown and recording goes on; a click at 13000 stops it.
				if(endtime - starttime<3000){
					Toast.makeText(this, "至少录制几秒吧", Toast.LENGTH_SHORT).show();
				}else{
					starttime = 0;
					thrun = false;
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (recorder != null) {
						recorder.stop();
						recorder.reset();
						recorder.release();
						recorder = null;
					}
				
					// The intent that launched the activity is passed back unchanged as the result
					// data.
					setResult(RESULT_OK, itIntent);
					this.finish();
				}
				

				
			}
		}

	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, itIntent);
		this.finish();
	}
	private File recordFile;
	// 开始录制
	public void recorder() {
		
		try {
			
			recordFile = new File(videofile);
			if (!recordFile.exists()) {
				// createNewFile needs the parent directory to exist; otherwise it throws
				// IOException and the failure branch below runs.
				recordFile.createNewFile();
			}
			recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			
			// 这两项需要放在setOutputFormat之前
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
			// Set output file format输出格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	
			recorder.setVideoSize(640, 480);
			recorder.setVideoFrameRate(75);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);// 视频编码
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频格式
	
			recorder.setOutputFile(recordFile.getAbsolutePath());// 输出文件
			recorder.prepare();// 准备录制
			recorder.start();
			
			// A new ticker thread is started for each successful start, and it runs until thrun is
			// cleared.
			tdThread = new Thread(conthread);
			tdThread.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing is being recorded, so the recorder and the screen go back to their start.
			recorder.reset();
			isrecv = false;
			recIcon.setVisibility(View.GONE);
			Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
		}
	}
	// 录制期间每秒发一次刷新消息，结束后发完成消息
	private Runnable conthread = new Runnable() {
		
		@Override
		public void run() {
			// The first refresh is sent at once, so the counter reads 1 second right after the
			// start.
			while (thrun) {
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_REFRUSH);
				msg.setData(b);
				thhandler.sendMessage(msg);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_FINISH);
			msg.setData(b);
			thhandler.sendMessage(msg);
		}
	};
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread; the
	 * ticker posts messages here instead of touching views itself.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");

			switch (state) {
			case STATE_REFRUSH:
			
				vediosecond++;
				tView.setText("录制了"+vediosecond+"秒");
				
				// Switching between visible and invisible on each tick makes the icon blink with a
				// two-second period.
				if (recIcon.isShown()) {
					recIcon.setVisibility(View.INVISIBLE);
				} else {
					recIcon.setVisibility(View.VISIBLE);
				}
				break;
			case STATE_FINISH:
				recIcon.setVisibility(View.VISIBLE);
				tView.setText("您已录制了"+vediosecond+"秒");
				break;
			}
		}
	};
	

}
