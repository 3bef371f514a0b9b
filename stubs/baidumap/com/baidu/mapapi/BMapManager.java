// Stand-in of the Baidu map SDK: the map engine; its key (licence) check always refuses.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int E_PERMISSION_DENIED = 300;

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(E_PERMISSION_DENIED);
		}
		return true;
	}

	public void destroy() {
	}
}
