// Stand-in of the Baidu map SDK: one popup bitmap on the map; clicking it calls its listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private MapView mapView;
	private PopupClickListener listener;
	private Bitmap bitmap;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	/**
	 * point and yOffset are ignored here, whereas the SDK places the popup at that point.
	 */
	public void showPopup(Bitmap pop, GeoPoint point, int yOffset) {
		bitmap = pop;
		mapView.popup = this;
		mapView.refresh();
	}

	void draw(LinearLayout map) {
		ImageView iv = new ImageView(map.getContext());
		iv.setImageBitmap(bitmap);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClickedPopup(0);
			}
		});
		map.addView(iv);
	}
}
