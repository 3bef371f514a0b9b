/*
 * Checks the guide screen. On a first launch it stays open with a flipper of three pages, two left
 * flings reach the last page, and both open buttons start Main_Activity. A second launch in the
 * same test finishes at once and goes straight to Main_Activity, so the "already shown" state
 * persists between the two launches.
 */
package cn.com.ixvelor.popmanage.huanying;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.main.Main_Activity;

import com.example.popmanage_v2.R;

import org.junit.Test;

public class ImageShowTest extends AppTestBase {

	/**
	 * Builds a move event at horizontal position x and a fixed y; the pair at(400), at(100)
	 * describes a leftward drag of 300 pixels.
	 */
	private static MotionEvent at(float x) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	// Job 2: first launch shows three pages (swipe, open buttons); a later launch goes straight home.
	@Test
	public void guidePagesOnlyOnFirstLaunch() {
		ImageShow a = launch(ImageShow.class, new Intent());
		assertFalse(a.isFinishing());
		assertEquals(3, a.flipper.getChildCount());
		a.flipper.getChildAt(0).findViewById(R.id.image_open1).performClick();
		assertEquals(Main_Activity.class.getName(), nextStarted().getComponent().getClassName());
		// Each left fling advances one page, so two of them move from page 0 to page 2, where
		// image_open becomes visible.
		a.onFling(at(400), at(100), -1000, 0);
		a.onFling(at(400), at(100), -1000, 0);
		assertEquals(2, a.flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, a.image_open.getVisibility());
		a.image_open.performClick();
		assertEquals(Main_Activity.class.getName(), nextStarted().getComponent().getClassName());
		// This relaunch sees that the guide was already shown, so it finishes instead of staying
		// open.
		a = launch(ImageShow.class, new Intent());
		assertTrue(a.isFinishing());
		assertEquals(Main_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
