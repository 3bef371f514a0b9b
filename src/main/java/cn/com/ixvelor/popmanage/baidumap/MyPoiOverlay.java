/*
 * Map overlay of search-result points that shows a bubble with a point's name and address when it
 * is tapped, and opens route planning to that point when the bubble is clicked. onTap stores the
 * tapped point in info and calls createPaopao, which inflates new bubble views and a new
 * PopupOverlay on every tap. The view and popup fields stay null until the first tap.
 */
package cn.com.ixvelor.popmanage.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.example.popmanage_v2.R;

public class MyPoiOverlay extends PoiOverlay {
	private TextView popupText = null;
	private TextView popaddress = null;
	private View viewCache = null;
	private View popupInfo = null;
	private View popupLeft = null;
	private TextView popupRight = null;
	private View popshow = null;
	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用

	private double mlongitude;// 当前所在经度
	private double mlatitude; // 当前所在纬度
	private MKPoiInfo info;
	MapView mmapView;
	MKSearch mSearch;
	Activity mactivity;

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search,
			double latitude, double longitude) {
		super(activity, mapView);
		mSearch = search;
		mactivity = activity;
		mmapView = mapView;
		mlatitude = latitude;
		mlongitude = longitude;
	}

	public void createPaopao() {
		viewCache = mactivity.getLayoutInflater().inflate(
				R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupRight = (TextView) viewCache.findViewById(R.id.popright);
		popshow = viewCache.findViewById(R.id.popshow);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popaddress = (TextView) viewCache.findViewById(R.id.textaddress);
		// 添加弹出泡泡处理
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// 增加路线规划
				Intent itIntent = new Intent(mactivity, RoutePlanDemo.class);
				Bundle bl = new Bundle();
				bl.putString("type", "0");
				// The start coordinates are the constructor's doubles cast to int, which drops any
				// fraction, while the end uses the point's E6 integer coordinates. info is read at
				// click time, so it holds the point tapped last.
				bl.putInt("mlatitude", (int) mlatitude);
				bl.putInt("mlongitude", (int) mlongitude);
				bl.putInt("elatitude", info.pt.getLatitudeE6());
				bl.putInt("elongitude", info.pt.getLongitudeE6());
				itIntent.putExtra("bundle", bl);
				mactivity.startActivity(itIntent);
				// 跳转到路径规划中
			}
		};
		pop = new PopupOverlay(mmapView, popListener);
	}

	@Override
	protected boolean onTap(int i) {
		super.onTap(i);
		info = getPoi(i);
		createPaopao();
		// createPaopao must run first, since it assigns the text views and popup used here; the
		// bubble is popshow drawn to a bitmap and anchored at the point with 64 as the offset
		// argument.
		popupText.setText(info.name);
		popaddress.setText("地址：" + info.address);
	
		// 弹出泡泡图
		pop.showPopup(
				BMapUtil.getBitmapFromView(popshow), info.pt,
				64);
		return true;
	}
}
