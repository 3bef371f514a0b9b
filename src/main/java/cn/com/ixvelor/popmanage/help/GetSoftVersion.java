/*
 * Reads the installed package's version name for the given context. It gives "" when the name is
 * unset or the lookup throws.
 */
package cn.com.ixvelor.popmanage.help;

import android.content.Context;

/**
 * Reads the app's versionName.
 */
public class GetSoftVersion {
	private Context context;

	public GetSoftVersion(Context context) {
		this.context = context;
	}

	public String getVersion() {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}
}
