/*
 * Shows one case record with its follow-up entries in a list, then loads the handling results for
 * the message ID on a background thread and shows them as a text list and an attachment grid. The
 * launching intent's "bundle" extra supplies fujianid, msgid and state. fujianid selects what is
 * read from Eventdata, and a non-null msgid starts the worker Runnable. The worker fills
 * attatchmentlist and feedList, then posts to thhandler, which hands both lists to refrushGallery
 * and showlist on the UI thread. When state is 待处理, the title-bar button opens a popup whose one
 * entry leads to MsgInfoActtivity.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.adapter.FeedbackAdapter;
import cn.com.ixvelor.popmanage.adapter.ImageAdapter;
import cn.com.ixvelor.popmanage.bean.Feedbackbean;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.tools.BitmapUtils;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.tools.PopWindow;

import com.example.popmanage_v2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	/**
	 * Values sent under the "type" key from the worker thread to thhandler.
	 */
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	/**
	 * Read from the launching bundle in onCreate; an absent msgid becomes an empty string and an
	 * absent fujianid is replaced by Gongju.file_name().
	 */
	private String msgid = "";
	private String fujianid = "";
	/**
	 * Compared case-insensitively with 待处理 to decide whether the title-bar button and its popup
	 * entry are offered.
	 */
	private String state = "";
	private MsginfoBean msgbean;
	/**
	 * Rows of listView: index 0 is the record for fujianid, followed by the follow-up entries
	 * appended by getList.
	 */
	private List<MsginfoBean> listitme = new ArrayList<MsginfoBean>();
	/**
	 * Local paths of downloaded attachments, filled by the worker and read by grid position in the
	 * click handler.
	 */
	private ArrayList<String> attatchmentlist = new ArrayList<String>();
	/**
	 * Handling-result entries that carry no picture array, filled by the worker and shown by
	 * showlist.
	 */
	private ArrayList<Feedbackbean> feedList = new ArrayList<Feedbackbean>();
	private ArrayList<MsginfoBean> xubaoList = new ArrayList<MsginfoBean>();
	private ListView listView;
	private RelativeLayout rllistview;
	private ListView feedlistview;
	private GridView picgridview;
	private ImageAdapter adapter;
	private ImageButton backbtn;
	private ImageButton deletebtn;
	private ImageButton locationbtn;
	private TextView titletv;
	private RelativeLayout waitlayout;
	private TextView instxt;
	private Eventdata eventdata;
	private ListView popListView;
	private PopupWindow popupwindow;
	private static int pwidth = 0;
	private static int pheight = 0;
	private int listheight = 0;
	private GridView attatchmentgrid;
	private FeedbackAdapter fankuiAdapter;
	private LinearLayout footerView;
	 /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.feedback);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
      eventdata = new Eventdata(this);
      
    Bundle bl = this.getIntent().getBundleExtra("bundle");
	fujianid = bl.getString("fujianid");
	msgid = bl.getString("msgid");
	state = bl.getString("state");
	// With no fujianid nothing is loaded here; otherwise the record gets prompt "0" and type "1"
	// and is passed to updaInfo before its follow-ups are appended.
	if (fujianid == null) {
		fujianid = Gongju.file_name();
	} else {
		listitme.clear();
		msgbean= eventdata.getMsgInfo(fujianid);
		msgbean.setPrompt("0");
		msgbean.setType("1");
		listitme.add(msgbean);
		eventdata.updaInfo(msgbean);
		getList(fujianid);
	}

	//设置导航条
      initView();


      // Only a non-null msgid starts the worker, so without one the result section stays hidden as
      // initView left it.
      if (msgid == null) {
    	  msgid = "";
      } else {
    	Thread td = new Thread(Runnable);
  		td.start();
      }
      
      DisplayMetrics metric = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metric);
      pwidth = metric.widthPixels;    // 屏幕宽度（像素）
      pheight = metric.heightPixels;  // 屏幕高度（像素）
      
  }
  @Override
  protected void onStart() {
	super.onStart();
	// onStart runs after onCreate and on every return to the foreground; clearing first stops the
	// rows onCreate already added from appearing twice.
	listitme.clear();
	msgbean= eventdata.getMsgInfo(fujianid);
	listitme.add(msgbean);
	getList(fujianid);
	fankuiAdapter = new FeedbackAdapter(FeedbackActivity.this,listitme);
	fankuiAdapter.notifyDataSetChanged();
	listView.setAdapter(fankuiAdapter);
	listlayout();
  }
  /**
   * 查询列表
   */
  private void getList(String fujianid){
		/*查询追加信息*/
	  xubaoList = eventdata.getXuinfoist(fujianid);
		// Appends after whatever listitme already holds, so callers clear it and add the main
		// record first.
		for (int i = 0; i < xubaoList.size(); i++){
			MsginfoBean msgbean = xubaoList.get(i);
			listitme.add(msgbean);
		}
  }
  /**
   * 初始化内容UI
   */
  private void initView(){

	  deletebtn = (ImageButton) findViewById(R.id.set_title_saveButton);
	  deletebtn.setOnClickListener(this);
	  // Hidden for any other state; onClick checks the same state again before building the popup.
	  if(!state.equalsIgnoreCase("待处理")){
		  deletebtn.setVisibility(View.GONE); 
	  }
     
      
      backbtn = (ImageButton) findViewById(R.id.set_backButton);
      backbtn.setBackgroundResource(R.drawable.back);
      backbtn.setOnClickListener(this);
      titletv = (TextView)findViewById(R.id.set_titleTextView);
      titletv.setText("案件信息");
      locationbtn = (ImageButton) findViewById(R.id.set_locationButton);
      locationbtn.setVisibility(View.GONE);
      waitlayout = (RelativeLayout) findViewById(R.id.waitlayout);
      waitlayout.setVisibility(View.GONE);
      instxt = (TextView) findViewById(R.id.instxt);
      instxt.setVisibility(View.GONE);
      listView = (ListView) findViewById(R.id.listview);
      rllistview = (RelativeLayout) findViewById(R.id.list_itme);
      feedlistview = (ListView) findViewById(R.id.feedback_list);
      picgridview = (GridView) findViewById(R.id.gridview_image);
      // The result section stays hidden until thhandler receives STATE_FINISH.
      rllistview.setVisibility(View.GONE);
      
      fankuiAdapter = new FeedbackAdapter(FeedbackActivity.this,listitme);
	  listView.setAdapter(fankuiAdapter);
	  listlayout();
  }
  
  /**
   * Sets listView's height to the rows' measured heights plus the dividers between them plus 10
   * px, so every row shows at once; measure(0,0) asks for each row's natural height. Three 100 px
   * rows with a 2 px divider give 300 + 4 + 10 = 314; with no rows the divider term is negative,
   * so 0 - 2 + 10 = 8.
   */
  private void listlayout() {
		int totalHeight = 0;
		for(int i=0; i<fankuiAdapter.getCount(); i++){
            View listItem = fankuiAdapter.getView(i, null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight()*(fankuiAdapter.getCount()-1)) + 10;
        listView.setLayoutParams(params); 
	}
  
  /**
   * ListView测量处理
   * @param feedList
   */
  private void showlist(ArrayList<Feedbackbean> feedList){
  	// Each map key matches the from array given to the SimpleAdapter below; msgtime takes the
  	// finish time.
  	ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		for (int i=0; i< feedList.size(); i++){
			Feedbackbean bean = feedList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msgstate", bean.getMsgstate());
			map.put("msgdealresult", bean.getMsgdealresult());
			map.put("msgtime", bean.getFinishtime());
			listitem.add(map);
		}
  	
  	
  	SimpleAdapter adapter = new SimpleAdapter(this, listitem,
				R.layout.feedback_info_item, new String[] { "msgstate", "msgdealresult", "msgtime" }, new int[] {
						R.id.msgstate, R.id.msgdealresult, R.id.msgtime });
		feedlistview.setAdapter(adapter);
		
		
		
		// Same sizing as listlayout without the 10 px margin: two 80 px rows with a 1 px divider
		// give 161.
		int totalHeight = 0;
		for(int i=0; i<adapter.getCount(); i++){
            View listItem = adapter.getView(i, null, feedlistview);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = feedlistview.getLayoutParams();
        params.height = totalHeight +  (feedlistview.getDividerHeight()*(adapter.getCount()-1));
        feedlistview.setLayoutParams(params);   
  }
  
  /**
   * 处理图片
   * @param filelist
   */
  private void refrushGallery(ArrayList<String> filelist) {
		// From thhandler, filelist is attatchmentlist itself, which the click handler indexes by
		// position, so grid positions match.
		adapter = new ImageAdapter(FeedbackActivity.this, filelist);
		adapter.createReflectedImages(false);
		adapter.notifyDataSetChanged();
		picgridview.setAdapter(adapter);
		picgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filestr = attatchmentlist.get(position);
				// Chosen by file extension: .jpg opens ZoomPicActivity with the path under
				// "picpath", audio and video extensions go to openFile with a wildcard MIME type,
				// and anything else, such as the defaultpic.png placeholder, does nothing.
				if (filestr.endsWith(".jpg")) {
					Intent it = new Intent(FeedbackActivity.this, ZoomPicActivity.class);
					Bundle blBundle = new Bundle();
					blBundle.putString("picpath", filestr);
					it.putExtra("bundle", blBundle);
					startActivity(it);
				} else if (filestr.endsWith(".amr") || filestr.endsWith(".wav") || filestr.endsWith(".mp3")) {
					openFile(filestr, "audio/*");
				} else if (filestr.endsWith(".3gp") || filestr.endsWith(".mp4")) {
					openFile(filestr, "video/*");
				}

			}
		});
	}
  
  private void openFile(String path, String filetype) {
		File f = new File(path);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), filetype);
		startActivity(intent);
	}
  
  
  
	/**
	 * 线程
	 */
	private Runnable Runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread and changes no views; it reports only through thhandler.
			ArrayList<Feedbackbean> fbaList = new ArrayList<Feedbackbean>();
			fbaList = eventdata.getDealresult(msgid);// 获取反馈信息
			// An empty result sends STATE_ERROR, which keeps the result section hidden.
			if (fbaList.size() > 0) {
				// Cleared once, so the attachments of every entry with pictures are kept.
				attatchmentlist.clear();
				for (int i =0; i< fbaList.size(); i++) {
					Feedbackbean fubean = fbaList.get(i);
					// Entries with a picture array add only attachments; the rest become text rows
					// in feedList.
					if (fubean.getPicpath() != null) {
						String[] picarray = fubean.getPicpath();
						String mediaUrl = getResources().getString(R.string.mediaurl);
						if (picarray != null && picarray.length > 0) {
							for (int j = 0; j < picarray.length; j++) {
								// Each name is prefixed with the mediaurl string resource and
								// downloaded; the returned local path is what the grid uses.
								String imageUri = mediaUrl + picarray[j];
								String picpath = BitmapUtils.getbitmapAndwrite(imageUri);
								// A failed download still adds a placeholder, so grid positions
								// keep matching the picture names.
								if (picpath == null || picpath.equalsIgnoreCase("")) {
									picpath = "defaultpic.png";
								}
								attatchmentlist.add(picpath);
							}
						}

					} else {
						feedList.add(fubean);
					}
				}

				// Sent only after both lists are complete, so the handler never reads them
				// half-filled.
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", STATE_FINISH);
				msg.setData(b);
				thhandler.sendMessage(msg);
			} else {
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}
	};
  
	 /**
	  * Created with the activity on the main thread, so handleMessage runs where views may be
	  * changed.
	  */
	 private final Handler thhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int tpye = msg.getData().getInt("type");
				switch (tpye) {
				case STATE_FINISH:
					rllistview.setVisibility(View.VISIBLE);
					refrushGallery(attatchmentlist);// 处理附件
					showlist(feedList);// 显示批示、追加信息
					break;
				case STATE_ERROR:
					rllistview.setVisibility(View.GONE);
					break;
				}
			}
		};
  
  /**
	 * listview item点击事件
	 */
	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Position 0 is the only popup row (补充); it opens MsgInfoActtivity with type "2" and
			// the current fujianid and msgid.
			if (position == 0){
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				Intent itIntent = new Intent(FeedbackActivity.this, MsgInfoActtivity.class);
				Bundle bl = new Bundle();
				bl.putString("type", "2");
				bl.putString("fujianid", fujianid);
				bl.putString("msgid", msgid);
				itIntent.putExtra("bundle", bl);
				startActivity(itIntent);
			}
		}
	};
  
  
  
  @Override
	public void onClick(View v) {
		if (v == backbtn) {
			finish();
		}
		// The title-bar button toggles the popup: a tap while it shows closes it, otherwise it is
		// built only in the 待处理 state.
		if (v == deletebtn) {
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				if(state.equalsIgnoreCase("待处理")){
					initmPopupWindowView(v);
					popupwindow.showAsDropDown(v, 0, 5);
				}
				
			}

		} else {
			// Any other click, including back, closes an open popup.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		}
	}
	/**
	 * Builds one 补充 row in the 待处理 state and none otherwise, then shows the popup below view. xPos
	 * centres it: a 720 px screen and a 200 px popup give 360 - 100 = 260.
	 */
	public void initmPopupWindowView(View view) {
		// 自定义控件集合
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();

		if (state.equalsIgnoreCase("待处理")) {
			HashMap<String, Object> sendmap = new HashMap<String, Object>();
			sendmap.put("pop_img", R.drawable.menu_pic_zhuanfa_press);
			sendmap.put("gongnengtv", "补充");
			listitem.add(sendmap);

		}

		PopWindow pWindow = new PopWindow(this, listitem);
		popupwindow = pWindow.getPopupwindow();

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupwindow.getWidth() / 2;

		popupwindow.showAsDropDown(view, xPos, 0);
		popListView = pWindow.getmListView();
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, listitem, R.layout.popwindowitem,
				new String[] { "pop_img", "gongnengtv" }, new int[] { R.id.pop_img, R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);

	}
}
