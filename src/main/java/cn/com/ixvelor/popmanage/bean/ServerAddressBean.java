/*
 * Server address taken from the "SERVERIP" entry of the "PatrolerInfo" preferences when
 * constructed, with a fallback to the host and port of the url string resource when that entry is
 * empty.
 */
package cn.com.ixvelor.popmanage.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.popmanage_v2.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerAddressBean implements Serializable {

	private Context mcContext;
	private String serverip; // 服务器IP
	private static final String SETTING_INFOS = "PatrolerInfo";
	private static final String SERVERIP = "SERVERIP";

	public ServerAddressBean(Context mcContext) {
		super();
		this.mcContext = mcContext;
		SharedPreferences settings = mcContext.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		serverip = settings.getString(SERVERIP, "");
	}

	public String getServerip() {

		if (serverip.equals("")) {
			String webserviceUrl = mcContext.getResources().getString(R.string.url);
			URL ul;
			try {
				ul = new URL(webserviceUrl);
				// URL.getPort() gives -1 when the url has no explicit port, producing "host:-1"; a
				// malformed url leaves "".
				serverip = ul.getHost() + ":" + ul.getPort();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}
		return serverip;
	}

	/**
	 * Changes only the in-memory value; the preferences entry is not written.
	 */
	public void setServerip(String serverip) {

		this.serverip = serverip;
	}

}
