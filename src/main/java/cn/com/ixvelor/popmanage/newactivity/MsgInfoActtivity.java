/*
 * Lets the user write a text description, attach up to nine photos, videos, audio recordings or
 * gallery images, and then either save it locally through Eventdata or hand it to SendmsgService
 * for sending. onCreate reads fujianid, type and msgid from the "bundle" extra. For type "1" with
 * an existing id, it reloads the stored record and splits its ';'-joined paths back into
 * attatchmentlist. Capture buttons start other activities, and onActivityResult appends each
 * returned file path to attatchmentlist before refrushGallery redraws the grid and the count. The
 * title-bar button opens a popup menu whose items send, save or switch to delete mode; sending
 * reports back through a Messenger to thhandler.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.adapter.ImageAdapter;
import cn.com.ixvelor.popmanage.adapter.VoicelistAdapter;
import cn.com.ixvelor.popmanage.baidumap.LocationOverlayDemo;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.help.SdcardInfo;
import cn.com.ixvelor.popmanage.help.tupianchuli;
import cn.com.ixvelor.popmanage.service.SendmsgService;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.tools.PopWindow;
import cn.com.ixvelor.popmanage.tools.RecordButton2;
import cn.com.ixvelor.popmanage.tools.RecordButton2.OnFinishedRecordListener;
import cn.com.ixvelor.popmanage.video.RecordVideo;

import com.example.popmanage_v2.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself listens for clicks on the title-bar views, while the attachment buttons use
 * btnOnclicklistener and the popup menu uses listviewItemclick.
 */
public class MsgInfoActtivity extends Activity implements OnClickListener{
	private ImageButton backbtn;
	/**
	 * Values 1 to 5 and 10 are request codes matched in onActivityResult, while 6 to 9 are the
	 * "state" values that thhandler reads from SendmsgService replies.
	 */
	private final static int TAKE_PICTURE = 1;    //拍摄照片标志	
	private final static int TAKE_VIDEO_FROM_CAMERA = 2;    //录制视频标志
	private final static int VOICE = 3;    //录音标志
	private final static int FUJIAN = 4;   //选择附件的标志
	private final static int LOCATION = 5;    //位置定位标志
	private final static int STATE_FINISH=6;
	private final static int STATE_ERROR=7;
	private final static int STATE_FUJIAN_ERROR=8;
	private final static int STATE_SERVICE_ERROR=9;
	private final static int TAKE_VIDEO_FROM_MYSELF = 10;    //自定义录制视频标志
	private List<Map<String, Object>> girdlist = new ArrayList<Map<String, Object>>();
	/**
	 * These three directories are filled by checkSdcardInfo from SdcardInfo before any capture
	 * button can be used.
	 */
	private String File_Cur ="";
	private String File_Video="";
	private String File_Voice="";
	private ImageButton picbtn,videobtn,favbtn,deletebtn,locationbtn;
	private RecordButton2 voicebtn;
	/**
	 * Each of these holds a single new file path right after a capture, but after mediastr runs it
	 * holds a ';'-joined list of every attachment of that kind, which is what sendOrsave stores.
	 */
	private String picfile,videofile,voicefile;
	private TextView titletv;
	private RelativeLayout waitlayout;
	private TextView numtext,locationtext;
	private ImageAdapter adapter;
	private VoicelistAdapter voiceadapter;
	private GridView gridView,attatchmentgrid;
	private EditText msgedit;
	private ProgressDialog pd;
	/**
	 * storageisfull is only tested when a card exists, so without a card it stays false and the
	 * "no card" message is shown instead.
	 */
	private boolean hadstoragecard=false;
	private boolean storageisfull=false;
	private ArrayList<String> picList =new ArrayList<String>();
	private ArrayList<String> voiceList =new ArrayList<String>();
	private ArrayList<String> videoList =new ArrayList<String>();
	private PopupWindow popupwindow; 
	boolean isRecording=false;
	private ListView popListView,voicelistview;
	/**
	 * Every attachment path in the order shown in the grid; its size plus attvoicelist's size is
	 * shown as "n/9" and kept at or below nine by the add paths that check it.
	 */
	private ArrayList<String> attatchmentlist=new ArrayList<String>();
	private ArrayList<String> attvoicelist=new ArrayList<String>();
	private Eventdata eventdata;
	private MsginfoBean msgbean;
	private String msgstr="";
	/**
	 * Key of the stored record; a new message gets a fresh value from Gongju.file_name() in
	 * onCreate.
	 */
	private String fujianid;
	private String msgid="";
	/**
	 * "1" loads an existing record and adds a Save item to the menu, and "2" gives a new record a
	 * generated xuid; the value is also passed on to SendmsgService.
	 */
	private String type="";
	/**
	 * While true, tapping a grid item removes it instead of opening it; onBackPressed turns the
	 * mode off again.
	 */
	private boolean isDelete=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.msginfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		eventdata=new Eventdata(this);
		Bundle bl=getIntent().getBundleExtra("bundle");
		fujianid=bl.getString("fujianid");
		type=bl.getString("type");
		// checkSdcardInfo must run before initGrid so the directory fields and card flags are set
		// before any capture button can be pressed.
		checkSdcardInfo();
		// initView must run before the record is loaded below, because msgedit and numtext are
		// filled there.
		initView();
		attatchmentgrid=(GridView)findViewById(R.id.gridView1);
		attatchmentgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		voicelistview=(ListView)findViewById(R.id.voice_list);
		// The grid is looked up before getList can run, since getList ends in refrushGallery,
		// which binds its adapter to attatchmentgrid.
		initGrid();
		if(fujianid==null){
			fujianid=Gongju.file_name();
		}else {
			// Only a type "1" record is read back from Eventdata; any other type with a given
			// fujianid starts with an empty text and no attachments.
			if(type.equalsIgnoreCase("1")){
				msgbean=eventdata.getMsgInfo(fujianid);
				msgedit.setText(msgbean.getContent());
				getList(msgbean);
			}
		}
		msgid=bl.getString("msgid");
		// A missing msgid becomes the empty string so sendOrsave never stores null for it.
		if(msgid==null){
		   msgid="";	
		}
		// The dialog is not cancelable, so it stays until thhandler gets a reply or the back key
		// cancels it in onBackPressed.
		pd = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("请稍候");
        pd.setMessage("数据上报中...");
        pd.setCancelable(false);
	}
    private void checkSdcardInfo() {
    	SdcardInfo sd=new SdcardInfo();
    	File_Cur=sd.File_Cur;
		File_Video=sd.File_Video;
		File_Voice=sd.File_Voice;
		hadstoragecard = sd.isExistSDcard();   //判断是否具备存储卡片
		if (hadstoragecard) {
			// Only checked when a card is present; see the storageisfull field.
			storageisfull = sd.Sdcardisfull();
		}	
	}
	private void initView() {
		deletebtn=(ImageButton)findViewById(R.id.set_title_saveButton); 
		deletebtn.setOnClickListener(this);
		backbtn=(ImageButton)findViewById(R.id.set_backButton);
		backbtn.setBackgroundResource(R.drawable.back);
		backbtn.setOnClickListener(this);
		titletv =(TextView)findViewById(R.id.set_titleTextView);
		titletv.setText("问题描述");
		locationbtn=(ImageButton)findViewById(R.id.set_locationButton);
		locationbtn.setVisibility(View.GONE);
		waitlayout=(RelativeLayout)findViewById(R.id.waitlayout);
		waitlayout.setVisibility(View.INVISIBLE);
		numtext=(TextView)findViewById(R.id.morebtn);
		// The counter starts at zero and is rewritten by refrushGallery and showVoicelist.
		numtext.setText("0/"+9);
		msgedit=(EditText)findViewById(R.id.editText1);
		msgedit.setMinHeight(150);
	}
	
	private void initGrid() {   //进行gridview布局
		picbtn =(ImageButton)findViewById(R.id.image_view1);
		videobtn=(ImageButton)findViewById(R.id.image_view2);
		voicebtn=(RecordButton2)findViewById(R.id.image_view3);
		favbtn=(ImageButton)findViewById(R.id.image_view4);
		picbtn.setOnClickListener(btnOnclicklistener);
		videobtn.setOnClickListener(btnOnclicklistener);
		favbtn.setOnClickListener(btnOnclicklistener);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The recorder's save path is a fixed file at the root of external storage; the path
		// reported to onFinishedRecord is what gets stored.
		path+="/mmmm.amr";
		voicebtn.setSavePath(path);
		voicebtn.setOnFinishedRecordListener(new OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
					// The cap counts both lists: with 8 attachments a new recording is added and
					// the counter reads 9/9, and with 9 only the toast is shown.
					if(attatchmentlist.size()+attvoicelist.size()<9){
						attatchmentlist.add(audioPath);
						refrushGallery(attatchmentlist);
					}else{
						Toast.makeText(MsgInfoActtivity.this, "您最多一次只能上报9个附件", Toast.LENGTH_LONG).show();	    						
					}	
			}
		});
	}
	private OnClickListener btnOnclicklistener=new OnClickListener(){

		public void onClick(View v) {
			// This check counts only attatchmentlist and gates all three buttons; at nine
			// attachments each of them just shows the limit toast.
			if(attatchmentlist.size()<9){
			if(v==picbtn){
				if (isRecording) {
					Toast.makeText(MsgInfoActtivity.this, "请先停止录音", Toast.LENGTH_LONG).show();
				} else 	if (!hadstoragecard) {
					Toast.makeText(MsgInfoActtivity.this, "存储卡不存在，无法拍照",Toast.LENGTH_LONG).show();
				} else if (storageisfull) {
					Toast.makeText(MsgInfoActtivity.this, "存储卡已满，无法拍照",Toast.LENGTH_LONG).show();
				} else {
				try {			
					Toast.makeText(MsgInfoActtivity.this, "请横屏进行拍照", Toast.LENGTH_LONG).show();
					String filename = Gongju.file_name()+".jpg";
					// picfile keeps the same path that is handed to the camera as EXTRA_OUTPUT, so
					// the TAKE_PICTURE result can find the photo through this field alone.
					picfile = File_Cur+File.separator+filename;  //设置拍照后输出文件名
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //对应照相的Activity
					File f = new File(File_Cur,filename);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);	
					MsgInfoActtivity.this.startActivityForResult(intent, TAKE_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}}
			}else if(v==videobtn){
			     if (isRecording) {
						Toast.makeText(MsgInfoActtivity.this, "请先停止录音", Toast.LENGTH_LONG).show();
					} else if (!hadstoragecard) {
						Toast.makeText(MsgInfoActtivity.this, "存储卡不存在，无法录制视频",Toast.LENGTH_LONG).show();
					} else if (storageisfull) {
						Toast.makeText(MsgInfoActtivity.this, "存储卡已满，无法录制视频",Toast.LENGTH_LONG).show();
					} else {
						Intent mIntent = new Intent(MsgInfoActtivity.this,RecordVideo.class);
						String filename = Gongju.file_name()+".mp4";
						// The target path goes to RecordVideo in the "file" entry of the bundle,
						// and TAKE_VIDEO_FROM_MYSELF later checks that file on disk.
						videofile = File_Cur+File.separator+filename;
						Bundle blBundle=new Bundle();
						blBundle.putString("file", videofile);
						mIntent.putExtra("bundle", blBundle);
						MsgInfoActtivity.this.startActivityForResult(mIntent, TAKE_VIDEO_FROM_MYSELF);
					}
			
			}else if(v==favbtn){
				// The gallery picker returns a content Uri, which the FUJIAN case turns back into
				// a file path.
				Intent i = new Intent(Intent.ACTION_PICK,
                        Images.Media.EXTERNAL_CONTENT_URI);
		        MsgInfoActtivity.this.startActivityForResult(i, FUJIAN);
			}
		}else{
			Toast.makeText(MsgInfoActtivity.this, "您最多一次只能上报9个附件", Toast.LENGTH_LONG).show();
		}
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_VIDEO_FROM_CAMERA :
			if(resultCode == RESULT_OK){	
			try {
				Uri uriVideo = data.getData();
				// The returned video is copied in 1024-byte chunks into a new .mp4 file under
				// File_Cur, and that copy becomes the attachment.
				FileInputStream fis = getContentResolver()
						.openAssetFileDescriptor(uriVideo, "r")
						.createInputStream();
				File videoDir = new File(File_Video);
		        if(!videoDir.exists()){
		        	videoDir.mkdirs();//创建目录
		        }
		        String filename = Gongju.file_name()+".mp4";
	          	videofile = File_Cur+File.separator+filename;
				File tmpFile = new File(videofile);         			
				FileOutputStream fos = new FileOutputStream(tmpFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fis.close();
				fos.close();
				  int size=Gongju.getFileSizes(tmpFile);
				  Log.i("size ----- is ------", size+"");
		      	// A size above 9, as reported by Gongju.getFileSizes, returns before the path is
		      	// added or the grid redrawn, so the copied file stays on disk but is not attached.
		      	if(size>9){
		      		Toast.makeText(this, "视频文件过大无法上传", Toast.LENGTH_SHORT).show();
		      		return;
		      	}
				attatchmentlist.add(videofile);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			refrushGallery(attatchmentlist);
		}
			break;
		case TAKE_PICTURE:   //拍摄照片         	
			if(resultCode == RESULT_OK){  //如果拍照成功
				try {
					// This overwrites the captured photo with a copy scaled toward 640x480 at JPEG
					// quality 80. If scaling fails, the photo is kept as taken. The path is added either way.
					Bitmap bitmap= tupianchuli.scalePicture(picfile, 640, 480);  //照相照片压缩处理
					if (bitmap != null) {
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);  //质量压缩
					bos.flush();
					bos.close();	
						bitmap.recycle();  //回收bitmap空间
						}
				} catch (Exception e) {
					e.printStackTrace();

				}	
				// This line also runs when resultCode is RESULT_OK but the scaling or writing
				// above threw, so the photo is attached as taken.
				attatchmentlist.add(picfile);
				refrushGallery(attatchmentlist);
				}
		    break;
		case  TAKE_VIDEO_FROM_MYSELF:
			// Unlike the other cases, this one ignores resultCode and relies only on whether
			// RecordVideo left a file at videofile.
			File tmpFile = new File(videofile);	
			if (tmpFile.exists()) {	
				try {
					//获取录制的视频文件大小
					int size=Gongju.getFileSizes(tmpFile);
					  Log.i("size ----- is ------", size+"");
			      	if(size>9){
			      		Toast.makeText(this, "视频文件过大无法上传", Toast.LENGTH_SHORT).show();
			      		return;
			      	}
					attatchmentlist.add(videofile);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				//录制结束刷新Gallery
				refrushGallery(attatchmentlist);
				}
		        break;

       case VOICE:
			if (resultCode == RESULT_OK) {
				ArrayList<String> fujianList=new ArrayList<String>();
				Bundle bl=data.getBundleExtra("bundle");
				// Every path in the returned "fujianstr" list is appended with no check against
				// the nine-attachment limit.
				fujianList=bl.getStringArrayList("fujianstr");
				for(int i=0;i<fujianList.size();i++){
					String fujianstring=fujianList.get(i);
					attatchmentlist.add(fujianstring);
				}
				refrushGallery(attatchmentlist);
			}
			break;
	     case LOCATION:  //快速定位  返回定位信息；
	    	 if(resultCode==RESULT_OK){
	    		 Bundle bundle=data.getBundleExtra("bundle");
	    		 String strInfo=bundle.getString("strInfo");
	    		 // The text from the "strInfo" entry of the LocationOverlayDemo reply is shown as
	    		 // it is.
	    		 locationtext.setText(strInfo);
	    	 }
	    	
	    	 break;
	     case FUJIAN:   //获取媒体库的文件
	    	 if(resultCode==RESULT_OK){
	    		 Uri selectedImage = data.getData();
	    		String[] filePathColumn = { Images.Media.DATA, Images.Media.ORIENTATION };
	 			Cursor cursor = getContentResolver().query(selectedImage,
	 					filePathColumn, null, null, null);
	 			// This reads the first row only. The query asks for "_data" and "orientation", but
	 			// only "_data" is read.
	 			// A reply with no row or no "_data" column adds nothing.
	 			boolean hasRow = cursor.moveToFirst();
	 			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	 			String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
	 			cursor.close();
	 			if (picturePath == null) {
	 				break;
	 			}
	    		tupianchuli.readPictureDegree(picturePath);
	    		// Paths without ".png" or ".jpg" anywhere in them are added unchanged; image paths
	    		// first go through the size check below.
	    		if(!picturePath.contains(".png")&&!picturePath.contains(".jpg")){
		    		attatchmentlist.add(picturePath);
		    	}else {
	    			int size=eventdata.getpicsize(picturePath);
	    			Log.i("size is ",size+"");
	    		  // The limit is 200*1024 = 204800 as measured by eventdata.getpicsize: a value of
	    		  // 300000 swaps the path for the one eventdata.getpicpath returns, while 100000
	    		  // keeps the original path.
	    		  if (size>200*1024) {
					picturePath=eventdata.getpicpath(picturePath);
				   }			    		
			    attatchmentlist.add(picturePath);
	    		}
			 refrushGallery(attatchmentlist);
	    	 }
	    	
	    	 break;
		default:
			break;
		}
	}
	private void refrushGallery(ArrayList<String> filelist){
		// A new adapter is built on each call, so the grid always reflects the list and the
		// current isDelete mode passed to createReflectedImages.
		adapter=new ImageAdapter(this, filelist);
		adapter.createReflectedImages(isDelete);
		adapter.notifyDataSetChanged();
		attatchmentgrid.setAdapter(adapter);
		attatchmentgrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(isDelete){
					// In delete mode the tapped item is removed and the method calls itself to
					// rebind the grid, so the positions of the remaining items stay aligned with
					// the list.
					attatchmentlist.remove(position);
					refrushGallery(attatchmentlist);
				}else{
					String filestr=attatchmentlist.get(position);
					// Files are routed by ending: .jpg and .png open in ZoomPicActivity, audio and
					// video endings open in an outside viewer through openFile, and any other
					// ending does nothing.
					if(filestr.endsWith(".jpg")||filestr.endsWith(".png")){
						Intent it=new Intent(MsgInfoActtivity.this,ZoomPicActivity.class);
						Bundle blBundle=new Bundle();
						blBundle.putString("picpath",filestr);
						it.putExtra("bundle", blBundle);
						startActivity(it);
					}else	if(filestr.endsWith(".amr")||filestr.endsWith(".wav")||filestr.endsWith(".mp3")){
							openFile(filestr,"audio/*");
					}else	if(filestr.endsWith(".3gp")||filestr.endsWith(".mp4")){
							openFile(filestr,"video/*");	 
					}
				}
			}
		});
		// The counter shows both lists against the limit of nine, for example 3 attachments and no
		// voice items give "3/9".
		numtext.setText(""+(attatchmentlist.size()+attvoicelist.size())+"/"+9);
	}
	private void showVoicelist(ArrayList<String> filelist){
		voiceadapter=new VoicelistAdapter(this, attvoicelist);
		voiceadapter.setIsdelete(isDelete);
		voiceadapter.notifyDataSetChanged();
		voicelistview.setAdapter(voiceadapter);
		numtext.setText(""+(attatchmentlist.size()+attvoicelist.size())+"/"+9);
	}
	private void openFile(String path,String filetype) {
		File f = new File(path);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),filetype);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
       if (v==backbtn) {
		finish();
	}
        // The title-bar button toggles the menu: a second press closes it, and a click on any
        // other view closes an open menu.
        if (v==deletebtn) {
        	if(popupwindow!=null&&popupwindow.isShowing()){
        		popupwindow.dismiss();
        	}else{
			initmPopupWindowView(v);
			popupwindow.showAsDropDown(v, 0, 5);
        	}
			}else{
				if(popupwindow!=null&&popupwindow.isShowing()){
	        		popupwindow.dismiss();
	        	}
			}
        if (v==locationtext) {
        	Intent itIntent=new Intent(MsgInfoActtivity.this,LocationOverlayDemo.class);
        	Bundle bl=new Bundle();
        	bl.putString("type", "0");
        	itIntent.putExtra("bundle", bl);
        	MsgInfoActtivity.this.startActivityForResult(itIntent, LOCATION);
		}
	}
	public void initmPopupWindowView(View view) {
		// 自定义控件集合
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		// 添加上报消息按钮
		HashMap<String, Object> sendmap = new HashMap<String, Object>();
		sendmap.put("pop_img", R.drawable.menu_pic_zhuanfa_press);
		sendmap.put("gongnengtv", "上报");
		listitem.add(sendmap);	
		 // The menu order matters because listviewItemclick works by position: type "1" gives
		 // Send, Save, Delete at 0, 1, 2, while any other type gives Send, Delete at 0, 1.
		 if (type.equalsIgnoreCase("1")) {  
		// 添加保存按钮
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pop_img", R.drawable.menu_pic_download_press);
		map.put("gongnengtv", "保存");
		listitem.add(map);
   }
		// 添加删除按钮
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("pop_img", R.drawable.doodle_clear);
		newmap.put("gongnengtv", "删除");
		listitem.add(newmap);
		PopWindow pWindow = new PopWindow(MsgInfoActtivity.this, listitem);
		popupwindow = pWindow.getPopupwindow();
		// 获取布局里面控件，并进行填充
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// xPos centres the popup horizontally: on a 720-pixel-wide display with a 300-pixel popup
		// it is 360 - 150 = 210.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupwindow.getWidth() / 2;
		popupwindow.showAsDropDown(view, xPos, 0);
		popListView = pWindow.getmListView();
		// Each map's "pop_img" and "gongnengtv" entries are bound to the icon and text views of
		// R.layout.popwindowitem.
		SimpleAdapter listitemAdapter = new SimpleAdapter(MsgInfoActtivity.this,
				listitem, R.layout.popwindowitem, new String[] { "pop_img",
						"gongnengtv" }, new int[] { R.id.pop_img,
						R.id.gongnengtv });
		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);
	}

	private OnItemClickListener listviewItemclick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			msgstr="";
			msgstr=msgedit.getText().toString();
			// Single quotes in the text are replaced by the character ‘ before the text is saved
			// or sent.
			msgstr=msgstr.replace("'", "‘");  //单引号替换  
			if (position == 0) {
				if(msgstr.equals("")||msgstr==null){
					Toast.makeText(MsgInfoActtivity.this, "请描述案件信息。", Toast.LENGTH_SHORT).show();
				}else{
				if(popupwindow!=null&&popupwindow.isShowing()){
	        		popupwindow.dismiss();
	        	}
				pd.show();
				// sendOrsave runs before the service starts so that the record, with its
				// attachment strings, is stored and msgbean exists for getXuid below; for a new
				// message msgbean is still null until this call.
				sendOrsave();
				Intent intent=new Intent(MsgInfoActtivity.this,SendmsgService.class);
				// The service reports back through this Messenger, and thhandler closes the dialog
				// when it reads the "state" value.
				intent.putExtra(SendmsgService.EXTRA_MESSAGER,new Messenger(thhandler));				
				intent.putExtra("id", fujianid);
				intent.putExtra("type", type);
				intent.putExtra("xuid", msgbean.getXuid());
				startService(intent);
				}
			}
			// Save is offered only for type "1", so position 1 means Save here but Delete in the
			// branch below.
			if(type.equalsIgnoreCase("1")){
				if (position == 1) {
					if (msgstr.equals("") || msgstr == null) {
						Toast.makeText(MsgInfoActtivity.this, "请描述案件信息。", Toast.LENGTH_SHORT)
								.show();
					} else {
						sendOrsave();
						Toast.makeText(MsgInfoActtivity.this, "保存完毕", Toast.LENGTH_LONG).show();
					}
				}
			}
			if(type.equalsIgnoreCase("1")){
				if (position == 2) {
					if(popupwindow!=null&&popupwindow.isShowing()){
		        		popupwindow.dismiss();
		        	}
					// Delete mode redraws both lists so tapping an item removes it; back leaves
					// the mode again.
					isDelete=true;
					refrushGallery(attatchmentlist);
					showVoicelist(attvoicelist);
				}
			}else{
				if(position == 1){
					if(popupwindow!=null&&popupwindow.isShowing()){
		        		popupwindow.dismiss();
		        	}
					isDelete=true;
					refrushGallery(attatchmentlist);
					showVoicelist(attvoicelist);
				}
				
			}

		}
	};
	private void sendOrsave() {
		// A null msgbean means no record has been stored in this session or loaded in onCreate, so
		// a new one is inserted; later calls update the same bean.
		if (msgbean == null) {
		   mediastr(attatchmentlist);
			String date = Gongju.GetSystime();
			String xuid="";
			// Only type "2" gets a generated xuid; on update the bean keeps whatever xuid it
			// already had.
			if(type.equalsIgnoreCase("2")){
			xuid=Gongju.file_name();
			}
			msgbean = new MsginfoBean();
			msgbean.setCreatdate(date);
			msgbean.setContent(msgstr);
			msgbean.setPic(picfile);
			msgbean.setVideo(videofile);
			msgbean.setAudio(voicefile);
			msgbean.setMsglistid(fujianid);
			msgbean.setIssend("0");
			msgbean.setType(type);
			msgbean.setMsgid(msgid);
			msgbean.setisDel("0");
			msgbean.setXuid(xuid);
			msgbean.setPrompt("0");
			// Each save, new or updated, resets the send flag, delete flag and prompt to "0" and
			// the state to "5", and it also refreshes the creation date.
			msgbean.setState("5");
			eventdata.saveInfo(msgbean);
		} else {
		  mediastr(attatchmentlist);
			String date = Gongju.GetSystime();
			msgbean.setCreatdate(date);
			msgbean.setContent(msgstr);
			msgbean.setPic(picfile);
			msgbean.setVideo(videofile);
			msgbean.setAudio(voicefile);
			msgbean.setMsglistid(fujianid);
			msgbean.setIssend("0");
			msgbean.setType(type);
			msgbean.setMsgid(msgid);
			msgbean.setisDel("0");
			msgbean.setPrompt("0");
			msgbean.setState("5");
			eventdata.updaInfo(msgbean);
		}
	}
    /**
     * 根据list<String>  将多个类型的附件按类型拼接成用“;”分隔的字符串
     * @param attatchmentlist
     */
	private void mediastr(ArrayList<String> attatchmentlist) {
		if (attatchmentlist!=null) {
			// The three strings are rebuilt from scratch, each path followed by ';':
			// ["a.jpg","b.amr","c.mp4"] gives "a.jpg;", "b.amr;" and "c.mp4;"; a path with any
			// other ending goes into none of them.
			picfile="";voicefile="";videofile="";
			for(String path:attatchmentlist){
				if (path.endsWith(".jpg")||path.endsWith(".png")) {
					picfile+=(path+";");
				}else if(path.endsWith(".mp3")||path.endsWith(".amr")||path.endsWith(".wav")){
					voicefile+=(path+";");
				}else if(path.endsWith(".3gp")||path.endsWith(".mp4")){
					videofile+=(path+";");
				}}
		}
		
	}
	private void mediastr2(ArrayList<String> attatchmentlist) {
		voicefile="";
		for(String path:attatchmentlist){
			if(path.endsWith(".mp3")||path.endsWith(".amr")||path.endsWith(".wav")){
				voicefile+=(path+";");
			}
		}
	}
	/**
	 * 截取存储时用“;”分割的附件字符串，填入附件列表
	 * @param bean
	 */
	private void getList(MsginfoBean bean){
		attatchmentlist.clear();
		attvoicelist.clear();
		// Splitting on ';' undoes mediastr, and the checks below drop empty pieces such as the one
		// between ";;". The grid then lists pictures first, then audio, then video.
		String[] picPaths=bean.getPic().split(";");
		String[] audioPaths=bean.getAudio().split(";");
		String[] videoPaths=bean.getVideo().split(";");
		for (String s : picPaths) {
			if (!s.equalsIgnoreCase("")) {
				attatchmentlist.add(s);
			}
		}
		for (String s : audioPaths) {
			if (!s.equalsIgnoreCase("")) {
				attatchmentlist.add(s);
			}
		}
		for (String s : videoPaths) {
			if (!s.equalsIgnoreCase("")) {
				attatchmentlist.add(s);
			}
		}
		refrushGallery(attatchmentlist);
	}
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply cancels the progress dialog before its state is handled, including a
			// state none of the cases match.
			int state = msg.getData().getInt("state");
			pd.cancel();
			switch (state) {
			case STATE_FINISH:
				Toast.makeText(MsgInfoActtivity.this, "上报成功", Toast.LENGTH_SHORT)
						.show();
				// Success and an attachment failure both close the activity, while STATE_ERROR and
				// STATE_SERVICE_ERROR leave it open so the user can try again.
				finish();
				break;
			case STATE_ERROR:
				Toast.makeText(MsgInfoActtivity.this, "上报失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case STATE_FUJIAN_ERROR:
				Toast.makeText(MsgInfoActtivity.this, "附件上报失败", Toast.LENGTH_SHORT)
				.show();
				finish();
				break;
			case  STATE_SERVICE_ERROR:
				Toast.makeText(MsgInfoActtivity.this, "网络异常，上报失败！"+msgstr, Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onBackPressed() {
		// Back closes a showing progress dialog, and in delete mode the first press only leaves
		// that mode and redraws both lists; otherwise it closes the activity.
		if (pd.isShowing()) {
			pd.cancel();
		} 
		if (isDelete) {
			isDelete=false;
			refrushGallery(attatchmentlist);
			showVoicelist(attvoicelist);
		}else{
			finish();
		}
	
	}
}
