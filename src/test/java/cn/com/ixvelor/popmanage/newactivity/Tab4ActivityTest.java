/*
 * Tests the nearby-search page, the pager's page at index 1. search() fixes the GPS last known
 * location, launches MainActivity on that page, types a keyword, presses search and returns the
 * map view container whose children the tests inspect. Child 0 is a label with the search centre
 * and each later child is a found place. After a place is clicked, the last child is a popup image
 * whose click starts route planning from the centre to that place.
 */
package cn.com.ixvelor.popmanage.newactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.appcontext.AppContext;
import cn.com.ixvelor.popmanage.baidumap.RoutePlanDemo;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Tab4ActivityTest extends AppTestBase {

	private ViewGroup search(String key) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9087);
		l.setLongitude(116.3975);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("type", 1));
		ViewGroup page = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		((EditText) page.findViewById(R.id.et_sendmessage)).setText(key);
		page.findViewById(R.id.button2).performClick();
		return (ViewGroup) page.findViewById(R.id.bmapView);
	}

	// Job 9: nearby search lists places, a place's popup leads to its route; the map key stays refused.
	@Test
	public void searchShowsPlacesAndPopupOpensRoute() {
		// The map key flag must be false before the search runs.
		assertFalse(AppContext.getInstance().m_bKeyRight);
		ViewGroup map = search("医院");
		assertTrue(((TextView) map.getChildAt(0)).getText().toString().startsWith("中心：39.9087"));
		// Exactly two places are found for this keyword, after the centre label.
		assertEquals(3, map.getChildCount());
		assertEquals("北京医院", ((TextView) map.getChildAt(1)).getText().toString());
		assertEquals("北京协和医院", ((TextView) map.getChildAt(2)).getText().toString());
		map.getChildAt(2).performClick();
		ImageView popup = (ImageView) map.getChildAt(map.getChildCount() - 1);
		popup.performClick();
		Intent route = nextStarted();
		assertEquals(RoutePlanDemo.class.getName(), route.getComponent().getClassName());
		Bundle bl = route.getBundleExtra("bundle");
		// Coordinates travel as ints in micro-degrees: 39.9087 × 1,000,000 = 39,908,700. The delta
		// of 1 covers rounding of the double.
		assertEquals(39908700, bl.getInt("mlatitude"), 1);
		assertEquals(116397500, bl.getInt("mlongitude"), 1);
		// The destination is the clicked place's position, compared exactly.
		assertEquals(39912300, bl.getInt("elatitude"));
		assertEquals(116416300, bl.getInt("elongitude"));
	}

	// Job 9 error path: a keyword with no place nearby gives the not-found toast and no places.
	@Test
	public void noPlaceNearbyShowsToast() {
		ViewGroup map = search("机场");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		// With no match only the centre label remains.
		assertEquals(1, map.getChildCount());
	}
}
