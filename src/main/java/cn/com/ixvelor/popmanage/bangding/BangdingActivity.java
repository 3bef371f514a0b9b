/*
 * Phone-binding screen with a custom title bar whose back button closes the screen and whose other
 * title button is hidden. Pressing the get-code button starts a 30-second countdown that disables
 * the button and shows the seconds left, then re-enables it with a retry label. The timer is
 * created in onCreate and cancelled in onDestroy.
 */
package cn.com.ixvelor.popmanage.bangding;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.popmanage_v2.R;

public class BangdingActivity extends Activity implements View.OnClickListener {
	private ImageButton backbtn;
	private EditText phone_et, pass_et;
	private TextView titletv, passtext;
	private ImageButton deletebtn;
	private CheckBox vel_cb;
	private Button getvalbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.binding);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		initView();
		phone_et = (EditText) this.findViewById(R.id.phonenum);
		pass_et = (EditText) this.findViewById(R.id.validation);
		getvalbtn = (Button) this.findViewById(R.id.getval);

		time = new TimeCount(30000, 1000);
		getvalbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onTick makes the button unclickable, so the countdown cannot be restarted while
				// it runs.
				time.start();
			}
		});

	}

	private void initView() {
		deletebtn = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		deletebtn.setVisibility(View.GONE);
		backbtn = (ImageButton) this.findViewById(R.id.set_backButton);
		backbtn.setOnClickListener(this);
		titletv = (TextView) this.findViewById(R.id.set_titleTextView);
		titletv.setText("绑定手机");

	}

	@Override
	public void onClick(View v) {
		if (v == backbtn) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps tick and finish callbacks from changing the button after the activity
		// is destroyed.
		time.cancel();
		super.onDestroy();
	}

	private TimeCount time;

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getvalbtn.setText("重新获取");
			getvalbtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getvalbtn.setClickable(false);
			// Integer division: 29,500 ms left shows "29秒".
			getvalbtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
