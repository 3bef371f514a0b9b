// Stand-in of the Baidu map SDK: results of MKSearch.
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetDrivingRouteResult(MKRoute result, int iError);

	void onGetWalkingRouteResult(MKRoute result, int iError);
}
