package cn.com.ixvelor.popmanage.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers: network state, unique file names, system time texts and file sizes.
 */
public class Gongju {
	private static int counter = 0;

	public static boolean isConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** Type name and extra info of the active network, lower case; "" when there is none. */
	public static String netType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		String type = info.getTypeName() + " " + (info.getExtraInfo() == null ? "" : info.getExtraInfo());
		return type.trim().toLowerCase();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** A name unique within the run: a timestamp plus a counter. */
	public static synchronized String file_name() {
		counter++;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + counter;
	}

	public static String getSystemtime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String GetSystime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The file's size in whole megabytes. */
	public static int getFileSizes(File file) {
		return (int) (file.length() / (1024 * 1024));
	}
}
