/*
 * Hosts three tab fragments behind a FragmentTabHost and a radio-button bar, while a background
 * loop keeps polling the stored case list. Each pass joins the message IDs from Eventdata into one
 * string. When a network is available, the pass starts MsginfoService with that string and a
 * Messenger wrapping thhandler. The loop sleeps stime seconds between passes and ends once
 * onDestroy sets destroyed. The title-bar buttons open MsgInfoActtivity, a popup leading to
 * XitongshezhiActivity, or tab 1.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.adapter.TabsAdapter;
import cn.com.ixvelor.popmanage.appcontext.AppContext;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.db.DbAdapter;
import cn.com.ixvelor.popmanage.service.MsginfoService;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.tools.PopWindow;
import cn.com.ixvelor.popmanage.xitongshezhi.XitongshezhiActivity;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	/**
	 * Public: each instance holds its own adapter, which its fragments read; it is closed and set to
	 * null in onDestroy.
	 */
	public DbAdapter dbAdapter;
	private ImageButton gongnengbtn;
	private ImageButton backbtn;
	private ImageButton locationbtn;
	private FragmentTabHost mTabHost;
	private TextView titletv;
	private ViewPager mViewPage;
	private RadioGroup mTabRg;
	private Eventdata data;
	private ListView popListView;
	private PopupWindow popupwindow;
	private List<MsginfoBean> listitme = new ArrayList<MsginfoBean>();
	/**
	 * Rebuilt on each pass as every non-empty msgid followed by ';': IDs a, empty and b give
	 * "a;b;".
	 */
	private String msgidStr = "";

	/**
	 * Seconds between polling passes; the sleep is stime * 1000, so 10 000 ms.
	 */
	private int stime = 10;
	// Set in onDestroy; ends the polling loop.
	private volatile boolean destroyed = false;

	TabsAdapter mTabsAdapter;

	// Tab导航内容对应的界面
	private final Class[] fragments = { Tab1Activity.class, Tab4Activity.class, Tab3Activity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opened before super.onCreate, which recreates saved fragments that read it.
		dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 显示自定义样式标题栏
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		Log.i("1---onCreate", "1----onCreate");
		gongnengbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		gongnengbtn.setOnClickListener(this);
		backbtn = (ImageButton) findViewById(R.id.set_backButton);
		backbtn.setOnClickListener(this);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		 titletv.setText("市民通");
		locationbtn = (ImageButton) findViewById(R.id.set_locationButton);
		locationbtn.setOnClickListener(this);

		// 设置导航条
		initView();
		data = new Eventdata(this);
		getType();

		// A saved tab tag is applied first, but setCurrentTab then applies the intent's "type"
		// extra, so the extra decides the tab shown.
		if (null != savedInstanceState) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		int tabIndex = getIntent().getIntExtra("type", 0);

		setCurrentTab(tabIndex);
	}

	/**
	 * Indices 0 to 2 select that tab; any other value, such as 5 or -1, falls back to tab 0.
	 */
	private void setCurrentTab(int tabIndex) {
		switch (tabIndex) {
		case 0:
			mTabHost.setCurrentTab(0);
			break;
		case 1:
			mTabHost.setCurrentTab(1);
			break;
		case 2:
			mTabHost.setCurrentTab(2);
			break;
		default:
			mTabHost.setCurrentTab(0);
			break;
		}
	}

	private Runnable Runnable = new Runnable() {
		@Override
		public void run() {
			// 定义需要“异步”提交数据的任务
			while (!destroyed) {
				// Reset each pass so IDs do not pile up across passes.
				msgidStr = "";
				listitme.clear();
				/* 遍历案件信息 */
				listitme = data.getMsgInfoList();
				for (int i = 0; i < listitme.size(); i++) {
					MsginfoBean bean = listitme.get(i);
					String msgid = bean.getMsgid();
					if(msgid == null || msgid.equalsIgnoreCase("")){
						
					}else{
						msgidStr += bean.getMsgid() + ";";
					}
					
					
				}
				Intent intent = new Intent(MainActivity.this, MsginfoService.class);
				// The Messenger lets MsginfoService send Message objects back to thhandler on the
				// UI thread.
				Messenger messenger = new Messenger(thhandler);
				intent.putExtra(MsginfoService.EXTRA_MESSAGER, messenger);
				intent.putExtra("msgidStr", msgidStr);
				// Without a network this pass is skipped; the loop polls again once it is back.
				if (Gongju.isConnect(MainActivity.this)) {
					startService(intent);
				}

				// An interrupt is only logged; destroyed is checked only after the sleep, so the
				// loop can run up to one sleep past onDestroy.
				try {
					Thread.sleep(stime * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}

			}

		}

	};
	/**
	 * Replies carry their result under "state"; both known values are accepted without any action.
	 */
	private final Handler thhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			switch (state) {
			case STATE_FINISH:

				break;
			case STATE_ERROR:

				break;

			}
		}
	};

	/**
	 * Starts the polling worker on a new thread; onCreate calls it once.
	 */
	private void getType() {
		Thread td = new Thread(Runnable);
		td.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 初始化导航条
	 */
	private void initView() {

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);// 实例化TabHost对象
		// setup must run before any tab is added to the FragmentTabHost.
		mTabHost.setup(MainActivity.this, getSupportFragmentManager());

		mViewPage = (ViewPager) findViewById(R.id.pager);
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPage, mTabRg, getSupportFragmentManager());
		int count = fragments.length;
		// Tags and indicators "0", "1", "2" follow the fragments array order, so tab 1 is
		// Tab4Activity and tab 2 is Tab3Activity; each class is registered with both the tab host
		// and TabsAdapter through separate TabSpecs.
		for (int i = 0; i < count; i++) {
			// 给每个Tab设置标签和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			// TabHost装载内容
			mTabHost.addTab(tabSpec, fragments[i], null);
			mTabsAdapter.addTab(mTabHost.newTabSpec(i + "").setIndicator(i + ""), fragments[i], null);
		}

		// Each radio button selects the tab at the same position; other IDs are ignored.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_rb_1:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.tab_rb_2:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.tab_rb_3:
					mTabHost.setCurrentTab(2);
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back does not finish here; it opens MsgInfoActtivity with type "1".
		if (v == backbtn) {
			Intent itIntent = new Intent(MainActivity.this, MsgInfoActtivity.class);
			Bundle bl = new Bundle();
			bl.putString("type", "1");
			itIntent.putExtra("bundle", bl);
			startActivity(itIntent);
		} else if(v == gongnengbtn){
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView(v);
				popupwindow.showAsDropDown(v, 0, 5);
			}

		} else {
			// Any other button, locationbtn included, closes an open popup, and locationbtn then
			// also switches to tab 1.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		}
		if(v == locationbtn){
			mTabHost.setCurrentTab(1);
		}
	}

	/**
	 * Builds the single popup row and shows it below view, centred by xPos as half the screen
	 * width minus half the popup width.
	 */
	public void initmPopupWindowView(View view) {
		// 自定义控件集合
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("pop_img", R.drawable.config_unpress);
		newmap.put("gongnengtv", "设置");
		listitem.add(newmap);

		PopWindow pWindow = new PopWindow(this, listitem);
		popupwindow = pWindow.getPopupwindow();

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupwindow.getWidth() / 2;
		popupwindow.showAsDropDown(view,xPos, 0);
		popListView = pWindow.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, listitem,
				R.layout.popwindowitem, new String[] { "pop_img", "gongnengtv" }, new int[] { R.id.pop_img,
						R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);

	}

	/**
	 * listview item点击事件
	 */
	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any row opens XitongshezhiActivity, since the popup holds only one row.
				Intent shezhi = new Intent(MainActivity.this, XitongshezhiActivity.class);
				startActivity(shezhi);
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
	};

	@Override
	protected void onDestroy() {
		AppContext app = (AppContext) this.getApplication();
		// The map manager held by AppContext is destroyed and set to null, so later null checks
		// see it as gone.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}

		destroyed = true;
		// Closed before super.onDestroy; the field is null from here on.
		dbAdapter.close();
		dbAdapter = null;
		super.onDestroy();
	}

}
