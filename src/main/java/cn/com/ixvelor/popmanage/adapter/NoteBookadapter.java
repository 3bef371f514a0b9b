/*
 * Shows contacts in the order given, with name and mobile number on each row and a letter header
 * on the first row of each run of equal index values. The header test compares a row only with the
 * row just before it, so the list must already be grouped by index for each letter to appear once.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.bean.TongxunluBean;

import com.example.popmanage_v2.R;

import java.util.List;

/**
 * Contact rows in the given order: name, number, and the index letter where a new letter starts.
 */
public class NoteBookadapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TongxunluBean> relist;

	public NoteBookadapter(Context context, List<TongxunluBean> list) {
		mInflater = LayoutInflater.from(context);
		relist = list;
	}

	public List<TongxunluBean> getRelist() {
		return relist;
	}

	public int getCount() {
		return relist.size();
	}

	public Object getItem(int position) {
		return relist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.note_item, null);
		}
		TextView tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
		TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
		TongxunluBean bean = relist.get(position);
		String index = bean.getIndex();
		// Position 0 has no row above it, so previous is null there and a non-null index always
		// shows its header.
		String previous = position > 0 ? relist.get(position - 1).getIndex() : null;
		// A null index never shows a header, and an index equal to the one above hides it. For
		// example, indexes a, a, b give headers A, none, B.
		if (index != null && !index.equals(previous)) {
			tvIndex.setText(index.toUpperCase());
			tvIndex.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE means rows without a header take no room. This must be
			// set on every call because the view may be recycled from a header row.
			tvIndex.setVisibility(View.GONE);
		}
		tv1.setText(bean.getName());
		tv2.setText(bean.getTelephonemobile());
		return convertView;
	}
}
