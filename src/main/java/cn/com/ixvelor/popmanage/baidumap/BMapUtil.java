/*
 * Draws a view into a bitmap at its natural size. It measures the view without constraints, lays
 * it out at the origin and paints it onto a canvas.
 */
package cn.com.ixvelor.popmanage.baidumap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

public class BMapUtil {

	// 把未显示的视图画成位图，用作地图上的弹出泡泡
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view pick its own size, because no parent gives it one.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Math.max(1, ...) keeps createBitmap working for a view that measures zero in either
		// direction; such a view yields a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
