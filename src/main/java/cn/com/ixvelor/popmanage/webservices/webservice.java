/*
 * Each instance keeps the outcome of the last call that set it, and callFromweb must return true
 * before getXmlString holds that call's body. A failed call leaves xmlString as it was, so it
 * keeps the earlier body, or null if no call has succeeded. A successful call never clears error,
 * so toString can still report an older failure. Callers should therefore check the boolean on
 * every call.
 */
package cn.com.ixvelor.popmanage.webservices;

import android.content.Context;

import com.example.popmanage_v2.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls a method of the centre's web service: the values are posted form-encoded to url/method,
 * the XML answer is kept for getXmlString() and a failure's reason for toString().
 */
public class webservice {
	private Context context;
	private String xmlString;
	private String error = "";

	public webservice(Context context) {
		this.context = context;
	}

	public boolean callFromweb(String method, String[] names, String[] values) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Names and values are paired by index, and a null value is sent as an empty string:
			// {"a","b"} with {"1",null} gives a=1&b=. A values array shorter than names throws
			// inside the try and is reported as a failure.
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
			URL url = new URL(context.getString(R.string.url) + "/" + method);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Any status other than 200 is a failure, other 2xx codes included, and the body is
			// not read.
			if (code != HttpURLConnection.HTTP_OK) {
				error = method + ": HTTP " + code + " " + conn.getResponseMessage();
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			xmlString = new String(body.toByteArray(), "UTF-8");
			return true;
		} catch (Exception e) {
			// This catches a bad URL, connect or read timeouts after 10 s, and I/O errors,
			// recording the method name and the exception's toString.
			error = method + ": " + e;
			return false;
		} finally {
			// Runs on every path, including the early returns, so no connection stays open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getXmlString() {
		return xmlString;
	}

	@Override
	public String toString() {
		return error;
	}
}
