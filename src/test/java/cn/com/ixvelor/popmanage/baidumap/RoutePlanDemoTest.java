/*
 * Starts RoutePlanDemo with a bundle of start and end coordinates, presses walk and then drive,
 * and reads each route's text from the map view's second child.
 */
package cn.com.ixvelor.popmanage.baidumap;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;

import com.example.popmanage_v2.R;

import org.junit.Test;

public class RoutePlanDemoTest extends AppTestBase {

	// Job 10: walk and drive routes from the current position to the place the popup handed on.
	@Test
	public void walkAndDriveRoutes() {
		Bundle bl = new Bundle();
		bl.putString("type", "0");
		// Coordinates are degrees times 1e6: 39908700 is 39.9087, the start shown in the expected
		// text.
		bl.putInt("mlatitude", 39908700);
		bl.putInt("mlongitude", 116397500);
		bl.putInt("elatitude", 39912300);
		bl.putInt("elongitude", 116416300);
		RoutePlanDemo a = launch(RoutePlanDemo.class, new Intent(app, RoutePlanDemo.class).putExtra("bundle", bl));
		ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapView);
		a.findViewById(R.id.walk).performClick();
		assertEquals("步行：起点 39.9087,116.3975 终点 39.9123,116.4163 距离 1653米", ((TextView) map.getChildAt(1)).getText().toString());
		a.findViewById(R.id.drive).performClick();
		// Two children after drive mean the drive text replaced the walk text instead of adding a
		// third view.
		assertEquals(2, map.getChildCount());
		assertTrue(((TextView) map.getChildAt(1)).getText().toString().startsWith("驾车：起点 39.9087,116.3975 终点 39.9123,116.4163"));
	}
}
