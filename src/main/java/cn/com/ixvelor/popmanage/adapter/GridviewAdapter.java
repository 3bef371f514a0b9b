/*
 * Feeds a grid of thumbnails from a list of maps, putting each map's Bitmap under "image" into the
 * cell's ImageView. The adapter holds the caller's list itself rather than a copy, and reuses
 * recycled cells.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.popmanage_v2.R;

import java.util.List;
import java.util.Map;

/**
 * Thumbnail grid: each map holds its Bitmap under "image".
 */
public class GridviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;

	public GridviewAdapter(Context context, List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when no recycled view is passed in, so one cell view
			// serves many positions and its image must be set again below.
			convertView = mInflater.inflate(R.layout.image_gridview_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The cast fails if the "image" value is not a Bitmap; a missing key gives null, which
		// leaves the cell without an image.
		image.setImageBitmap((Bitmap) mList.get(position).get("image"));
		return convertView;
	}
}
