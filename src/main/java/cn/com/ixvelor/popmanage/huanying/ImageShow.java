/*
 * Shows a three-page swipeable introduction that ends in Main_Activity, and records in shared
 * preferences that it has run so that later launches go straight to Main_Activity. onCreate fills
 * a ViewFlipper with one page inflated from a layout that has its own enter button and two plain
 * image pages. It also routes screen touches into a GestureDetector whose onFling callback moves
 * between the pages. The count field tracks the visible page and decides when image_open appears
 * and when a further left swipe leaves. The enter buttons and a left swipe from the last page each
 * start Main_Activity with FLAG_ACTIVITY_CLEAR_TOP and finish this activity.
 */
package cn.com.ixvelor.popmanage.huanying;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.ixvelor.popmanage.main.Main_Activity;

import com.example.popmanage_v2.R;

public class ImageShow extends ActivityGroup implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	public ImageButton image_open;
	/**
	 * Starts at 1 for the first page; onFling keeps it between 1 and 3 in step with the flipper's
	 * displayed child, so it must only change alongside showNext or showPrevious.
	 */
	int count = 1;// 滑动翻页特效的标志
	final String INITIALIZED = "initialized";// 判断是否第一次启动
	public static final int ANIMATION_TIME = 2000;
	public ViewFlipper flipper;
	public GestureDetector detector;

	private static final String TAG = "SavingState";

	private String someString;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageshow);
		image_open = (ImageButton) this.findViewById(R.id.image_open);
		image_open.setOnClickListener(this);

		// 设置是否为第一次启动

		// 这个表单会自动 创建 或者 读取。传个功能上的名称赋值给 myPrefs
		SharedPreferences myPrefs = this.getSharedPreferences(someString,
				Context.MODE_PRIVATE);
		// 读取 initialized 的值，并 prase。找不到返回boolean值为 false
		boolean hasPreferences = myPrefs.getBoolean(INITIALIZED, false);
		// After the first run the flag is true, so the guide is skipped; finish() only schedules
		// the close, so the rest of onCreate still runs on this call.
		if (hasPreferences) {
			// 如果为true，跳转到 第二个程序
			Intent i = new Intent(ImageShow.this, Main_Activity.class);
			startActivity(i);
			ImageShow.this.finish();
		} else {
			// 如果为false，赋值给someString
			someString = "some default value";
		}
		// The flag is written on every launch, so only the first launch ever reads false; commit()
		// writes to disk before returning.
		SharedPreferences.Editor editor = myPrefs.edit();
		// 设置 initialized 为true
		editor.putBoolean(INITIALIZED, true);
		editor.commit();

		// Fed from onTouchEvent below; it calls back into this class's OnGestureListener methods,
		// of which only onFling acts.
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		this.getLocalActivityManager();
		
		// The order of addView sets the page order, so the page carrying its own button is page 1,
		// matching count starting at 1.
		flipper.addView(addImageWithButtonById(R.drawable.image_one));
		flipper.addView(addImageById(R.drawable.image_two));
		flipper.addView(addImageById(R.drawable.image_three));

	}

	// 初始化图片函数
	private View addImageById(int resId) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(resId);
		return iv;
	}

	// 初始化带按钮的图片函数
	private View addImageWithButtonById(int resId) {
		LayoutInflater mlayoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mlayoutinflater.inflate(R.layout.help, null);
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.lin);
		// The drawable goes on the LinearLayout background, so the image_open1 button is drawn
		// over the picture instead of replacing it.
		ll.setBackgroundResource(resId);
		ImageButton imagebutton = (ImageButton) view
				.findViewById(R.id.image_open1);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ImageShow.this, Main_Activity.class);
				// If Main_Activity is already in the task, the activities above it are cleared
				// instead of a second copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				ImageShow.this.finish();
			}
		});
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that child views do not consume arrive here; the detector's result tells the
		// framework whether the event was used.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_open) {
			Intent intent = new Intent(this, Main_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A start x minus end x above 120 pixels is a leftward swipe, for example 400 to 250 gives
		// 150, which pages forward; velocity is not checked.
		if (e1.getX() - e2.getX() > 120) {
			// Pages 1 and 2 advance, and reaching page 3 reveals image_open; a left swipe while
			// already on page 3 goes on to Main_Activity.
			if (count < 3) {
				flipper.showNext();
				count++;
				if (count == 3) {
					image_open.setVisibility(View.VISIBLE);
				}
				return true;
			} else {
				Intent i = new Intent(ImageShow.this, Main_Activity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				ImageShow.this.finish();
			}
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			// With count kept between 1 and 3, this only rules out the first page, where a right
			// swipe is ignored but still reported as consumed.
			if (count < 4&& count != 1) {
				flipper.showPrevious();
				count--;
				if (count == 2) {
					// Going back from page 3 to page 2 hides image_open again, undoing the reveal
					// done in the forward branch.
					image_open.setVisibility(View.GONE);
				}
				return true;
			}
			return true;
		}
		// Mostly vertical or short flings, with a horizontal distance of 120 pixels or less, are
		// left unconsumed.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
