/*
 * A fragment map page that searches for places matching a keyword near the device and shows the
 * results in a MyPoiOverlay. The position comes from locate, which prefers the coordinates saved
 * in AppContext and otherwise takes the system's last known GPS or network fix. The position is
 * re-read before every search. The view is built once and kept, so returning to the page reuses
 * the same map and search object.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.appcontext.AppContext;
import cn.com.ixvelor.popmanage.baidumap.MyPoiOverlay;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.popmanage_v2.R;

/**
 * Nearby places: keyword search around the current position; a tapped place leads to its route.
 */
public class Tab4Activity extends Fragment {
	private View rootView;
	private MapView mMapView;
	private EditText keyText;
	private MKSearch mSearch;
	private double latitude;
	private double longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pager may ask for the view again after destroying it. Keeping rootView means the map
		// and the search listener are set up only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.baidumap, null);
			mMapView = (MapView) rootView.findViewById(R.id.bmapView);
			keyText = (EditText) rootView.findViewById(R.id.et_sendmessage);
			mSearch = new MKSearch();
			mSearch.init(AppContext.getInstance().mBMapManager, searchListener);
			rootView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					search();
				}
			});
			if (locate()) {
				mMapView.getController().setCenter(currentPoint());
			}
		}
		// A kept view may still be attached to its old container, and adding a view that already
		// has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// 当前位置：先取定位页保存的位置，再取系统最后已知位置
	private boolean locate() {
		AppContext app = AppContext.getInstance();
		// Non-empty saved strings are used first. They are read with parseDouble, which throws on
		// text that is not a number.
		if (app.getGpsLatitude().length() > 0 && app.getGpsLongitude().length() > 0) {
			latitude = Double.parseDouble(app.getGpsLatitude());
			longitude = Double.parseDouble(app.getGpsLongitude());
			return true;
		}
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With no fix at all, the fields keep their old values, and false tells the caller not to
		// use them.
		if (location == null) {
			return false;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		return true;
	}

	private GeoPoint currentPoint() {
		// Converts to microdegrees: 31.23 becomes 31230000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	private void search() {
		if (!locate()) {
			Toast.makeText(getActivity(), "无法获取当前位置", Toast.LENGTH_SHORT).show();
			return;
		}
		mMapView.getController().setCenter(currentPoint());
		// The keyword is trimmed and sent even when empty, with 5000 as the search radius around
		// the current point.
		mSearch.poiSearchNearBy(keyText.getText().toString().trim(), currentPoint(), 5000);
	}

	private MKSearchListener searchListener = new MKSearchListener() {
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			if (iError != 0 || result == null) {
				Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay receives the search object and the current position as microdegree
			// doubles rather than as a GeoPoint.
			MyPoiOverlay overlay = new MyPoiOverlay(getActivity(), mMapView, mSearch,
					latitude * 1E6, longitude * 1E6);
			overlay.setData(result.getAllPoi());
			// Clearing first leaves only the latest results on the map.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
		}

		@Override
		public void onGetDrivingRouteResult(MKRoute result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKRoute result, int iError) {
		}
	};
}
