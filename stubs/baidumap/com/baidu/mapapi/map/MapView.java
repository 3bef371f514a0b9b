// Stand-in of the Baidu map SDK: a plain view listing its centre, overlays and popup.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends LinearLayout {
	GeoPoint center;
	PopupOverlay popup;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Unlike the SDK's drawn map, this stub rebuilds plain rows here: the centre text, then each
	 * overlay, then the popup.
	 */
	public void refresh() {
		removeAllViews();
		if (center != null) {
			TextView tv = new TextView(getContext());
			tv.setText("中心：" + center);
			addView(tv);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(this);
		}
		if (popup != null) {
			popup.draw(this);
		}
	}
}
