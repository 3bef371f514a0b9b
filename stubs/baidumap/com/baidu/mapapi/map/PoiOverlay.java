// Stand-in of the Baidu map SDK: places on the map, one tappable row each.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private Activity activity;
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois = data;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Places show as text rows rather than the SDK's map markers, and a tap calls onTap with the
	 * row's index.
	 */
	void draw(LinearLayout map) {
		for (int i = 0; i < pois.size(); i++) {
			final int index = i;
			TextView tv = new TextView(activity);
			tv.setText(pois.get(i).name);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTap(index);
				}
			});
			map.addView(tv);
		}
	}
}
