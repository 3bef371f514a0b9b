/*
 * Draws a checkbox marker bitmap over the top-right corner of an ImageView when all-choose mode is
 * on. initView loads the checked and unchecked bitmaps and the icon offset, and it must run before
 * onDraw reaches that mode because onDraw draws those fields. setBitmap swaps in a new checked
 * bitmap and redraws at once. The two flag setters do not trigger a redraw, so a change only
 * appears on the next draw.
 */
package cn.com.ixvelor.popmanage.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.example.popmanage_v2.R;

public class ImageviewWithIcon extends ImageView {

	private Paint paint = new Paint();
	/**
	 * Offset of the icon from the right edge. For example, a width of 300 with iconleft 40 draws
	 * the icon at x=260, y=0.
	 */
	private int iconleft;
	private boolean ischoose = false;
	private Bitmap bitmap = null;
	private boolean isallchoose = false;
	private Bitmap allbitmap = null;
	private int bitwidth;

	public ImageviewWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageviewWithIcon(Context context) {
		super(context);
	}

	public void initView(Context context) {

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.wallet_checkbox_checked);
		allbitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.wallet_checkbox_normal);
		iconleft = (int) getResources().getDimension(R.dimen.img_iconwidth);
		bitwidth = (int) getResources().getDimension(R.dimen.img_width);

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setIshchoose(boolean is) {
		this.ischoose = is;
	
	}
	
	public boolean getIschoose(){
		return ischoose;
	}
	public void setIsallchoose(boolean isall) {
		this.isallchoose = isall;
	}
	
	public boolean getIsallchoose(){
		return isallchoose;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// isallchoose turns the marker on. Inside that mode, ischoose picks the checked bitmap or
		// the normal one.
		if (isallchoose) {
			

			if (ischoose == true) {
				canvas.drawBitmap(bitmap, getWidth() - iconleft, 0, paint);
			} else {
				Log.i("11111111","111111111"+(getWidth() - iconleft));
				canvas.drawBitmap(allbitmap, getWidth() - iconleft, 0, paint);

			}

		} else {
			// Outside marker mode, a fully transparent bitmap the size of the view is drawn, so
			// only the base image shows. Bitmap.createBitmap needs both the width and the height
			// to be above zero.
			Bitmap bitmaptemp = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas cas = new Canvas(bitmaptemp);
			cas.drawColor(Color.TRANSPARENT);

			canvas.drawBitmap(bitmaptemp, 0, 0, null);

		}
	

	}

}
