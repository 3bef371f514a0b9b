// Stand-in of the Baidu map SDK: a route drawn on the map as its start, end and distance.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private Activity activity;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	void draw(LinearLayout map) {
		TextView tv = new TextView(activity);
		tv.setText((route.getRouteType() == MKRoute.ROUTE_TYPE_DRIVING ? "驾车" : "步行")
				+ "：起点 " + route.getStart() + " 终点 " + route.getEnd() + " 距离 " + route.getDistance() + "米");
		map.addView(tv);
	}
}
