/*
 * Turns a list of maps into rows inflated from jifen_item. A recycled row is reused when the list
 * passes one in, and its three TextViews are refilled on every call.
 */
package cn.com.ixvelor.popmanage.xitongshezhi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.popmanage_v2.R;

import java.util.List;
import java.util.Map;

/**
 * Points rows: the map keys "time", "detail" and "score" fill time, detail and score.
 */
public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listItems;

	public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		mInflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids carry no meaning once the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jifen_item, null);
		}
		// String.valueOf turns a missing key into the text "null" instead of failing, and a number
		// into its decimal text, so 5 shows as "5".
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.time)).setText(String.valueOf(item.get("time")));
		((TextView) convertView.findViewById(R.id.detail)).setText(String.valueOf(item.get("detail")));
		((TextView) convertView.findViewById(R.id.score)).setText(String.valueOf(item.get("score")));
		return convertView;
	}
}
