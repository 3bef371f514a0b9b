/*
 * Runs LocationOverlayDemo twice: once with a last known GPS fix placed in the shadow
 * LocationManager, once with none. Each run presses button1. With a fix, the shown text equals the
 * strInfo value in the result bundle, and the activity finishes with RESULT_OK. Without a fix, it
 * stays open and shows a toast.
 */
package cn.com.ixvelor.popmanage.baidumap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LocationOverlayDemoTest extends AppTestBase {

	// Job 11: the current position shows as text and comes back as the bundle's strInfo.
	@Test
	public void pickReturnsPositionText() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9087);
		l.setLongitude(116.3975);
		// The fix is set before launch, so the text is already filled when the activity is first
		// shown.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		LocationOverlayDemo a = launch(LocationOverlayDemo.class, new Intent(app, LocationOverlayDemo.class));
		assertEquals("纬度：39.9087，经度：116.3975", ((TextView) a.findViewById(R.id.location_text)).getText().toString());
		a.findViewById(R.id.button1).performClick();
		ShadowActivity sa = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals("纬度：39.9087，经度：116.3975", sa.getResultIntent().getBundleExtra("bundle").getString("strInfo"));
	}

	// Job 11 error path: with no position yet, confirming only asks to wait.
	@Test
	public void noPositionYetKeepsScreen() {
		// No fix is set here. Robolectric resets shadow state between tests, so the
		// LocationManager holds none.
		LocationOverlayDemo a = launch(LocationOverlayDemo.class, new Intent(app, LocationOverlayDemo.class));
		a.findViewById(R.id.button1).performClick();
		assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
