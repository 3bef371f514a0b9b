/*
 * Wraps an inner PopupWindow inflated from the popbangding layout at a fixed 510 by 240 pixels.
 * The constructor builds it, and callers show it through getPopupwindow, not through this object
 * itself.
 */
package cn.com.ixvelor.popmanage.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.popmanage_v2.R;

public class PopBangding extends PopupWindow {

	private PopupWindow  popupwindow;
	private Button bangdingbtn;
	private Activity mActivity;

	public PopBangding(Activity activity) {

		this.mActivity = activity;
		createPopWindow();
	}

	@SuppressLint("InflateParams")
	private void createPopWindow() {

		View popview = mActivity.getLayoutInflater().inflate(R.layout.popbangding,
				null, false); 

		// 创建PopupWindow实例
		popupwindow = new PopupWindow(popview, 510, 240);

		
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹框外部，弹框消失
		popupwindow.setFocusable(true);
		// Dismissing on an outside touch depends on the non-null background and the focus set just
		// above.
		popupwindow.setOutsideTouchable(true);
		bangdingbtn=(Button)popview.findViewById(R.id.bangdingbt);
		
		
		
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	

}
