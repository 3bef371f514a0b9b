/*
 * Binds a list of MsginfoBean rows to chat_item views and shows each row as text, as a picture
 * with its time stamped on it, as a video frame with a play icon, or as an audio bar with its
 * length, along with a send-state icon. Tapping a picture opens ZoomPicActivity, and tapping a
 * video opens an outside viewer. Tapping the state icon either asks to resend the row or removes
 * it from the list and from Eventdata. A resend runs sendTask on a new thread, which posts its
 * outcome to thhandler so the list is redrawn. getView, the click listeners, the send thread and
 * the audio timer share msginfobean, msgid, mPlayer, playerstate and upprogress, and a text send
 * must set msgid before any attachment can go out.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.newactivity.ZoomPicActivity;
import cn.com.ixvelor.popmanage.tools.Gongju;

import com.example.popmanage_v2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class MsginfoAdapter extends BaseAdapter {
	
	/**
	 * The one audio player for the whole adapter. A play click replaces it, and the timer's finish
	 * message releases it and sets it back to null.
	 */
	private MediaPlayer mPlayer;
	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Reassigned by getView and by every click handler, so it holds whichever row was touched
	 * last, not a fixed row.
	 */
	private MsginfoBean msginfobean;
	/**
	 * Replaced on every getView call. sendTask and the delete click use whichever instance the
	 * last bind left here.
	 */
	private Eventdata eventdata;
	private List<MsginfoBean> coll; 
	
	/**
	 * Message type codes read by both handlers. The audio timer's progress ticks reuse the value 1
	 * (STATE_ERROR) to mean a progress update.
	 */
	private static final int STATE_FINISH = 0;  
    private static final int STATE_ERROR = 1;
    /**
     * True while mPlayer is playing. It is adapter-wide, so a click on any row's button while
     * audio plays stops the current player instead of starting that row's audio.
     */
    private boolean playerstate = false;
    /**
     * Keeps DelayThread looping. Clearing it makes the timer post its finish message and exit.
     */
    private boolean upprogress = true;
    private SeekBar seekBar = null;
    /**
     * The server id from the last successful text send. An empty value means no text has gone out
     * yet, which blocks attachment sends and picks the toast shown on failure.
     */
    private String msgid ="";
	
    public MsginfoAdapter(Context context, List<MsginfoBean> coll,String msgid) {
    			this.ctx = context;
    			this.coll = coll;
    			this.mInflater = LayoutInflater.from(context);
    			this.msgid = msgid;
    	  }

    	  public int getCount() {
    	    return coll.size();
    	  }

    	  public Object getItem(int position) {
    	    return coll.get(position);
    	  }

    	  /**
    	   * Ids are plain positions, so they shift when the state-icon click removes a row.
    	   */
    	  public long getItemId(int position) {
    	    return position;
    	  }

    	  public View getView(int position, View convertView, ViewGroup parent) {
    		  
    		  // Later branches override earlier visibility settings. A row with text shows the
    		  // text only if it has no picture, video or audio path, because those branches hide
    		  // the text again.
    		  msginfobean = coll.get(position);
    		  eventdata = new Eventdata(ctx);
    		  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		  // Views are inflated once per recycled row. The holder stored as the view's tag
    		  // skips the findViewById calls when the row is reused.
    		  ViewHolder viewHolder = null;
   	         if (convertView == null) {
    	        convertView = mInflater.inflate(R.layout.chat_item, null);
    	        viewHolder = new ViewHolder();
    	        viewHolder.timetext = (TextView) convertView.findViewById(R.id.timetext);
    	        viewHolder.contenttext = (TextView) convertView.findViewById(R.id.fujiantext);
    	        viewHolder.fujianimage = (ImageView) convertView.findViewById(R.id.pic_image);
    	        viewHolder.errorimage = (ImageView) convertView.findViewById(R.id.send_error);
    	        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.waitpro);
    	        viewHolder.voicelayout = (LinearLayout) convertView.findViewById(R.id.fujian_voice_layout);
    	        viewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
    	        viewHolder.voice_btn = (Button) convertView.findViewById(R.id.voice_btn);
    	        viewHolder.voice_btn.setBackgroundResource(R.drawable.voiceassistant_playbtn_nor);
    	        viewHolder.pBar = (SeekBar) convertView.findViewById(R.id.seekb);
    	        convertView.setTag(viewHolder);
     	          
    	      } else {
    	        viewHolder = (ViewHolder) convertView.getTag();
    	      }
    	      viewHolder.timetext.setText(msginfobean.getCreatdate());
    	      viewHolder.contenttext.setText(msginfobean.getContent());
   	          // When getisDel is "0", the icon and spinner reflect Issend: "1" hides both, "2"
   	          // shows the error icon, and any other value shows the progress spinner. Any other
   	          // getisDel value shows the delete icon, whose tap removes the row.
   	          if(msginfobean.getisDel().equalsIgnoreCase("0")){
    	        	viewHolder.errorimage.setBackgroundResource(R.drawable.signup_error);
    	        	 if(msginfobean.getIssend().equalsIgnoreCase("1")){
    	        		 viewHolder.errorimage.setVisibility(View.GONE);
    	        		 viewHolder.progressBar.setVisibility(View.GONE);
  	        		 }else if(msginfobean.getIssend().equalsIgnoreCase("2")){
  	        			 viewHolder.errorimage.setVisibility(View.VISIBLE);
  	        			 viewHolder.progressBar.setVisibility(View.GONE);
  	        		 }else{
  	        			 viewHolder.errorimage.setVisibility(View.GONE);
  	        			 viewHolder.progressBar.setVisibility(View.VISIBLE);
  	        		 }
    	        }else{
    	        	 viewHolder.errorimage.setVisibility(View.GONE);
    	        	 viewHolder.progressBar.setVisibility(View.GONE);
    	        	 viewHolder.errorimage.setVisibility(View.VISIBLE);
    	        	 viewHolder.errorimage.setBackgroundResource(R.drawable.delete_button_2);
    	        }
    		  
    		  
    		  if(msginfobean.getContent().length() > 0){
    			  viewHolder.contenttext.setVisibility(View.VISIBLE);
    			  viewHolder.fujianimage.setVisibility(View.GONE);
    			  viewHolder.voicelayout.setVisibility(View.GONE);
    			  
    		  } 
    		  
    		//把路径转换为图片显示
    	      if(msginfobean.getPic().length() > 0){
    	    	  viewHolder.contenttext.setVisibility(View.GONE);
    	    	  viewHolder.fujianimage.setVisibility(View.VISIBLE);
    	    	  viewHolder.voicelayout.setVisibility(View.GONE);
    	    	//获取bitmap
    	    	  Bitmap bitmap = getLoacalBitmap(msginfobean.getPic());
    	    	  //统一图片尺寸并显示图片
    	    	  bitmap = ThumbnailUtils.extractThumbnail(bitmap, 640, 480);
    	    	  
    	    	  //获取图片创建时间并打印到图片上如时间水印效果
    	    	  String time = msginfobean.getCreatdate();
    	    	  Paint p = new Paint();
    	          // 设置画笔颜色
    	          p.setColor(Color.WHITE);
    	          p.setTextSize((float) 38.0);
    	          p.setStyle(Paint.Style.STROKE); 
    	          
    	    	  // If the file could not be decoded, the canvas stays blank and only the time
    	    	  // text is drawn on it.
    	    	  Bitmap newbitmap = Bitmap.createBitmap(640,480,Bitmap.Config.ARGB_8888);  
    	    	  Canvas cv = new Canvas(newbitmap);
    	    	  if (bitmap != null) {
    	    	  	cv.drawBitmap(bitmap,0, 0, null);
    	    	  }
    	    	  // The text baseline sits at x 160 and y 460 on the 640 by 480 canvas, which is
    	    	  // 20 pixels above the bottom edge, in 38-pixel white stroke lettering.
    	    	  cv.drawText(time, 160, 460, p);
    	    	  cv.save(Canvas.ALL_SAVE_FLAG);
    	    	  cv.restore();
    	    	  viewHolder.fujianimage.setImageBitmap(newbitmap);
    	      }else if(msginfobean.getVideo().length() > 0){
    	    	  viewHolder.contenttext.setVisibility(View.GONE);
    	    	  viewHolder.fujianimage.setVisibility(View.VISIBLE);
    	    	  viewHolder.voicelayout.setVisibility(View.GONE);
    	    	  //获取视频文件截图 
    	    	  Bitmap originalImage = getVideoThumbnail(msginfobean.getVideo(), 640, 480, MediaStore.Images.Thumbnails.MINI_KIND);  
    	    	  if (originalImage == null) {  
    	    		  viewHolder.fujianimage.setImageResource(R.drawable.defaultpic);
    	    	  }else {  
    	    	   int width = originalImage.getWidth();  
    	    	   int height = originalImage.getHeight();  
    	    	   
    	    	   // 在截图中央叠加播放图标
    	    	   Bitmap bitmapTodraw = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
    	    	   Canvas canvas = new Canvas(bitmapTodraw);
    	    	    // The filter adds anti-aliasing and bitmap filtering to every draw on this
    	    	    // canvas.
    	    	    PaintFlagsDrawFilter pf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
    	    		canvas.setDrawFilter(pf);  
     	    		canvas.drawBitmap(originalImage,0,0,null);  
    	    		Bitmap playImage = BitmapFactory.decodeResource(ctx.getResources(),  
    	    		  R.drawable.video_play);  

    				int playImage_width = playImage.getWidth();  
    				int playImage_height = playImage.getHeight();  

    				// Centers the play icon. For example, on a 640 by 480 frame, a 96 by 96 icon
    				// lands at (272, 192).
    				canvas.drawBitmap(playImage, (width - playImage_width) / 2,  
    				(height - playImage_height) / 2, null);  
    				  
    	    	   Drawable drawable = new BitmapDrawable(bitmapTodraw);  
     	    	   // 设置ImageView  
    	    	   viewHolder.fujianimage.setImageDrawable(drawable);  
    	    	  }
   	    	    
 	          }else if(msginfobean.getAudio().length() > 0){
 	        	  viewHolder.contenttext.setVisibility(View.GONE);
    	    	  viewHolder.fujianimage.setVisibility(View.GONE);
    	    	  viewHolder.voicelayout.setVisibility(View.VISIBLE);
    	    	  // This player is prepared synchronously only to read the duration, then released;
    	    	  // mPlayer stays the one playing. Integer division truncates, so 2999 ms shows as 2.
    	    	  MediaPlayer player = new MediaPlayer();
    	    	  try { 
    			      player.setDataSource(msginfobean.getAudio());
    			      	player.prepare();
    			    } catch (IllegalArgumentException e) {
    			       e.printStackTrace();
    			    } catch (SecurityException e) {
    			       e.printStackTrace();
    			    } catch (IllegalStateException e) {
    			        e.printStackTrace();
    			    } catch (IOException e) {
    			       e.printStackTrace();
    			    }
    	    	  // 获取歌曲总长度
    	    	  viewHolder.voice_time.setText(player.getDuration()/1000 + "秒");
    	    	  player.release();
 			  }else{
    	    	  //获取bitmap
    	    	 Bitmap bitmap = getLoacalBitmap("");
    	    	 viewHolder.fujianimage.setImageBitmap(bitmap);
    	      }
    	     
    	      // Listeners are re-created on every bind, and the position tag lets each click find
    	      // its row in coll even after the view is recycled.
    	      viewHolder.fujianimage.setTag(position);
    	      viewHolder.fujianimage.setOnClickListener(new View.OnClickListener(){
    	    	  public void onClick(View v) {
    	    		   msginfobean = coll.get(Integer.parseInt(v.getTag().toString()));
    	    		   // Rows with a picture path open the zoom screen. Every other row, including
    	    		   // text-only rows whose image is hidden, is handed to openFile as a video.
    	    		   if(msginfobean.getPic().length() > 0){
    	    			   Intent it = new Intent(ctx, ZoomPicActivity.class);
    	    			   Bundle blBundle = new Bundle();
    	    			   blBundle.putString("picpath", msginfobean.getPic());
    	    			   it.putExtra("bundle", blBundle);
    	    			   ctx.startActivity(it);
    	    		   }else{
    	    			   openFile(msginfobean.getVideo() ,"video/*");
    	    		   }
    	    	  }
    	      });
    	      
    	      viewHolder.voice_btn.setTag(position);
    	      viewHolder.pBar.setTag(position);
    	      // Each bind makes a new listener tied to this row's SeekBar and button, so the timer
    	      // it starts updates only that row's bar.
    	      viewHolder.voice_btn.setOnClickListener(new OnBtnClickListener(viewHolder.pBar ,viewHolder.voice_btn));
   	          viewHolder.errorimage.setTag(position);
    	      viewHolder.errorimage.setOnClickListener(new View.OnClickListener(){
    	    	  public void onClick(View v) {
    	    		   msginfobean = coll.get(Integer.parseInt(v.getTag().toString()));
    	    		   if(msginfobean.getisDel().equalsIgnoreCase("0")){
    	    			   // Passes the view, but the resend itself works on the row that
    	    			   // msginfobean holds at this moment.
    	    			   confirmResend(v); 
    	    		   }else{
    	    			   // Removes the first element equal to the row, deletes it through
    	    			   // Eventdata, then redraws so positions and tags are reassigned.
    	    			   coll.remove(msginfobean);
      	    			   eventdata.deletemsgitemInfo(msginfobean);
      	    			   notifyDataSetChanged();
    	    		   }
    	    	  }
    	      });
    	      
    	      viewHolder.contenttext.setTag(position);
    	      viewHolder.contenttext.setOnClickListener(new View.OnClickListener(){
     	    	  public void onClick(View v) {
     	    		 // Only records the tapped row in the shared field and starts nothing.
     	    		 msginfobean = coll.get(Integer.parseInt(v.getTag().toString()));
    	    	  }
    	      });
    	    return convertView;
    	  }
    
    	  /**
    	   * Caches one row view's children, so getView binds data without searching the layout
    	   * again.
    	   */
    	  static class ViewHolder {
    	    public TextView timetext;
    	    public TextView contenttext;
    	    public ImageView fujianimage;
    	    public ImageView errorimage;
    	    public ProgressBar progressBar;
      	    public LinearLayout voicelayout;
    	    public Button voice_btn;
  	        public TextView voice_time;
    	    public SeekBar pBar;
    	  }
    	  
    	  /**
    	   * Resends the row it is handed. The error-icon click hands over the row msginfobean holds
    	   * when the dialog opens, since getView and the other click handlers reassign that field
    	   * later. Issend "1" marks the row sent and "2" marks it failed. The outcome goes to
    	   * thhandler as type 0 (sent) or type 1 (failed).
    	   */
    	  private Runnable sendTask(final MsginfoBean msginfobean) {
    	   return new Runnable() { 
    	         public void run() { 
 	        	 
        		 // Rows with text are sent as text. Any other row counts as an attachment and
        		 // needs msgid from an earlier text send.
        		 if(msginfobean.getContent().length() > 0){
        			 // A successful send result is kept in the adapter-wide msgid, and an empty result
        			 // counts as failure and leaves msgid as it was. This value later decides whether
        			 // attachments may be sent and which toast is shown.
        			 String sentid = eventdata.sendcontent(msginfobean);
    				 if(!sentid.equalsIgnoreCase("")){
    					 	msgid = sentid;
    					 	msginfobean.setIssend("1");
    					 	msginfobean.setMsgid(msgid);
    					 if(eventdata.updateMsginfo1(msginfobean)){
    						 Message msg = thhandler.obtainMessage();
    				    	 Bundle b = new Bundle();
    				    	 b.putInt("type", STATE_FINISH);
    				    	 msg.setData(b);
    				    	 thhandler.sendMessage(msg);
    					 }
    					 
    				 }else{
    					 // A failed row is only redrawn with the error icon if the database write
    					 // succeeds. Otherwise no message is posted and the list is not refreshed.
    					 msginfobean.setIssend("2");
    					 //更新对象到数据
 				    	 if(eventdata.updateMsginfo1(msginfobean)){
 				    		Message msg = thhandler.obtainMessage();
					    	 Bundle b = new Bundle();
					    	 b.putInt("type", STATE_ERROR);
					    	 msg.setData(b);
					    	 thhandler.sendMessage(msg);
			    	     }
    				 }
        		 }else{
        			 //如果 msgid 存在的话再发送附件信息	
        			if(!msgid.equalsIgnoreCase("")){
        				// The first non-empty path is used, checked in the order picture, video,
        				// audio.
        				String path = "";
        				if(msginfobean.getPic().length() > 0){
        					path = msginfobean.getPic();
        				}else if(msginfobean.getVideo().length() > 0){
        					path = msginfobean.getVideo();
        				}else if(msginfobean.getAudio().length() > 0){
        					path = msginfobean.getAudio();
        				}
        				String type = msginfobean.getType();
        				File file = new File(path);
        				// Expects the system time to split on "-" into at least year, month and
        				// day parts.
        				String[] array = Gongju.getSystemtime().split("-");
        				
        				// Drops a single leading zero, so a month part "03" becomes "3" and a day
        				// part "07" becomes "7" in the stored path.
        				if(array[1].startsWith("0")){
        					String month = array[1].substring(1);
        					array[1] = month;
        				}
        				if(array[2].startsWith("0")){
        					String day = array[2].substring(1);
        					array[2] = day;
        				}
        					
        				// Builds the server-side record path as year/month/day/msgid/file name,
        				// using the file's last path segment.
        				String insqlpath = array[0] + "/" + array[1] + "/" + array[2] + "/" + msgid + "/" + file.getName();
        				// Uploads the file first, then records its type and path under msgid.
        				// Either step failing marks the row "2".
        				if(eventdata.sendMedia(path,msgid)){
        					if(eventdata.sendMdiainfo(msgid,type,insqlpath)){
     							 // The row is written once before and once after it is marked
     							 // sent. Only the result of the second write decides whether the
     							 // finish message is posted.
     							 if(eventdata.updateMsginfo1(msginfobean)){
     								msginfobean.setIssend("1");
     							    msginfobean.setMsgid(msgid);
     							    if(eventdata.updateMsginfo1(msginfobean)){
     							    	Message msg = thhandler.obtainMessage();
     							    	Bundle b = new Bundle();
     							    	b.putInt("type", STATE_FINISH);
     							    	msg.setData(b);
     							    	thhandler.sendMessage(msg);
     							    }
     							 }
     						 }else{
     							msginfobean.setIssend("2");
     							//更新对象到数据
     				    		if(eventdata.updateMsginfo1(msginfobean)){
     				    			 Message msg = thhandler.obtainMessage();
     						    	 Bundle b = new Bundle();
     						    	 b.putInt("type", STATE_ERROR);
     						    	 msg.setData(b);
     						    	 thhandler.sendMessage(msg);
     				    	     }
     						}
        				} else{
        					msginfobean.setIssend("2");
        					//更新对象到数据
 				    		if(eventdata.updateMsginfo1(msginfobean)){
 				    			 Message msg = thhandler.obtainMessage();
						    	 Bundle b = new Bundle();
						    	 b.putInt("type", STATE_ERROR);
						    	 msg.setData(b);
						    	 thhandler.sendMessage(msg);
 				    	     }
        				}
        			}else{
        				// Without a msgid the attachment fails at once. The handler then shows the
        				// toast that asks for the text to be sent first.
        				msginfobean.setIssend("2");
    					//更新对象到数据
			    		if(eventdata.updateMsginfo1(msginfobean)){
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
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the adapter. Both outcomes redraw the list so the icons match the new Issend value.
	 */
	private final Handler thhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
    						//更新列表
    						
    						int type = msg.getData().getInt("type");
				    		switch(type){
				    			case STATE_FINISH:
				    				notifyDataSetChanged();
				    				break;
				    			case STATE_ERROR:
				    				notifyDataSetChanged();
				    				// An empty msgid means the failure came from having no text
				    				// sent, so this toast asks for text first. Otherwise it
				    				// reports a plain send failure.
				    				if(msgid.equalsIgnoreCase("")){
				    					Toast.makeText(ctx, "请先发送文字 再发送附件", Toast.LENGTH_LONG).show();
         				    		}else{
         				    			Toast.makeText(ctx, "信息发送失败", Toast.LENGTH_LONG).show();
         				    		}
				    				break;
				    		}	
		}
	};
    	  
	 private void confirmResend(final View v) {
		// Captures the row now, so the dialog's answer resends this row even if the shared field
		// changes before the tap.
		final MsginfoBean bean = msginfobean;
 	  	new AlertDialog.Builder(ctx)
 	  	.setTitle("发送信息")
 	  	.setMessage("是否要重新发送信息？")
 	  	.setPositiveButton("是", new DialogInterface.OnClickListener()
 	  	{
 	   public void onClick(DialogInterface dialog, int whichButton)
 	   {
			// The send does network and database work, so it runs on a new thread and reports back
			// through thhandler.
			new Thread(sendTask(bean)).start();
 	   }
   
 	   })
 	   .setNegativeButton("否", new DialogInterface.OnClickListener()
 	   {
 	   // Declining does nothing further, and the builder's button closes the dialog.
 	   public void onClick(DialogInterface dialog, int whichButton)
 	   {

 	   }
 	   })
 	   .show();
  }
	 private void openFile(String path ,String filetype) {
	    	   File f = new File(path);  
	    	   Intent intent = new Intent();  
	    	   // Needed because ctx may not be an Activity, and starting an activity from another
	    	   // context requires a new task.
	    	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    	   intent.setAction(Intent.ACTION_VIEW);  
	    	   // Passes a file Uri with a wildcard video type, so the system picks a viewer that
	    	   // accepts any video.
	    	   intent.setDataAndType(Uri.fromFile(f), filetype);  
	    	   ctx.startActivity(intent);  
	   } 
	   
	   /**
	    * Returns null when the file cannot be opened. decodeStream also yields null for data it
	    * cannot decode, so callers must handle null.
	    */
	   public static Bitmap getLoacalBitmap(String url) {  
		   Bitmap bitmap = null;
		    try {  
		         FileInputStream fis = new FileInputStream(url);  
		         bitmap = BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片 
		         fis.close();
		        } catch (IOException e) {  
		         e.printStackTrace();  
		         return null;  
		        }  
		     return bitmap;  
	   }
	   
	 //---------在播放文件的过程中，同时要移动滑块-------  
	    //----------定时器记录播放位置---------  
	 private class OnBtnClickListener implements View.OnClickListener{  
		 private int progress = 0;  
		 
		 private SeekBar bar = null;
		 private Button voicebtn = null;
	 
		 public OnBtnClickListener(SeekBar bar ,Button voicebtn){  
			this.bar = bar;  
			this.voicebtn = voicebtn;
	    }  
	 
		 public void onClick(View v) { 
			 msginfobean = coll.get(Integer.parseInt(v.getTag().toString()));
			 // A play click builds a new player in mPlayer; a stop click acts on the one playing.
			 if(!playerstate){
			 mPlayer = new MediaPlayer();
	    	  try { 
			      mPlayer.setDataSource(msginfobean.getAudio());
			      	mPlayer.prepare();
			    } catch (IllegalArgumentException e) {
			       e.printStackTrace();
			    } catch (SecurityException e) {
			       e.printStackTrace();
			    } catch (IllegalStateException e) {
			        e.printStackTrace();
			    } catch (IOException e) {
			       e.printStackTrace();
			    }
			 }
			 // 切换播放/停止状态
	    	if(playerstate){   
	    		  v.setBackgroundResource(R.drawable.voiceassistant_playbtn_nor);  
			      mPlayer.stop();
			      playerstate = false;  
			      // Stopping only clears the flag. The running timer notices it, posts its finish
			      // message, and the handler releases the player.
			      upprogress = false;  
			}else{              
				  v.setBackgroundResource(R.drawable.voiceassistant_stopbtn_nor);             
				  mPlayer.start();             
				  playerstate = true; 
				  upprogress = true;
				  // Starts a timer that ticks every 100 ms and takes the current mPlayer as its
				  // own.
				  DelayThread dThread = new DelayThread(100);  
				  dThread.start();
			}
		 }    
	 
		   //----------handler用于接收消息,更新进度条--------           
		 private Handler mHandle = new Handler(){
			  @Override              
			  public void handleMessage(Message msg){                 
				  int type = msg.getData().getInt("type");
   					// A timer left from an earlier play (stop and play again within 100 ms) only
   					// releases its own player when it ends; the one playing is not its to touch.
   					if(msg.obj != mPlayer){
   						if(type == STATE_FINISH) ((MediaPlayer) msg.obj).release();
   						return;
   					}
   					switch(type){
		        		case STATE_FINISH: 
		        			//通知滑动bar停止滑动                  
		        				int Max = mPlayer.getDuration();
		        				bar.setProgress(1000/Max); 
		        				//播放结束关闭  
				        		if(mPlayer!=null){    
				        			playerstate = false;
				        			mPlayer.stop();   
				        			// The player is released and nulled here; ticks and the finish of a
				        			// timer for an older player pass by it (see above).
				        			mPlayer.release();    
				        			mPlayer=null;
				        		}
				        		  voicebtn.setBackgroundResource(R.drawable.voiceassistant_playbtn_nor);
			    		    break;  
			      		case STATE_ERROR: 
						   //记录当前播放的位置
						   int position = mPlayer.getCurrentPosition();     
						   //记录歌曲总时长                       
						   int mMax = mPlayer.getDuration();    
						   // The bar's maximum is set to the duration in ms, so the progress
						   // equals the position. For example, position 1500 of 3000 gives 1500 *
						   // 3000 / 3000 = 1500.
						   bar.setMax(mMax);        
						   //计算bar最大长度                       
						   int sMax = bar.getMax();         
						   //设置bar当前进度位
						   bar.setProgress((position*sMax)/mMax);  
						   //接近结尾时停止更新进度
						   if(  (mMax-position) < 200 && playerstate){    
								upprogress=false;                       
						   }
						  break;
						default:  
					      break;  
					 }
			  }
		};
	  
		//定时器记录播放进度                  
		public class DelayThread extends Thread{   
			int milliseconds;
			/**
			 * Captured when the thread is built, right after mPlayer was replaced, so it names the
			 * player this timer watches.
			 */
			MediaPlayer player = mPlayer;
	  		public DelayThread(int i){     
	  		milliseconds = i;   
	  		}    
	  		public void run(){  
	  			// Checks the flag and its player before each sleep. After the flag drops or a new
	  			// play replaces its player, exactly one finish message is posted. Each message
	  			// names the timer's player.
	  			while(upprogress && player == mPlayer) {                          
		  				try {                           
		  					sleep(milliseconds);                  
		  				} catch (InterruptedException e) {                     
		  					e.printStackTrace();                 
		  				}                  
		  				
		  				 // Tick messages use type 1, which the handler treats as a progress
		  				 // update. The player rides along as msg.obj so stale ticks can be told
		  				 // apart.
		  				 Message msg = mHandle.obtainMessage(0, player);
						  	 Bundle b = new Bundle();
						  	 b.putInt("type", 1);
						  	 msg.setData(b);
					         mHandle.sendMessage(msg);                  
	  			}
	  		Message msg = mHandle.obtainMessage(0, player);
				  	 Bundle b = new Bundle();
				  	 b.putInt("type", STATE_FINISH);
				  	 msg.setData(b);
			         mHandle.sendMessage(msg);                   
	       }    
		        } 
      }
	 
	 /**
	  * Takes a frame with ThumbnailUtils and center-crops it to the given size. The recycle option
	  * frees the uncropped frame. Returns null when no frame can be taken.
	  */
	 private Bitmap getVideoThumbnail(String videoPath, int width, int height,  
	            int kind) {  
	        Bitmap bitmap = null;  
	        // 获取视频的缩略图  
	        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind); 
	         if (bitmap != null) {
		        System.out.println("w"+bitmap.getWidth());  
		        System.out.println("h"+bitmap.getHeight());  
		       
		        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
		               ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		    }  
	        return bitmap;  
	    }	
}
