package cn.com.ixvelor.popmanage.tools;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.ixvelor.popmanage.AppTestBase;

import com.example.popmanage_v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryToolsTest extends AppTestBase {

	// Job 18: PopBangding's window holds the binding button and shows at its anchor.
	@Test
	public void popBangdingShowsBindButton() {
		Activity a = Robolectric.setupActivity(Activity.class);
		PopupWindow w = new PopBangding(a).getPopupwindow();
		assertTrue(w.getContentView().findViewById(R.id.bangdingbt) instanceof Button);
		assertEquals(510, w.getWidth());
		assertEquals(240, w.getHeight());
		w.showAsDropDown(a.getWindow().getDecorView());
		assertTrue(w.isShowing());
	}

	// Job 18: BtnWithImg lays out its text left of its icon by default, clickable, full width and 100 px high.
	@Test
	public void btnWithImgShowsTextAndIcon() {
		Activity a = Robolectric.setupActivity(Activity.class);
		BtnWithImg b = new BtnWithImg(a, "系统设置", R.drawable.defaultpic, null);
		assertEquals("系统设置", b.gettView().getText().toString());
		assertNotNull(b.getImageView().getBackground());
		RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) b.gettView().getLayoutParams();
		assertEquals(b.getImageView().getId(), tp.getRules()[RelativeLayout.LEFT_OF]);
		assertTrue(b.isClickable());
		assertEquals(100, b.getLayoutParams().height);
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, b.getLayoutParams().width);
	}

	// Job 18: the image-left and text-top layouts keep the icon apart from the text and inside the row.
	@Test
	public void btnWithImgOtherLayoutsKeepIconApart() {
		Activity a = Robolectric.setupActivity(Activity.class);
		for (BtnWithImg.Layout_bg l : new BtnWithImg.Layout_bg[] { BtnWithImg.Layout_bg.IMG_LEFT_TEXT_RIGHT, BtnWithImg.Layout_bg.TEXT_TOP_IMG_BOTTOM }) {
			BtnWithImg b = new BtnWithImg(a, "系统设置", R.drawable.defaultpic, l);
			b.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
			b.layout(0, 0, 480, 100);
			View t = b.gettView(), i = b.getImageView();
			assertTrue(l + " icon in row", i.getHeight() > 0 && i.getBottom() <= 100);
			assertTrue(l + " apart", t.getLeft() >= i.getRight() || t.getBottom() <= i.getTop());
		}
	}
}
