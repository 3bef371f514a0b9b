/*
 * Fetches a URL over HTTP and saves the body to a fixed folder on external storage. The file is
 * named after the URL's last path segment, and the saved file's full path is returned.
 */
package cn.com.ixvelor.popmanage.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into shiming/download/pic/ on external storage.
 */
public class BitmapUtils {

	/** Returns the local path of the downloaded picture, "" on any failure. */
	public static String getbitmapAndwrite(String url) {
		HttpURLConnection conn = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/shiming/download/pic/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name is everything after the last "/", so two URLs ending in the same name write
			// to one file. A URL ending in "/" gives an empty name, the write then fails, and ""
			// is returned.
			File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits apply to connecting and to each read. A timeout throws and ends in
			// the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns "" before the file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, and the loop also stops on 0.
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			return file.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
