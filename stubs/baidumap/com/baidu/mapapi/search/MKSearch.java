// Stand-in of the Baidu map SDK: nearby keyword search over places.txt, and straight-line routes.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MKSearch {
	public static final int TYPE_POI_LIST = 11;
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Unlike the SDK, which asks Baidu's servers and answers later, this stub filters the bundled
	 * tab-separated places.txt and calls the listener before returning.
	 */
	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					MKSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length < 4 || !(f[0].contains(key) || f[1].contains(key))) {
					continue;
				}
				MKPoiInfo info = new MKPoiInfo();
				info.name = f[0];
				info.address = f[1];
				info.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[2]) * 1E6),
						(int) Math.round(Double.parseDouble(f[3]) * 1E6));
				if (distance(pt, info.pt) <= radius) {
					pois.add(info);
				}
			}
			in.close();
		} catch (IOException e) {
			return -1;
		}
		Collections.sort(pois, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return distance(pt, a.pt) - distance(pt, b.pt);
			}
		});
		if (pois.isEmpty()) {
			listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
		} else {
			listener.onGetPoiResult(new MKPoiResult(pois), TYPE_POI_LIST, 0);
		}
		return 0;
	}

	/**
	 * Routes here are a straight line between the two points, and the city names are ignored.
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		listener.onGetDrivingRouteResult(new MKRoute(MKRoute.ROUTE_TYPE_DRIVING, start.pt, end.pt), 0);
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		listener.onGetWalkingRouteResult(new MKRoute(MKRoute.ROUTE_TYPE_WALKING, start.pt, end.pt), 0);
		return 0;
	}

	static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double x = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6) * Math.cos((lat1 + lat2) / 2);
		double y = lat2 - lat1;
		return (int) Math.round(Math.sqrt(x * x + y * y) * 6371000);
	}
}
