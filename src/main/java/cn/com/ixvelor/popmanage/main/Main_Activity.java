/*
 * Serves as a home screen of four image buttons: one opens XitongshezhiActivity, and the other
 * three open MainActivity with a "type" extra of 0, 1 or 2. On creation it shows a dialog asking
 * for a mobile number. A valid number is sent to the registerUser web method on a background
 * thread, and the XML reply is parsed with registerUserHandler. The outcome is posted as a state
 * code to thhandler on the main thread, which saves the number under "calltel" and shows a toast.
 * Choosing to skip stores an empty number, and the back key asks before exiting the process.
 */
package cn.com.ixvelor.popmanage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.handler.registerUserHandler;
import cn.com.ixvelor.popmanage.newactivity.MainActivity;
import cn.com.ixvelor.popmanage.webservices.webservice;
import cn.com.ixvelor.popmanage.xitongshezhi.XitongshezhiActivity;

import com.example.popmanage_v2.R;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Main_Activity extends Activity {
	private ImageView shezhiimg, baoliaoimg, zhoubianimg, rexianimg;
	
	/**
	 * State codes carried under "state" in the message bundle: DL when the server's succ is "0"
	 * (toast says login done), ZC when it is "1" (registration done), ERROR for any other reply or
	 * failure.
	 */
	private static final int ERROR = -1;
	private static final int DL = 1;
	private static final int ZC = 2;
	/**
	 * Set on the main thread by the dialog buttons, then read by the worker thread and by
	 * thhandler when saving it.
	 */
	private String calltel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		shezhiimg = (ImageView) this.findViewById(R.id.main_baoliao_shezhi);
		shezhiimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shezhi = new Intent(Main_Activity.this,
						XitongshezhiActivity.class);
				startActivity(shezhi);
			}
		});
		baoliaoimg = (ImageView) this.findViewById(R.id.main_boaliao_btn);
		baoliaoimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent baoliao = new Intent(Main_Activity.this,
						MainActivity.class);
				// The three MainActivity buttons differ only in this extra: 0 here, 1 and 2 below.
				baoliao.putExtra("type", 0);
				startActivity(baoliao);
			}
		});
		zhoubianimg = (ImageView) this.findViewById(R.id.main_zhoubian_btn);
		zhoubianimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent zhoubian = new Intent(Main_Activity.this,
						MainActivity.class);
				zhoubian.putExtra("type", 1);
				startActivity(zhoubian);

			}
		});
		rexianimg = (ImageView) this.findViewById(R.id.main_rexian_btn);
		rexianimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent rexian = new Intent(Main_Activity.this,
						MainActivity.class);
				rexian.putExtra("type", 2);
				startActivity(rexian);

			}
		});
		// The login dialog appears every time this activity is created, not only when no number is
		// stored.
		login();
	}

	private void login() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		// The custom layout is set on the window after show(), because the AlertDialog builds its
		// own content when first shown and would otherwise replace it.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.logindialog);
		final EditText call = (EditText) window.findViewById(R.id.ed_call);
		// An AlertDialog's window blocks the soft keyboard by default; clearing these flags lets
		// the EditText take focus and raise the keyboard at once.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Button loginbtn = (Button) window.findViewById(R.id.btn_ok);
		Button nm = (Button) window.findViewById(R.id.btn_nm);
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				calltel = call.getText().toString();
				// An invalid number keeps the dialog open and shows a toast asking for a correct
				// mobile number.
				if (isMobileNO(calltel)) {
					registerUser();
					dlg.dismiss();
				} else {
					Toast.makeText(Main_Activity.this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
				}
			}

		});
		nm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Skipping saves an empty string immediately, with no network call.
				calltel = "";
				SharedPreferences sp = getSharedPreferences("calltel",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("calltel", calltel);
				editor.commit();
				dlg.dismiss();
			}
		});
	}

	// 验证手机格式
	public boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits: 13x, 15x except 154, 177, 180 or 185 to 189, then eight
		// digits. For example "13812345678" matches, while "15412345678" and "18112345678" do not.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(17[7])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(telRegex);

		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	protected void registerUser() {
		// A new thread per request keeps the blocking web call off the main thread.
		Thread td = new Thread(GegisterUser);
		td.start();
	}

	private Runnable GegisterUser = new Runnable() {

		@Override
		public void run() {
			// Reads the calltel field when the thread runs, so the value comes from the latest
			// dialog input.
			registerUser(calltel);
		}
	};

	public void registerUser(String calltel) {
		webservice webservice = new webservice(Main_Activity.this);
		String[] para = { "calltel" };
		String[] paravalues = { calltel };
		// A false result, meaning the call itself failed, is reported as ERROR without parsing.
		boolean result = webservice.callFromweb("registerUser", para,
				paravalues);
		if (result) {
			try {

				String oStr = webservice.getXmlString();
				// 转换成字节数组
				byte[] xmlBytes = oStr.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(
						xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();

				registerUserHandler handler = new registerUserHandler();

				parser.parse(oInputStream, handler);

				// Any succ other than "0" or "1" is ERROR; a null succ throws on equals and is
				// caught below as ERROR.
				if (handler.getSucc().equals("0")) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", DL);
					msg.setData(b);
					thhandler.sendMessage(msg);

				} else if (handler.getSucc().equals("1")) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", ZC);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} else {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Parser setup or parse failures are also reported as ERROR.
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		} else {
			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", ERROR);
			msg.setData(b);
			thhandler.sendMessage(msg);
		}

	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there, where toasts and UI work are allowed.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");
			// Only the DL and ZC cases write calltel; on ERROR the previously stored number is
			// kept.
			SharedPreferences sp = getSharedPreferences("calltel", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			switch (state) {
			case ERROR:
				Toast.makeText(Main_Activity.this,
						"登陆（或注册）失败", Toast.LENGTH_SHORT).show();
				break;
			case DL:
				editor.putString("calltel", calltel);
				editor.commit();
				Toast.makeText(Main_Activity.this, "登陆完成", Toast.LENGTH_SHORT).show();
				break;
			case ZC:
				editor.putString("calltel", calltel);
				editor.commit();
				Toast.makeText(Main_Activity.this, "注册完成", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {

		// Back does not close the screen directly; it first asks for confirmation.
		exitSystem();
	}

	private void exitSystem() {
		new AlertDialog.Builder(Main_Activity.this).setTitle("退出市民通")
				.setMessage("是否要退出市民通？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Main_Activity.this.finish();
						// After finish(), System.exit(0) ends the whole process; the "否" button
						// does nothing beyond closing the dialog.
						System.exit(0);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();

	}
}
