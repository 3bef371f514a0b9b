/*
 * Watches phone calls and touches the network on every call state change. Each broadcast, whether
 * an outgoing call or any other action, registers the single static listener for call state
 * changes. The listener logs the idle, ringing (with the incoming number) and off-hook states.
 * Each of these states starts a new thread that opens and immediately closes an HTTP connection to
 * WEBURL.
 */
package cn.com.ixvelor.popmanage.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 拨打和来电监听
 */
public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * Also serves as the log tag for every message in this class.
	 */
	private static final String WEBURL = "http://www.sina.com.cn";
	@Override
	public void onReceive(Context context, Intent intent) {
		// 拨打电话
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			Log.i(WEBURL, "去电");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
			// Both branches do the same registration; only the log message differs.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// 来电
		else {
			Log.i(WEBURL, "来电");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	// PhoneStateListener是系统自带的监听类，当拨打电话或来电时均会被触发
	// 静态的监听器：每次广播新建的接收器都注册同一个，不会重复注册
	static PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(WEBURL, "挂断");
				connectInternet();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i(WEBURL, "响铃:来电号码" + incomingNumber);
				connectInternet();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 接听中...
				Log.i(WEBURL, "接听");
				connectInternet();
				break;
			}
		};
	};
	/**
	 * 连接网络
	 */
	private static void connectInternet(){
		// 在子线程中连接，主线程不能访问网络
		Thread td = new Thread() {
			public void run() {
				try {
					URL url = new URL(WEBURL);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					// A connection attempt gives up after 20 seconds; the IOException is printed
					// and the thread ends.
					conn.setConnectTimeout(20*1000);
					conn.connect();
					conn.disconnect();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		};
		td.start();
	}
}
