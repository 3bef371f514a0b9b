/*
 * Shows the device's position centered on a map and as a text line, and returns that text to the
 * calling screen. On creation it shows the last known GPS fix, or the network fix if there is
 * none, and then asks each provider the device has for updates. Every fix goes through
 * onLocationChanged, which saves the coordinates in AppContext, recenters the map and rewrites the
 * text. Updates are removed in onDestroy.
 */
package cn.com.ixvelor.popmanage.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.appcontext.AppContext;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.popmanage_v2.R;

/**
 * Current position on the map and as text; confirm returns the text as "strInfo".
 */
public class LocationOverlayDemo extends Activity implements LocationListener {
	private MapView mMapView;
	private TextView locationText;
	private LocationManager lm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		mMapView = (MapView) findViewById(R.id.bmapView);
		locationText = (TextView) findViewById(R.id.location_text);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text means no fix has arrived yet, so the button returns nothing until one
				// does.
				if (locationText.getText().length() == 0) {
					Toast.makeText(LocationOverlayDemo.this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bl = new Bundle();
				bl.putString("strInfo", locationText.getText().toString());
				Intent intent = new Intent();
				// The result bundle is wrapped under "bundle", so the caller must read it with
				// getBundleExtra("bundle").
				intent.putExtra("bundle", bl);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			// A cached fix is shown at once, through the same method as live fixes, so the screen
			// is not empty while waiting for the first update.
			onLocationChanged(location);
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// getProvider returns null for a provider the device lacks, and that provider is
			// skipped. Updates are asked for every 5000 ms with a minimum distance of 0.
			if (lm.getProvider(provider) != null) {
				lm.requestLocationUpdates(provider, 5000, 0, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, the listener would keep receiving fixes after the activity is gone.
		lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Saved as strings; Tab4Activity parses these back as its first choice of position.
		AppContext.getInstance().setGpsLatitude(String.valueOf(location.getLatitude()));
		AppContext.getInstance().setGpsLongitude(String.valueOf(location.getLongitude()));
		// The map point takes integer microdegrees: latitude 39.9 becomes 39900000, and the cast
		// drops any fraction.
		mMapView.getController().setCenter(new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6)));
		locationText.setText("纬度：" + location.getLatitude() + "，经度：" + location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
