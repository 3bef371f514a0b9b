/*
 * Plans a driving or walking route between two points given in the intent and draws it on the map.
 * Start and end arrive as integer microdegrees under "mlatitude", "mlongitude", "elatitude" and
 * "elongitude" inside the "bundle" extra, and the map is centered on the start. Each button starts
 * a search with the same two nodes. Either route result goes to showRoute, which replaces the
 * map's overlays with the new route.
 */
package cn.com.ixvelor.popmanage.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.appcontext.AppContext;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.popmanage_v2.R;

/**
 * Drive or walk route from the current position to the place MyPoiOverlay sends (E6 units).
 */
public class RoutePlanDemo extends Activity implements View.OnClickListener {
	private MapView mMapView;
	private MKSearch mSearch;
	/**
	 * The nodes are filled once in onCreate and reused for every search, so repeated clicks plan
	 * between the same two points.
	 */
	private MKPlanNode startNode = new MKPlanNode();
	private MKPlanNode endNode = new MKPlanNode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan);
		// With no "bundle" extra, bl is null and the next line throws; a missing key reads as 0.
		Bundle bl = getIntent().getBundleExtra("bundle");
		startNode.pt = new GeoPoint(bl.getInt("mlatitude"), bl.getInt("mlongitude"));
		endNode.pt = new GeoPoint(bl.getInt("elatitude"), bl.getInt("elongitude"));
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setCenter(startNode.pt);
		findViewById(R.id.drive).setOnClickListener(this);
		findViewById(R.id.walk).setOnClickListener(this);
		mSearch = new MKSearch();
		// Route results arrive only through this listener, so it is set up before either button
		// can start a search.
		mSearch.init(AppContext.getInstance().mBMapManager, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(MKRoute result, int iError) {
				showRoute(result, iError);
			}

			@Override
			public void onGetWalkingRouteResult(MKRoute result, int iError) {
				showRoute(result, iError);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any view other than drive, which here can only be walk, runs a walking search.
		if (v.getId() == R.id.drive) {
			// The city arguments are null; the nodes carry coordinates only.
			mSearch.drivingSearch(null, startNode, null, endNode);
		} else {
			mSearch.walkingSearch(null, startNode, null, endNode);
		}
	}

	private void showRoute(MKRoute route, int iError) {
		// A non-zero error code or a null route shows a message and leaves the current overlays as
		// they are.
		if (iError != 0 || route == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
		routeOverlay.setData(route);
		// Clearing first keeps only the latest route. Without it, each search would stack another
		// overlay.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(routeOverlay);
		mMapView.refresh();
	}
}
