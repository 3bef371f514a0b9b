/*
 * Builds an inner PopupWindow from the popwindow layout, with its width taken from a dimension
 * resource and its height wrapping the content. Both that window and the ListView inside it are
 * exposed, so the caller can attach an adapter and show the popup.
 */
package cn.com.ixvelor.popmanage.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow extends PopupWindow {

	private PopupWindow  popupwindow;
	private ListView mListView;
	private Activity mActivity;
	private ArrayList<HashMap<String, Object>> listitem;

	public PopWindow(Activity activity,
			ArrayList<HashMap<String, Object>> listitem) {

		this.mActivity = activity;
		// The list must be non-null, because createPopWin reads its size. It is only stored here
		// and is not handed to the ListView.
		this.listitem = listitem;
		createPopWin();
	}

	@SuppressLint("InflateParams")
	private void createPopWin() {

		View pop_view = mActivity.getLayoutInflater().inflate(R.layout.popwindow,
				null, false);

		float height = (listitem.size())
				* this.mActivity.getResources().getDimension(R.dimen.popwindow_item);
		// getDimension returns pixels as a float, and the width is truncated to int when the
		// window is created.
		float width = this.mActivity.getResources().getDimension(R.dimen.popwindow_width);

		// 创建PopupWindow实例
		popupwindow = new PopupWindow(pop_view, (int) width,
				ViewGroup.LayoutParams.WRAP_CONTENT); 
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹框外部，弹框消失
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// The ListView is returned without an adapter or listeners. The caller fills it through
		// getmListView.
		mListView = (ListView) pop_view.findViewById(R.id.pop_list);
		
		
		
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}



}
