/*
 * Lists contacts from the local tongxunlu table, grouped under an index bar of '#' and A to Z, and
 * offers to call a contact when its row is tapped. onCreate reads the table into listData.
 * onCreateView then sorts that data on a background thread, or, if nothing was read, runs
 * teleRunnable, which fills an empty table from the queryTel web service before reading and
 * sorting again. Both paths end with a message to mHandler, which sets the adapter on relistData,
 * builds the index bar and closes the progress dialog. tranData fills relistData and selector, the
 * key-to-position map that touches on the index bar use to scroll the list.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.adapter.NoteBookadapter;
import cn.com.ixvelor.popmanage.bean.TongxunluBean;
import cn.com.ixvelor.popmanage.db.DbAdapter;
import cn.com.ixvelor.popmanage.handler.getHotnumHandler;
import cn.com.ixvelor.popmanage.help.Pinyin4j;
import cn.com.ixvelor.popmanage.webservices.webservice;

import com.example.popmanage_v2.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Tab3Activity extends Fragment {

	private ListView listView;
	private List<TongxunluBean> listData;// 把Bean对象依次放在list里
	private View rootView;
	private final int FINISH = 1;
	private NoteBookadapter adapter;
	private String indexKeys[];
	private DbAdapter dbAdapter;

	private ProgressDialog pd;
	private final int SQLDB = 2;
	/**
	 * Contacts reordered by tranData under their index key; the adapter and the positions in
	 * selector both refer to this list.
	 */
	private List<TongxunluBean> relistData;
	/**
	 * Pixel height of one index-bar entry: the bar's height split over the 27 keys, e.g. 540 / 27
	 * = 20.
	 */
	int height;
	// 排序
	LinearLayout layoutIndex;
	private TextView tv_show;
	/**
	 * First position in relistData for each key that has contacts. It stays null until tranData
	 * runs, which the touch handler checks.
	 */
	Map<String, Integer> selector;

	public Tab3Activity() {
		// Twenty-seven keys with '#' first. Their order sets both the order of relistData and the
		// top-to-bottom order of the index bar.
		indexKeys = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("2---onCreateView", "2----onCreateView");
		// The view is built once and reused on later calls. This needs onCreate to have run first,
		// since listData is created there.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.telephonecall, null);
			tv_show = (TextView) rootView.findViewById(R.id.tv);
			tv_show.setVisibility(View.INVISIBLE);
			layoutIndex = (LinearLayout) rootView.findViewById(R.id.layout);
			layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
			listView = (ListView) rootView.findViewById(R.id.listView1);
			listView.setOnItemClickListener(listener);
			if (listData.size() > 0) {
				getSqlData();
			} else {
				getData();
			}

		}

		// A view can have only one parent, so a reused rootView is detached from its last
		// container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("2---onCreate", "2----onCreate");
		MainActivity activity = (MainActivity) getActivity();
		dbAdapter = activity.dbAdapter;
		this.pd = new ProgressDialog(this.getActivity(), 0);
		this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.pd.setTitle("请稍候");
		this.pd.setMessage("数据加载中...");
		listData = new ArrayList<TongxunluBean>();
		relistData = new ArrayList<TongxunluBean>();
		getTongxunlu();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("2---onActivityCreated", "2----onActivityCreated");
	}

	/**
	 * Sorts the rows already read in onCreate off the UI thread; the SQLDB message then passes the
	 * result to mHandler.
	 */
	private void getSqlData() {
		this.pd.show();
		Thread td = new Thread() {

			public void run() {
				tranData(listData);
				mHandler.sendEmptyMessage(SQLDB);
			};
		};
		td.start();

	}

	private void getData() {

		this.pd.show();
		Thread td = new Thread(teleRunnable);
		td.start();

	}

	private Runnable teleRunnable = new Runnable() {

		@Override
		public void run() {
			// The web service is called only while the local table is empty, then the list is
			// reloaded from the table and sorted with its index, as on the SQLDB path.
			if (dbAdapter.tableIsEmpty("tongxunlu")) {
				getHotnum();
			}
			getTongxunlu();
			tranData(listData);
			mHandler.sendEmptyMessage(FINISH);

		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the adapter and view work
	 * below runs there, not on the loader threads. Both messages do the same work, and the dialog
	 * is closed whichever one arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				adapter = new NoteBookadapter(getActivity(), relistData);
				listView.setAdapter(adapter);
				// Uses the bar's current height, which is 0 until the bar has been laid out.
				height = layoutIndex.getHeight() / indexKeys.length;
				getIndexView();

				break;
			case SQLDB:
				adapter = new NoteBookadapter(getActivity(), relistData);
				listView.setAdapter(adapter);
				height = layoutIndex.getHeight() / indexKeys.length;
				getIndexView();
				break;			
			}

			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	};

	// 从本地数据库读取通讯录
	private void getTongxunlu() {
		// Cleared first so that a second read, as in teleRunnable, replaces rows instead of
		// duplicating them. Reading stops at isAfterLast; a missing or null column leaves that
		// field unset, and an exception keeps the rows read so far.
		listData.clear();
		try {
			String sql = "select * from tongxunlu";
			Cursor cr = this.dbAdapter.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					TongxunluBean hotBean = new TongxunluBean();
					int nameIndex = cr.getColumnIndex("name");
					if (nameIndex != -1 && !cr.isNull(nameIndex)) {
						hotBean.setName(cr.getString(nameIndex));
					}
					int telephoneIndex = cr.getColumnIndex("telephone");
					if (telephoneIndex != -1 && !cr.isNull(telephoneIndex)) {
						hotBean.setTelephonemobile(cr.getString(telephoneIndex));
					}
					int cardidIndex = cr.getColumnIndex("cardid");
					if (cardidIndex != -1 && !cr.isNull(cardidIndex)) {
						hotBean.setCardid(cr.getString(cardidIndex));
					}
					listData.add(hotBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 列表的点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the adapter's getRelist list, not listData. A contact with no
			// telephone opens no dialog.
			List<TongxunluBean> rlist = adapter.getRelist();
			TongxunluBean nb = rlist.get(position);
			final String phonenum = nb.getTelephonemobile();
			Log.i("phonenum", String.valueOf(phonenum));
			if (phonenum != null) {
				showAlertDialog(phonenum);
			}
		}
	};

	/**
	 * 弹出框
	 */

	public void showAlertDialog(final String num) {
		// Confirming starts ACTION_CALL, which dials straight away and needs the CALL_PHONE
		// permission; cancelling does nothing more.
		new AlertDialog.Builder(getActivity()).setTitle("一键呼叫").setMessage("是否呼叫")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + num));
						startActivity(intent);
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 获取索引列表
	 * 
	 */

	public void getIndexView() {
		// One label per key, each height pixels tall, so the labels share the bar's height evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				height);
		for (int i = 0; i < indexKeys.length; i++) {
			final TextView tv = new TextView(getActivity());
			tv.setLayoutParams(params);
			tv.setText(indexKeys[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// The listener is set on the whole bar, not on each label; the touched key is worked
			// out from the touch position.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// Maps the touch to a key by row height: with height 20, y = 95 gives 4, which
					// is 'D'. If height is 0, any y above 0 gives Infinity, whose int cast is out
					// of range, so the touch moves nothing.
					int index = (int) (y / height);
					// 防止越界；未建立索引时跳过
					if (index > -1 && index < indexKeys.length && selector != null) {
						String key = indexKeys[index];
						Log.i("3333", selector.size() + "");
						if (selector.containsKey(key)) {
							int pos = selector.get(key);
							if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏，本例中没有。
								listView.setSelectionFromTop(pos
										+ listView.getHeaderViewsCount(), 0);
							} else {
								Log.i("11111", pos + "");
								listView.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexKeys[index]);
						}
					}

					// Down darkens the bar; up clears it and hides the letter bubble. Returning
					// true keeps move events coming, so the list follows the finger.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#606060"));
						break;

					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#00ffffff"));
						tv_show.setVisibility(View.INVISIBLE);
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * web获取电话号码
	 * 
	 */

	private void getHotnum() {
		// If the call or the parsing fails, nothing is saved and the table stays empty.
		ArrayList<TongxunluBean> hotList = new ArrayList<TongxunluBean>();
		webservice webservice = new webservice(getActivity());
		boolean callOk = webservice.callFromweb("queryTel",
				new String[] { "Tel" }, new String[] { "000000" });
		if (callOk) {
			String xml = webservice.getXmlString();
			try {
				byte[] xmlBytes = xml.getBytes();
				// 字节数组输入流
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(
						xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				// The handler collects the parsed records, which are read back through getHotlist
				// once parsing ends.
				getHotnumHandler hothandler = new getHotnumHandler();
				parser.parse(oInputStream, hothandler); // 解析输入流
				hotList = hothandler.getHotlist();
				// 保存到tongxunlu表
				save(hotList);
			} catch (Exception e) {
				Log.i("uploadAttachment", webservice.toString());
			}
		}
	}

	/**
	 * Runs one insert per contact, with name, telephone and cardid as positional values, so the
	 * table's column order must match. Returns true only if every insert ran; nothing here rolls
	 * back the rows inserted before a failure.
	 */
	private boolean save(ArrayList<TongxunluBean> hotList) {
		TongxunluBean hotBean;
		boolean result = false;
		try {
			String hotSql = "";
			for (int i = 0; i < hotList.size(); i++) {
				hotBean = hotList.get(i);
				// A null field passes through escapeSql and concatenation as the text null, so it
				// is stored as that four-letter string, not as SQL NULL.
				hotSql = "insert into tongxunlu values('" + escapeSql(hotBean.getName())
						+ "','" + escapeSql(hotBean.getTelephonemobile()) + "','"
						+ escapeSql(hotBean.getCardid()) + "')";
				this.dbAdapter.exeSql(hotSql);
				Log.i("insert sql", hotSql);
			}
			result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each quote so the value stays inside its literal: it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 更改索引
	 * 
	 */

	private void tranData(List<TongxunluBean> list) {
		// For each key in turn, scans every contact, sets its index to the first letter of its
		// name's pinyin, and keeps the contacts that match the lowercased key. The result is
		// grouped in key order, with source order kept inside each group; a contact whose first
		// letter matches no key is left out.
		selector = new HashMap<String, Integer>();
		long stime = System.currentTimeMillis();
		for (int j = 0; j < indexKeys.length; j++) {
			for (int i = 0; i < list.size(); i++) {
				TongxunluBean tb = list.get(i);
				tb.setIndex(String.valueOf(Pinyin4j.getHanyuPinyin(
						list.get(i).getName()).charAt(0)));
				if (tb.getIndex().equals(indexKeys[j].toLowerCase())) {
					relistData.add(tb);
				}
			}
		}
		List<TongxunluBean> tblist = new ArrayList<TongxunluBean>();
		// tblist is relistData itself, not a copy.
		tblist = relistData;
		// Records the first position of each key. After a match the local key becomes "0", which
		// no kept contact's index can equal, so later rows of that key leave the entry unchanged.
		// Example: indexes a, a, b give {A=0, B=2}.
		for (int j = 0; j < indexKeys.length; j++) {
			String key = indexKeys[j];
			for (int i = 0; i < tblist.size(); i++) {
				TongxunluBean tb = tblist.get(i);
				if (tb.getIndex().equals(key.toLowerCase())) {
					key = "0";
					selector.put(indexKeys[j], i);
				}
			}
		}
		// Logs the elapsed time in whole seconds; integer division drops any fraction.
		Log.e("ggoopppppppppppp", (System.currentTimeMillis() - stime) / 1000
				+ "秒");
	}
}
