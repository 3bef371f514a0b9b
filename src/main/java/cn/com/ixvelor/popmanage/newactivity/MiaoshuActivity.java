/*
 * Runs a message-thread screen where text, photos, videos, audio, files and a location become
 * MsginfoBean entries in msgArrays. send() saves each entry locally through Eventdata and hands it
 * to a new worker thread. The worker reports back to thhandler with a Bundle "type" code, and
 * thhandler refreshes the list on the UI thread. A text send has to succeed first, because its
 * returned id is kept in msgid and every later attachment is uploaded under that id. The keyboard
 * listener and the text watcher switch surebtn between an attachment-panel toggle and a send
 * button.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.adapter.MsginfoAdapter;
import cn.com.ixvelor.popmanage.baidumap.LocationOverlayDemo;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.help.SdcardInfo;
import cn.com.ixvelor.popmanage.help.tupianchuli;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.tools.PopWindow;

import com.example.popmanage_v2.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  类名称：MiaoshuActivity
 *  类描述：事件编辑界面，可以在此处进行拍照，视频录制，文字编辑及定位的操作
 */
public class MiaoshuActivity extends Activity implements View.OnClickListener {
	/**
	 * Values 0 to -3 and 5, 6 are the "type" codes read by thhandler. Values 1 to 4 and 7 are
	 * request codes that onActivityResult switches on.
	 */
	private static final int FOCUS_CHANGE = 0;
	private static final int CLOSE_FUJIAN = -1;
	private static final int SHOW_FUJIAN = -2;
	private static final int SHOW_SEND = -3;
	private static final int STATE_FINISH = 5;// 发送完成
	private static final int STATE_ERROR = 6;// 发送失败
	private static final int LOCATION = 7;//定位标识
	// 拍照
	private static final int TAKE_PICTURE = 1;
	// 录制视频
	private static final int TAKE_VIDEO_FROM_CAMERA = 2;
	// 录制音频
	private static final int VOICE = 3;
	// 本地文件
	private static final int FUJIAN = 4;
	private GridView gridView;// 巧助记表

	private ListView listView;// 信息列表
	private EditText mEditTextContent;
	private Eventdata eventdata;
	private ImageButton surebtn;// 发送。变 附件btn
	/**
	 * True while the attachment panel is hidden, so the next press of surebtn in attachment mode
	 * opens it. Only the SHOW_FUJIAN and CLOSE_FUJIAN handler cases flip it.
	 */
	private boolean isclike = true;// 控制附件窗口是不是显示，默认不显示
	private RelativeLayout waitlayout;// 显示通信中。。。loading
	private TextView instxt;// 显示操作说明
	private ImageButton backbtn;// 返回按钮
	private ImageButton locationbtn;// 定位按钮
	private TextView titletv;// 标题
	private ListView popListView;
	private LinearLayout fujianline;
	/**
	 * True means surebtn toggles the attachment panel, false means it sends the typed text. The
	 * text watcher and the keyboard layout listener set it, and SHOW_SEND redraws the button to
	 * match.
	 */
	private boolean issend = true;// 控制附件btn 变 发送btn 的标识;默认附件btn
	/**
	 * Checked before a photo or video capture starts; a true value blocks both with a toast.
	 */
	boolean isRecording = false;// 录音
	private ImageButton deletebtn;// 删除
	private PopupWindow popupwindow;// 功能列表popupwindow

	private List<Map<String, Object>> girdlist = new ArrayList<Map<String, Object>>();// Grid数据源
	private List<MsginfoBean> msgArrays = new ArrayList<MsginfoBean>();// 填充信息列表用数据源
	private MsginfoAdapter msgAdapter;// 消息列表adapter
	private MsginfoBean msgbean;
	/**
	 * Filled from SdcardInfo in checkSdcardInfo. Both photo and video paths are built under
	 * File_Cur.
	 */
	private String File_Cur = "";// 原始图片保存地址
	private String File_Video = "";// 录像地址
	private String File_Voice = "";// 录音地址
	private String picfile;// 拍照的图片地址
	private String videofile;// 录制视频的文件地址
	private boolean hadstoragecard = false;// sd卡是否存在;默认不存在
	private boolean storageisfull = false;// sd卡是否已满;默认未满
	private String voicefle = "";
	/**
	 * Server id of the thread's first successful text send, or the id passed in by the caller. It
	 * stays "" until then, and attachments fail while it is empty.
	 */
	private String msgid = "";
	/**
	 * Stored on every bean as its msglistid, grouping them into one thread. A fresh id is made
	 * when the caller passes none.
	 */
	private String fujianid = "";// 附件列表id
	/**
	 * Read on leaving: "1" saves the first bean with saveMsg1, any other value updates it with
	 * updateMsg1.
	 */
	private String type = "";// 界面来源标识
	/**
	 * True while delete checkboxes are shown. The next back press clears them instead of closing
	 * the screen.
	 */
	private boolean isDelete = false;// 控制删除动作显示/隐藏

	// listview 长按事件
	private AdapterView.OnItemLongClickListener onitemlongclick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			  // Beans with issend "1" get the thread_delete menu, where item 0 deletes. Every
			  // other bean gets thread_menu, where item 1 deletes. Other items do nothing.
			  // Deleting removes the bean from the list and from local storage, then refreshes the
			  // list.
			  final MsginfoBean bean = msgArrays.get(position);
			  if (bean.getIssend().equalsIgnoreCase("1")) {//发送成功
			   AlertDialog.Builder builder = new AlertDialog.Builder(MiaoshuActivity.this);
			   builder.setTitle("");
			   builder.setItems(R.array.thread_delete, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			     switch (which) {
			     case 0:
			      msgArrays.remove(position);
			      eventdata.deletemsgitemInfo(bean);
			      msgAdapter.notifyDataSetChanged();
			      break;
			     }
			    }
			   });
			   builder.show();
			  } else {
			   AlertDialog.Builder builder = new AlertDialog.Builder(MiaoshuActivity.this);
		        builder.setTitle("");
		        builder.setItems(R.array.thread_menu, new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		          switch (which) {
		          case 1:
		           msgArrays.remove(position);
		           eventdata.deletemsgitemInfo(bean);
		           msgAdapter.notifyDataSetChanged();
		           break;
		          }
		         }
		        });
		        builder.show();
			  }
			  // Returning false leaves the long press unconsumed.
			  return false;  
		}
	};
	/**
	 * 巧居表里的功能点击监听
	 * 点击跳转到相应的界面
	 */
	private AdapterView.OnItemClickListener gridlistener = new AdapterView.OnItemClickListener() {// 表格单击监听

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the order of initGrid: 0 is photo and 1 is video. Positions 2 and 3
			// have no branch here, so tapping them does nothing.
			if (position == 0) {//点击拍照功能
				// Checks run in order: recording, card missing, card full. The first one that
				// fails shows a toast and stops the capture.
				if (isRecording) {
					Toast.makeText(MiaoshuActivity.this, "请先停止录音", Toast.LENGTH_LONG).show();
					return;
				}
				if (!hadstoragecard) {
					Toast.makeText(MiaoshuActivity.this, "存储卡不存在，无法拍照", Toast.LENGTH_LONG).show();
					return;
				}

				if (storageisfull) {
					Toast.makeText(MiaoshuActivity.this, "存储卡已满，无法拍照", Toast.LENGTH_LONG).show();
					return;
				}

				try {
					String filename = Gongju.file_name() + ".jpg";
					// The path is kept in picfile because EXTRA_OUTPUT makes the camera write to
					// this file. onActivityResult later reads it from there rather than from the
					// result intent.
					picfile = File_Cur + File.separator + filename;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(File_Cur, filename);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, TAKE_PICTURE);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (position == 1) {
				if (isRecording) {
					Toast.makeText(MiaoshuActivity.this, "请先停止录音", Toast.LENGTH_LONG).show();
					return;
				}
				if (!hadstoragecard) {
					Toast.makeText(MiaoshuActivity.this, "存储卡不存在，无法录制视频", Toast.LENGTH_LONG).show();
					return;
				}

				if (storageisfull) {
					Toast.makeText(MiaoshuActivity.this, "存储卡已满，无法录制视频", Toast.LENGTH_LONG).show();
					return;
				}
				String filename = Gongju.file_name() + ".mp4";
				// As with photos, onActivityResult sends this stored path, not a path taken from
				// the returned intent.
				videofile = File_Cur + File.separator + filename;
				Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				File f = new File(File_Cur, filename);
				Uri u = Uri.fromFile(f);
				mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(mIntent, TAKE_VIDEO_FROM_CAMERA);
			}
		}
	};
	/**
	 * popupwindow
	 * 勾选侦听
	 * 
	 */
	private AdapterView.OnItemClickListener listviewItemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup's only row is "删除". With a non-empty list this turns on delete mode and
			// marks every bean "1". With an empty list it passes "" and leaves isDelete unchanged.
			String isDel = "";
			if (listView.getCount() > 0) {
				isDel = "1";
				isDelete = true;
			}
			delete(isDel);// 设置显示指定  listview  的checkbox
			if ((popupwindow != null) && popupwindow.isShowing()) {
				popupwindow.dismiss(); // 关闭
			}
		}
	};
	/**
	 * message任务线程: sends the bean it is handed, not whatever the msgbean field holds later
	 */
	private Runnable sendTask(final MsginfoBean msgbean) {// 发送信息
		// The worker sends the bean it was given. A later send() that replaces the msgbean field
		// does not change what an earlier worker sends.
		return new Runnable() {

		@Override
		public void run() {
			// The branch is chosen by content, not by type. Text (type "1") and location (type
			// "4") carry content. Photos, videos and audio have empty content and take the
			// attachment branch.
			if (msgbean.getContent().length() > 0) { // 发送文字信息
				// A non-empty returned id means success. It is kept in the msgid field so later
				// attachments on this screen are uploaded under it; a failed send leaves it as it was.
				String sentid = eventdata.sendcontent(msgbean);// 发送信息
				// A success or failure message is posted only when updateMsginfo1 returns true. If
				// it returns false, the list is not refreshed by this send.
				if (!sentid.equalsIgnoreCase("")) { // 发送信息成功
					msgid = sentid;
					msgbean.setIssend("1");
					msgbean.setMsgid(msgid);
					if (eventdata.updateMsginfo1(msgbean)) {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("type", STATE_FINISH);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}

				} else {// 发送失败
					msgbean.setIssend("2");// 发送失败
					if (eventdata.updateMsginfo1(msgbean)) {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("type", STATE_ERROR);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}
				}

			} else { // 发送附件
				// Without msgid the bean is marked failed, and the STATE_ERROR toast then asks the
				// user to send text first.
				if (!msgid.equalsIgnoreCase("")) {// 先发送内容再发送附件
					String path = "";
					// 先判断附件的类型
					if (msgbean.getPic().length() > 0) {
						path = msgbean.getPic();
					} else if (msgbean.getVideo().length() > 0) {
						path = msgbean.getVideo();
					} else if (msgbean.getAudio().length() > 0) {
						path = msgbean.getAudio();
					}
					String type = msgbean.getType();
					File file = new File(path);
					String[] array = Gongju.getSystemtime().split("-");
					if (array[1].startsWith("0")) {
						String month = array[1].substring(1);
						array[1] = month;
					}
					if (array[2].startsWith("0")) {
						String day = array[2].substring(1);
						array[2] = day;
					}
					String insqlpath = array[0] + "/" + array[1] + "/" + array[2] + "/" + msgid + "/" + file.getName();
					// Three steps run in order: upload the file, record its media info, then write
					// the local record. The record is written once before and once after issend
					// becomes "1". STATE_FINISH is posted only when every step returns true. If
					// the first local write fails, nothing is posted and the bean keeps issend
					// "0".
					if (eventdata.sendMedia(path, msgid)) {
						if (eventdata.sendMdiainfo(msgid, type, insqlpath)) {
							if (eventdata.updateMsginfo1(msgbean)) {// 发送成功
								msgbean.setIssend("1");
								msgbean.setMsgid(msgid);
								if (eventdata.updateMsginfo1(msgbean)) {
									Message msg = thhandler.obtainMessage();
									Bundle b = new Bundle();
									b.putInt("type", STATE_FINISH);
									msg.setData(b);
									thhandler.sendMessage(msg);
								}
							}
						} else {// 添加相关媒体信息失败
							msgbean.setIssend("2");// 发送失败
							if (eventdata.updateMsginfo1(msgbean)) {
								Message msg = thhandler.obtainMessage();
								Bundle b = new Bundle();
								b.putInt("type", STATE_ERROR);
								msg.setData(b);
								thhandler.sendMessage(msg);
							}
						}
					} else {// 媒体文件发送失败
						msgbean.setIssend("2");// 发送失败
						if (eventdata.updateMsginfo1(msgbean)) {
							Message msg = thhandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("type", STATE_ERROR);
							msg.setData(b);
							thhandler.sendMessage(msg);
						}
					}
				} else { // 没有成功发送过信息
					msgbean.setIssend("2");// 发送失败
					if (eventdata.updateMsginfo1(msgbean)) {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("type", STATE_ERROR);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}
				}
			}
		}
	};
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. That lets worker threads change views only through it.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getInt returns 0 when the key is absent, which is the FOCUS_CHANGE code.
			int type = msg.getData().getInt("type");
			switch (type) {

			case FOCUS_CHANGE:// 修改surebtn 的 focus 属性
				// Moves focus from the edit text to surebtn and hides the soft keyboard, so its
				// focus listener takes the "lost focus" path.
				surebtn.setFocusableInTouchMode(true);
				surebtn.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
				break;

			case SHOW_FUJIAN:// 显示附件按钮
				fujianline.setVisibility(View.VISIBLE);
				isclike = false;
				break;

			case CLOSE_FUJIAN:// 关闭附件按钮
				fujianline.setVisibility(View.GONE);
				isclike = true;
				break;

			case SHOW_SEND:// 显示发送button

				if (issend) {// 附件button
					surebtn.setBackgroundResource(R.drawable.type_button_style);
				} else {// 发送button
					surebtn.setBackgroundResource(R.drawable.market_toolbar_share_normal);
				}
				break;
			case STATE_FINISH: // 发送成功
				msgAdapter.notifyDataSetChanged();
				// Selecting index count - 1 scrolls the list to its newest item.
				listView.setSelection(listView.getCount() - 1);
				break;
			case STATE_ERROR: // 发送失败
				msgAdapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);// 滚动到底部+
				// An empty msgid means no text has ever been sent, so the failure was an
				// attachment sent too early.
				if (msgid.equalsIgnoreCase("")) {
					Toast.makeText(MiaoshuActivity.this, "请先发送文字 再发送附件", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MiaoshuActivity.this, "信息发送失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bianji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		eventdata = new Eventdata(this);

		// The caller must supply a Bundle under "bundle"; without it getBundleExtra returns null
		// and the next line throws.
		Bundle bl = getIntent().getBundleExtra("bundle");
		fujianid = bl.getString("fujianid");
		if(fujianid==null){
			fujianid =Gongju.file_name();
		}else{
			// Existing thread messages replace the empty list before initView builds the adapter
			// over msgArrays.
			msgArrays =eventdata.getmsgInfoList1(fujianid);
		}
		
		type = bl.getString("type");
		msgid = bl.getString("msgid");// 修改调至来的界面;新建为""
		if (msgid == null) {
			msgid = "";// 新建
		}
		

		// This order is required. initView finds gridView and mEditTextContent, which initGrid and
		// editListener then use, and storage state must be known before any capture.
		checkSdcardInfo();
		initView();
		initGrid();
		editListener();
	}

	// 得到sd卡的相关信息
	private void checkSdcardInfo() {

		SdcardInfo sd = new SdcardInfo();
		File_Cur = SdcardInfo.File_Cur;// 原始图片保存地址
		File_Video = SdcardInfo.File_Video;// 视频保存路径
		File_Voice = SdcardInfo.File_Voice;// 音频保存路径
		hadstoragecard = sd.isExistSDcard();
		// Fullness is checked only when a card exists. With no card storageisfull stays false, but
		// hadstoragecard already blocks capture.
		if (hadstoragecard) {
			storageisfull = sd.Sdcardisfull();
		}
	}

	private void initView() {
		deletebtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		deletebtn.setOnClickListener(this);
		backbtn = (ImageButton) this.findViewById(R.id.set_backButton);
		backbtn.setBackgroundResource(R.drawable.back_btn_style);
		backbtn.setOnClickListener(this);
		titletv = (TextView) this.findViewById(R.id.set_titleTextView);
		titletv.setText("在线反映");// 界面名称
		locationbtn = (ImageButton) findViewById(R.id.set_locationButton);// 定位
		locationbtn.setOnClickListener(this);
		
		waitlayout = (RelativeLayout) findViewById(R.id.waitlayout);
		waitlayout.setVisibility(View.GONE);
		instxt = (TextView) findViewById(R.id.instxt);
		instxt.setVisibility(View.GONE);

		surebtn = (ImageButton) findViewById(R.id.btn_send);
		surebtn.setOnClickListener(this);
		fujianline = (LinearLayout) findViewById(R.id.fujianline);
		fujianline.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is given msgArrays, and the rest of this class changes that list and then
		// calls notifyDataSetChanged.
		msgAdapter = new MsginfoAdapter(MiaoshuActivity.this, msgArrays, msgid);
		listView.setAdapter(msgAdapter);
		listView.setOnItemLongClickListener(onitemlongclick);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		final View activityRootView = findViewById(R.id.root_layout);
		ViewTreeObserver vto = activityRootView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int preHeight = 0;

			@Override
			public void onGlobalLayout() {
				// A gap over 200 px between the root and the content height is taken as the
				// keyboard being open. For example, root 1920 and content 1100 give 820, so text
				// in the field switches surebtn to send. preHeight makes it act only when the gap
				// changes, not on every layout pass.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight(); // 获取根视图和其可见视图的高度差
				System.out.println("height differ = " + heightDiff);
				if (preHeight != heightDiff) {
					preHeight = heightDiff;
					if (heightDiff > 200) {// 键盘已显示
						String editString = mEditTextContent.getText().toString();
						if (editString != null && !editString.equalsIgnoreCase("")) {
							issend = false;
						} else {
							issend = true;
						}

					} else {
						// With the keyboard closed, surebtn always becomes the attachment toggle,
						// even if text remains in the field.
						issend = true;
					}
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", SHOW_SEND);
					msg.setData(b);
					thhandler.sendMessage(msg);

				}
			}
		});

	}

	// 初始化gridView
	private void initGrid() {
		// Insertion order fixes the grid positions that gridlistener switches on.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.app_panel_pic_icon);
		map1.put("text", "拍照");
		girdlist.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("image", R.drawable.app_panel_voice_icon);
		map2.put("text", "视频");
		girdlist.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.drawable.app_panel_voiceinput_icon);
		map3.put("text", "录音");
		girdlist.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("image", R.drawable.app_panel_fav_icon);
		map4.put("text", "文件");
		girdlist.add(map4);

		// Binds each map's "image" drawable id to image_view and its "text" to type_view.
		SimpleAdapter griditemAdapter = new SimpleAdapter(this, girdlist, R.layout.gridview_item,
				new String[] { "image", "text" }, new int[] { R.id.image_view, R.id.type_view });
		gridView.setAdapter(griditemAdapter);
		gridView.setOnItemClickListener(gridlistener);
	}

	// 控制edittext 焦点事件
	private void editListener() {

		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus makes surebtn non-focusable and closes the attachment panel.
				// Losing focus hides the keyboard.
				if (hasFocus) {// 获得焦点时关闭附件显示

					surebtn.setFocusableInTouchMode(false);
					surebtn.clearFocus();
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", CLOSE_FUJIAN);
					msg.setData(b);
					thhandler.sendMessage(msg);

				} else {// 失去焦点关闭键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);

				}

			}
		});

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text makes surebtn the send button. Clearing the field, as send()
				// does, turns it back into the attachment toggle.
				String editString = mEditTextContent.getText().toString();
				if (editString != null && !editString.equalsIgnoreCase("")) {
					issend = false;
				} else {
					issend = true;
				}

				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", SHOW_SEND);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// In attachment mode, a focused edit text first gets a FOCUS_CHANGE message, then the
		// panel is toggled from isclike. The handler processes the two messages in the order they
		// are posted.
		if (v == surebtn) {
			if (issend) {
				if (mEditTextContent.hasFocus()) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", FOCUS_CHANGE);
					msg.setData(b);
					thhandler.sendMessage(msg);

				}
				if (isclike) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", SHOW_FUJIAN);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} else {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", CLOSE_FUJIAN);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			} else {
				String contString = mEditTextContent.getText().toString();
				// issend is false only after a listener saw non-empty text, so this sends the
				// typed text as type "1".
				send(contString, "", "", "", "1");
			}
		} else if (v == backbtn) {
			// For type "1" the first bean is saved before finishing. Unlike onBackPressed, this
			// path does not set msgid on the bean and does nothing for other types.
			if(type.equals("1")){
				if(msgArrays.size()>0){
					MsginfoBean bean= msgArrays.get(0);
					eventdata.saveMsg1(bean);
				}
			}
			finish();
		}else if(v==deletebtn){
			if ((popupwindow != null) && popupwindow.isShowing()) {
				popupwindow.dismiss(); // 关闭
			}else{
				initmPopupWindowView(v);
				popupwindow.showAsDropDown(v, 0, 5);
			}	
		}else{
			if ((popupwindow != null) && popupwindow.isShowing()) {
				popupwindow.dismiss(); // 关闭
			}
		}
		
		// Opens the location screen with "type" "0". Its result comes back under the LOCATION
		// request code.
		if(v==locationbtn){
			Intent itIntent =new Intent(this,LocationOverlayDemo.class);
			 Bundle bl= new Bundle();
	            bl.putString("type", "0");
	            itIntent.putExtra("bundle", bl);
	            startActivityForResult(itIntent, LOCATION);
		}
	}
	
	/**
	 * 初始化popupwindow
	 */
	public void initmPopupWindowView(View view) {
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("pop_img", R.drawable.doodle_clear);
		newmap.put("gongnengtv", "删除");
		listitem.add(newmap);
		PopWindow pWindow= new PopWindow(this,listitem);
		 popupwindow= pWindow.getPopupwindow();
		// 获取窗口属性
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Centres the popup horizontally. A 1080-wide display and a 400-wide popup give 540 - 200
		// = 340.
		int xPos = wm.getDefaultDisplay().getWidth() / 2 - popupwindow.getWidth() / 2;
		popupwindow.showAsDropDown(view, xPos, 0);
		popListView= pWindow.getmListView();
		
		// 生成适配器，数组===》ListItem
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, listitem, R.layout.popwindowitem, new String[] { "pop_img",
				"gongnengtv" }, new int[] { R.id.pop_img, R.id.gongnengtv });

		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);
	}

	/**
	 * Writes isDel on every bean shown: "1" when delete mode is entered, "0" when it is left, and
	 * "" from an empty-list tap. The adapter is then told to redraw.
	 */
	private void delete(String isDel) {
		MsginfoAdapter ad = (MsginfoAdapter) listView.getAdapter();
		for (int i = 0; i < listView.getCount(); i++) {
			MsginfoBean bean1 =(MsginfoBean) ad.getItem(i);
			bean1.setisDel(isDel);
		}
		ad.notifyDataSetChanged();
	}
   

	
	/**
	 * Each new bean starts with issend "0", the current msgid and the given type code. Callers
	 * pass "1" text, "0" photo, "3" video, "2" audio and "4" location. The bean is shown and saved
	 * locally before its worker thread starts, so a failed send still leaves a stored entry.
	 */
	private void send(String content, String picfile, String videofile, String voicefile, String type) {

		String date = Gongju.GetSystime();
		msgbean = new MsginfoBean();
		msgbean.setCreatdate(date);
		msgbean.setContent(content);
		msgbean.setPic(picfile);
		msgbean.setVideo(videofile);
		msgbean.setAudio(voicefile);
		msgbean.setMsglistid(fujianid);
		msgbean.setIssend("0");// 正在发送
		msgbean.setType(type);
		msgbean.setMsgid(msgid);
		msgbean.setisDel("0");
		msgArrays.add(msgbean);
		msgAdapter.notifyDataSetChanged();
		mEditTextContent.setText("");
		listView.setSelection(listView.getCount() - 1);// 滚动到底部+
		eventdata.saveMsginfo1(msgbean);// 保存发送的信息
		// The worker is handed this bean, so a later send cannot change what it sends.
		Thread td = new Thread(sendTask(msgbean));
		td.start();
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE: // 摄像头

			if (resultCode == RESULT_OK) {
				try {
					// The captured photo is scaled with 640 by 480 and rewritten in place as JPEG
					// at quality 80; if scaling fails, the photo is kept as taken. The message is sent
					// even if this step throws.
					Bitmap bitmap = tupianchuli.scalePicture(picfile, 640, 480);// 对图片进行压缩处理
					// If scaling returns null, the photo is sent as taken. An exception here is
					// logged and the photo is still sent.
					if (bitmap != null) {
					File myCaptureFile = new File(picfile);
					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
					}
						bitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				send("", picfile, "", "", "0");
			}
			break;

		case TAKE_VIDEO_FROM_CAMERA:// 视频录制

			if (resultCode == RESULT_OK) {
				try {
					// Opens and closes the returned Uri. If that throws an IOException, the video
					// is not sent.
					this.getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream().close();
					File videoDir = new File(File_Video);
					if (!videoDir.exists()) {
						videoDir.mkdirs();
					}
					send("", "", videofile, "", "3");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		case VOICE:// 录音
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getBundleExtra("bundle");// 从Bundle中取出数据
				ArrayList<String> fujianList = mBundle.getStringArrayList("fujianstr");
				// Each returned path becomes its own audio message of type "2".
				for (int i = 0; i < fujianList.size(); i++) {
					String fujianstring = fujianList.get(i);
					send("", "", "", fujianstring, "2");
				}
			}
			break;
		case FUJIAN://文件
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getBundleExtra("bundle");// 从Bundle中取出数据
				ArrayList<String> fujianList = mBundle.getStringArrayList("fujianstr");
				for (int i = 0; i < fujianList.size(); i++) {
					String fujianstring = fujianList.get(i);
					// Names containing ".png" or ".jpg" are sent as photos, and anything else as
					// type "3" video. A picture whose getpicsize result exceeds 200*1024 = 204800,
					// such as 300000, is replaced by the path getpicpath returns.
					if(fujianstring.contains(".png")||fujianstring.contains(".jpg")){
						int size =eventdata.getpicsize(fujianstring);
						Log.i("size is ", size+"");
						if(size>200*1024){
							fujianstring = eventdata.getpicpath(fujianstring);
						}
						send("", fujianstring, "", "", "0");
					}else{
						send("", "", fujianstring, "", "3");
					}
					
				}
			}
			break;
		case LOCATION:// 定位
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getBundleExtra("bundle");// 从Bundle中取出数据
				String strInfo= mBundle.getString("strInfo");
				// The location text travels as content, so the worker treats it as text, and its
				// success can set msgid.
				send(strInfo, "", "", "", "4");//定位信息
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press in delete mode only clears the checkboxes. Otherwise the first bean
		// gets the current msgid and is saved for type "1" or updated for any other type before
		// finishing.
		if (isDelete) {
			String isDel = "0";
			isDelete = false;
			delete(isDel);
		} else {
			if(type.equals("1")){
				if(msgArrays.size()>0){
					MsginfoBean bean= msgArrays.get(0);
					bean.setMsgid(msgid);
					eventdata.saveMsg1(bean);
				}
			}else{
				if(msgArrays.size()>0){
					MsginfoBean bean= msgArrays.get(0);
					bean.setMsgid(msgid);
					eventdata.updateMsg1(bean);
				}
			}

			finish();
		}
	}
}
