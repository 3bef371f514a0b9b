/*
 * Checks two adapters against their real layouts inside a bare Robolectric Activity. It calls
 * getGroupView, getChildView and getView directly instead of going through a laid-out list. Data
 * goes in as maps whose keys are the layouts' view id names, built by map from alternating keys
 * and values.
 */
package cn.com.ixvelor.popmanage.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.tools.ImageviewWithIcon;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryAdaptersTest extends AppTestBase {

	/**
	 * Keys and values alternate, so map("a","1","b","2") gives {a=1, b=2}. An odd number of
	 * arguments throws at kv[i + 1].
	 */
	private static Map<String, Object> map(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	// Job 18: MyExpandableListAdapter shows its groups and children in its layouts.
	@Test
	public void expandableListShowsGroupsAndChildren() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ExpandableListView list = new ExpandableListView(a);
		List<Map<String, Object>> group = new ArrayList<Map<String, Object>>(Arrays.asList(map("sign_toptv", "市政热线")));
		List<List<Map<String, Object>>> child = new ArrayList<List<Map<String, Object>>>();
		child.add(Collections.singletonList(map("sign_toptv1", "城管热线", "sign_squtext", "12319")));
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(a, group, child);
		list.setAdapter(adapter);
		// Views are built with no recycled view and the list as parent, as the list would request
		// them.
		View g = adapter.getGroupView(0, false, null, list);
		assertEquals("市政热线", ((TextView) g.findViewById(R.id.sign_toptv)).getText().toString());
		// A non-null background shows that the arrow image got its drawable from the layout or the
		// adapter.
		assertNotNull(g.findViewById(R.id.Imagejt_sign).getBackground());
		View c = adapter.getChildView(0, 0, true, null, list);
		assertEquals("城管热线", ((TextView) c.findViewById(R.id.sign_toptv1)).getText().toString());
		assertEquals("12319", ((TextView) c.findViewById(R.id.sign_squtext)).getText().toString());
		assertNotNull(c.findViewById(R.id.Imagejt_sign1).getBackground());
	}

	// Job 18: XuanzheAdapter builds one chosen ImageviewWithIcon per picture, sized to a quarter of the screen, drawable with its icon.
	@Test
	public void xuanzheAdapterBuildsChosenPictures() {
		Activity a = Robolectric.setupActivity(Activity.class);
		XuanzheAdapter adapter = new XuanzheAdapter(a, new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
		// createReflectedImages must run before getView. With true it returns true, and the built
		// views come out marked as chosen.
		assertTrue(adapter.createReflectedImages(true));
		assertEquals(2, adapter.getCount());
		ImageviewWithIcon v = (ImageviewWithIcon) adapter.getView(1, null, null);
		assertTrue(v.getIschoose());
		assertNotNull(v.getDrawable());
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Width is a quarter of the screen width less 10 px, so a 320 px screen gives 70. Height
		// is fixed at 120.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels / 4 - 10, lp.width);
		assertEquals(120, lp.height);
		// With every picture marked chosen, the view is laid out at its own size and drawn onto an
		// offscreen bitmap. This part passes as long as drawing does not throw.
		v.setIsallchoose(true);
		v.layout(0, 0, lp.width, lp.height);
		v.draw(new Canvas(Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888)));
		// New paths followed by a rebuild with false give views that are not marked as chosen.
		adapter.setmImageIds(new ArrayList<String>(Arrays.asList("/sdcard/c.jpg")));
		assertTrue(adapter.createReflectedImages(false));
		assertFalse(((ImageviewWithIcon) adapter.getView(0, null, null)).getIschoose());
	}
}
