// Stand-in of the Baidu map SDK: a layer that a MapView draws.
package com.baidu.mapapi.map;

import android.widget.LinearLayout;

public abstract class Overlay {
	abstract void draw(LinearLayout map);
}
