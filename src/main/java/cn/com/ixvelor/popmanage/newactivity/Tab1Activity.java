/*
 * Shows a paged list of message records read from Eventdata, loading one more page each time the
 * user stops scrolling with the footer row in view. onStart rebuilds page 1 and a new adapter on
 * every start. The scroll listener set up in onCreateView then drives appendDate through the
 * shared fields curpage, pagecount, lastItem and xinxicount. onClick opens and closes a drop-down
 * popup with one settings entry, and choosing that entry starts another screen.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.adapter.HudongAdapter;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.tools.PopWindow;
import cn.com.ixvelor.popmanage.xitongshezhi.XitongshezhiActivity;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab1Activity extends Fragment implements View.OnClickListener {
	private ImageButton backbtn;
	private ImageButton gongnengbtn;
	private TextView titletv;
	private ListView listView;
	private ProgressBar moreProgressBar;
	private HudongAdapter fankuiAdapter;
	private Eventdata data;
	private List<MsginfoBean> listitme = new ArrayList<MsginfoBean>();
	private RelativeLayout footerView;
	/**
	 * Index of the last visible row, as set by onScroll. The footer counts as a row, so this
	 * equals the adapter's count exactly when the footer is in view.
	 */
	private int lastItem;
	private String msgidStr = "";
	private String isDel = "0";
	private PopupWindow popupwindow;
	private ListView popListView;	
	/**
	 * Record total, read on each start; appendDate compares the shown row count with it to decide
	 * when to drop the footer.
	 */
	private int xinxicount = 0;
	private int pagecount = 0;
	private int curindex = 0;
	private int curpage = 1;
	private int pagesize = 10;
	private ProgressDialog pd;
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fankuihudong, container,
				false);
		listView = (ListView) parentView.findViewById(R.id.fankuilist);
		data = new Eventdata(getActivity());
		// 底部加载更多
		View view = inflater.inflate(R.layout.list_footview, null);
		footerView = (RelativeLayout) view.findViewById(R.id.list_footview);
		footerView.setVisibility(View.INVISIBLE);
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only after scrolling stops with the footer visible and pages
				// left. Example: 23 records make 3 pages; with 10 rows shown the footer is row 10,
				// so lastItem 10 loads page 2 and lastItem 20 loads page 3.
				if (lastItem == fankuiAdapter.getCount()
						&& curpage < pagecount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					curpage++;
					listView.setSelection(lastItem);
					moreProgressBar.setVisibility(View.VISIBLE);
					appendDate();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		return parentView;
	}
	
	private void initcrl() {
		xinxicount = data.getCount();
		// Ceiling division: 23 records give (23 + 9) / 10 = 3 pages, while 0 records give 0, so
		// scrolling never loads more.
		pagecount = (xinxicount + pagesize - 1) / pagesize;
		curpage = 1;
		pagesize = 10;
		// Paging restarts at page 1 on every start, dropping any rows appended before.
		listitme.clear();
		listitme = data.getMsgInfoList(curpage, pagesize);
		// The footer goes once every row is shown; back on page 1 it is needed again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		fankuiAdapter = new HudongAdapter(getActivity(), listitme);
		listView.setAdapter(fankuiAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initcrl();
	}

	private void appendDate() {
		List<MsginfoBean> addlistitme = data.getMsgInfoList(curpage, pagesize);
		// The count is raised before the rows join the list. Once it reaches the record total
		// (e.g. 20 + 3 = 23), every row is shown and the footer goes.
		fankuiAdapter.setCount(fankuiAdapter.getCount() + addlistitme.size());
		if (xinxicount == fankuiAdapter.getCount()) {
			listView.removeFooterView(footerView);
		}
		listitme.addAll(addlistitme);
	}

	@Override
	public void onClick(View v) {
		// A click on any view other than the two buttons only closes an open popup.
		if (v == backbtn) {	
			Intent  itIntent= new Intent(getActivity(), MiaoshuActivity.class) ;
			Bundle bl = new Bundle() ;
			bl.putString("type", "1") ;
			itIntent.putExtra("bundle", bl) ;
			startActivity(itIntent) ;
		} else if (v == gongnengbtn) {
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView(v);
				popupwindow.showAsDropDown(v, 0, 5);
			}
		} else {
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		}
	}

	/**
	 * Shows the one-entry settings menu below the anchor at once, centred on the display: the x
	 * offset is half the display width minus half the popup's width.
	 */
	public void initmPopupWindowView(View view) {
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("pop_img", R.drawable.config_unpress);
		newmap.put("gongnengtv", "设置");
		listitem.add(newmap);
		PopWindow pWindow = new PopWindow(getActivity(), listitem);
		popupwindow = pWindow.getPopupwindow();

		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupwindow.getWidth() / 2;
		popupwindow.showAsDropDown(view, xPos, 0);
		popListView = pWindow.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(getActivity(),
				listitem, R.layout.popwindowitem, new String[] { "pop_img",
						"gongnengtv" }, new int[] { R.id.pop_img,
						R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		
		popListView.setOnItemClickListener(listviewItemclick);
	}

	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any entry, whatever its position, opens XitongshezhiActivity and then closes the
			// popup if it is still showing.
			Intent shezhi = new Intent(getActivity(), XitongshezhiActivity.class);
			startActivity(shezhi);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		}
	};

}
