/*
 * Runs the welcome screen: it checks the network, asks a web service whether the installed version
 * is current, and then either offers an update or moves on to ImageShow. Network and parsing work
 * run on background threads and report back only through thhandler messages carrying a "state"
 * int. The main thread turns each message into finishing, an update dialog or navigation.
 * Accepting an update starts a second thread that downloads the package to the storage root chosen
 * by SdcardInfo and opens it with the installer; onDestroy removes that file.
 */
package cn.com.ixvelor.popmanage.huanying;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.bean.ServerAddressBean;
import cn.com.ixvelor.popmanage.handler.VersionHandler;
import cn.com.ixvelor.popmanage.help.GetSoftVersion;
import cn.com.ixvelor.popmanage.help.SdcardInfo;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.webservices.webservice;

import com.example.popmanage_v2.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HuanyingActivity extends Activity {
	private ProgressDialog pd;
	private String version = "";

	private static final int NEW_VERSION = 3;
	private static final int SERVICE_ERROR = 1;
	private static final int TO_LOGIN = 4;
	/**
	 * True while the version-check thread runs, and back presses are ignored during that time; the
	 * handler clears it on any message.
	 */
	private boolean isStartThread = false;
	private String serverip="";
	/**
	 * Absolute path of the downloaded package, empty until a download starts; onDestroy deletes
	 * it.
	 */
	private String tempApk="";

	/**
	 * Runs CheckVersion off the main thread, using the version read in onStart.
	 */
	private Runnable checkVersionRun = new Runnable() {

		@Override
		public void run() {
			CheckVersion(version);
		}
	};

	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A message without a state reads as 0, which falls through to default.
			int state = msg.getData().getInt("state");
			isStartThread = false;
			switch (state) {
			case SERVICE_ERROR:
				// isStartThread was just cleared, so this check always passes and the screen
				// finishes before the toast is shown.
				if (!isStartThread) {
					finish();
				}
				String serror = msg.getData().getString("error");
				Toast.makeText(HuanyingActivity.this, serror,Toast.LENGTH_SHORT)
						.show();
				break;

			case NEW_VERSION:
				new AlertDialog.Builder(HuanyingActivity.this)
						.setTitle("提示")
						.setMessage("检测到新版本，是否要更新？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										pd.show();
										Thread td = new Thread(getFileRunnable);
										td.start();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Declining goes through the handler's TO_LOGIN path
										// rather than starting ImageShow directly.
										Message msg = thhandler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt("state", TO_LOGIN);
										msg.setData(b);
										thhandler.sendMessage(msg);
									}
								}).show();

				break;
			case TO_LOGIN:
				Intent it = new Intent(HuanyingActivity.this,ImageShow.class);

				HuanyingActivity.this.startActivity(it);
				HuanyingActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");
		pd.setCancelable(false);// 设置ProgressDialog 不可取消
		ServerAddressBean sab=new ServerAddressBean(this);
		// Read here because getFileRunnable later substitutes it into the download address.
		serverip=sab.getServerip();
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean connect = Gongju.isConnect(this);
		if (!connect) {
			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			msg.setData(b);
			thhandler.sendMessage(msg);
			Toast.makeText(HuanyingActivity.this, "网络不通，请先开启网络服务", Toast.LENGTH_SHORT)
					.show();
		} else {
			String netType=Gongju.netType(this);
			// A network type containing wap only triggers a warning; the version check still
			// proceeds.
			if(netType.contains("wap")){
				Toast.makeText(HuanyingActivity.this, "请将网络切换到CTNET,当前网络会影响市民通使用", Toast.LENGTH_SHORT).show();
			}
			GetSoftVersion gSoftVersion = new GetSoftVersion(this);
			version = gSoftVersion.getVersion();
			// Without a readable installed version, the check is skipped and the app goes straight
			// on.
			if (version != null && !version.equalsIgnoreCase("")) {
				isStartThread = true;
				Thread td = new Thread(checkVersionRun);
				td.start();
			} else {
				Message msg = thhandler.obtainMessage();
				Bundle ba = new Bundle();
				ba.putInt("state", TO_LOGIN);
				msg.setData(ba);
				thhandler.sendMessage(msg);
			}
		}
	}

	// onBackPressed() 覆写的方法
	@Override
	public void onBackPressed() {
		if (!isStartThread) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File tempApkFile=new File(tempApk);
		if(tempApkFile.exists()){
			tempApkFile.delete();
		}
	}

	// 访问网络,判断版本号是否最新
	public void CheckVersion(String Version) {

		webservice webservice = new webservice(this);
		String[] para = { "version", "type" };
		String[] paravalues = { Version, "0" };
		boolean result = webservice.callFromweb("checkVersion", para,
				paravalues);
		if (result) {
			try {
				String oStr = webservice.getXmlString();
				byte[] xmlBytes = oStr.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(
						xmlBytes);

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 禁止DOCTYPE声明，防止外部实体注入
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception fe) {
					// 解析器不支持该特性
				}
				// VersionHandler decides from the reply whether a newer version exists; a true
				// getResult leads to the update dialog.
				SAXParser parser = factory.newSAXParser();
				VersionHandler handler = new VersionHandler();
				parser.parse(oInputStream, handler);
				if (handler.getResult()) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NEW_VERSION);
					msg.setData(b);
					thhandler.sendMessage(msg);
							} else {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", TO_LOGIN);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// A parse failure is handled like an up-to-date reply, so startup continues to
				// ImageShow.
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", TO_LOGIN);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		} else {
			// A failed web-service call also goes on to ImageShow.
			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", TO_LOGIN);
			b.putString("error", webservice.toString());
			msg.setData(b);
			thhandler.sendMessage(msg);
		}
	}

	// 网络上下载新版本
	private Runnable getFileRunnable = new Runnable() {

		@Override
		public void run() {
			String urlString = getString(R.string.updateUrl);
			// The updateUrl string resource is a template in which each @ is replaced by the
			// server address.
			String url_file = urlString.replace("@", serverip);
			getFile(url_file);
		}
	};
	
	private void getFile(String strPath) {
		try {
			getDataSource(strPath);
		} catch (Exception e) {
			// Any download or file error dismisses the spinner and reports 更新失败 through
			// SERVICE_ERROR, which finishes the screen.
			e.printStackTrace();
			pd.dismiss();
			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			b.putString("error", "更新失败");
			msg.setData(b);
			thhandler.sendMessage(msg);
		}
	}

	// 获取下载文件的数据
	private void getDataSource(String strPath) throws Exception {
		URL myURL;
		// Only network URLs are fetched.
		if (URLUtil.isNetworkUrl(strPath)) {
			myURL = new URL(strPath);

			URLConnection conn = myURL.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			SdcardInfo sInfo=new SdcardInfo();
			// The file goes under the SdcardInfo root, and creating a new SdcardInfo runs the
			// constructor scan that sets that root.
			File myTempFile = new File(sInfo.getSdcardpath()+"/pubinfoCGT.apk");
			// Recorded before writing so that onDestroy can remove even a partly written file.
			tempApk=myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);

			byte buf[] = new byte[128];
			do {
				int numread = is.read(buf);
				// read returns -1 at the end of the stream; each pass copies at most 128 bytes.
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			fos.close();

			openFile(myTempFile);
			try {
				is.close();

			} catch (Exception ex) {
				Log.e("huanying", "error: " + ex.getMessage(), ex);
			}
		}
	}

	// 打开下载后的APK,安装
	private void openFile(File f) {
		if (pd.isShowing()) {
			pd.cancel();
		}
		Intent intent = new Intent();
		// ACTION_VIEW on a file URI, with the MIME type from getMIMEType, lets the system choose
		// the package installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	private String getMIMEType(File f) {
		String fName = f.getName();
		String type = "*";
		// Takes the text after the last dot, lowercased; a name without a dot gives the whole
		// name, because lastIndexOf returns -1 and the substring starts at 0.
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
			return type;
		} else {
			type += "/*";
		}
		return type;
	}
}
