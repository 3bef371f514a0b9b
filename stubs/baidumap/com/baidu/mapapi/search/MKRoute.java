// Stand-in of the Baidu map SDK: a route as its start, end and straight-line distance.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	public static final int ROUTE_TYPE_DRIVING = 1;
	public static final int ROUTE_TYPE_WALKING = 2;
	private int type;
	private GeoPoint start;
	private GeoPoint end;

	MKRoute(int type, GeoPoint start, GeoPoint end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public int getRouteType() {
		return type;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return MKSearch.distance(start, end);
	}
}
