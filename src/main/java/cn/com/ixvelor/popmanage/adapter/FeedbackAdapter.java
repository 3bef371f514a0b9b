/*
 * Binds a list of feedback messages to rows that show the message text, its creation date and a
 * grid of attachment thumbnails. getView splits each message's semicolon-separated picture, audio
 * and video paths into one ordered array and turns each path into a thumbnail through getDrawable.
 * It hands the thumbnails to a GridviewAdapter, and a tap on a cell uses the same array index to
 * open a zoom screen or a system viewer through openFile. Picture thumbnails are kept in an
 * LruCache keyed by file path and measured in kilobytes, while audio icons and video frames are
 * rebuilt on every bind. The row count is fixed from the list size at construction and changes
 * only through setCount.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.newactivity.ZoomPicActivity;
import cn.com.ixvelor.popmanage.tools.TextViewHeight;
import cn.com.ixvelor.popmanage.tools.ThumbUtils;

import com.example.popmanage_v2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackAdapter extends BaseAdapter {
	private Context ctx;
	private List<MsginfoBean> coll;
	private LayoutInflater mInflater;
	/**
	 * Row count reported to the list; it is copied once from coll.size(), so later changes to the
	 * list are not seen unless setCount is called.
	 */
	int count;
	private Eventdata data;
	private MsginfoBean fankui;
	private TextView contentext;
	private int arg;
	int heigh;
	/**
	 * Holds decoded picture attachments keyed by their file path; only the picture branch of
	 * getDrawable reads or fills it.
	 */
	public LruCache<String,Bitmap> mMemoryCache;
	public FeedbackAdapter(Context context,List<MsginfoBean> coll){
		this.ctx =context;
		this.coll =coll;
		this.mInflater = LayoutInflater.from(context);
		this.count =coll.size();
		
		// Cache budget is one eighth of the heap limit in kilobytes, e.g. a 64 MB limit gives
		// 65536 KB and a cache of 8192 KB.
		int maxMemory =(int)Runtime.getRuntime().maxMemory()/1024;
		int cacheSize =maxMemory /8;
		
		mMemoryCache =new LruCache<String,Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				// Reports each entry in kilobytes so that it matches the kilobyte budget above; a
				// 640x480 ARGB_8888 bitmap counts as 1200.
				return bitmap.getByteCount() / 1024;
			}
		};
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	public void setCount(int count){
		this.count = count;
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public TextView getTextView(){
		return contentext;
	}
	public void setTextView(TextView textview){
		this.contentext = textview;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The fankui field is overwritten on every call, so it always holds the message of the row
		// bound most recently.
		data =new Eventdata(ctx);
		
		fankui = coll.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feedback_item, null);
			viewHolder =new ViewHolder();
			
    		viewHolder.time = (TextView)convertView.findViewById(R.id.timetext);
    		viewHolder.tvContent = (TextViewHeight)convertView.findViewById(R.id.fujiantext);
    		viewHolder.gridView = (GridView)convertView.findViewById(R.id.gridview_image);
    		viewHolder.alllayout = (LinearLayout)convertView.findViewById(R.id.gridview_layout);
    		// This is the grid's own LayoutParams object, so later height changes mutate it in
    		// place and setLayoutParams applies them.
    		viewHolder.linearParams = (LinearLayout.LayoutParams) viewHolder.gridView.getLayoutParams();
    		viewHolder.voicelist = (ListView)convertView.findViewById(R.id.voice_list);
    		viewHolder.listitem =(RelativeLayout)convertView.findViewById(R.id.list_itme);
    		convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
				}
 		
    		viewHolder.tvContent.setText(fankui.getContent());
    		viewHolder.time.setText(fankui.getCreatdate());
    		
    		final String[] filelist;
    		 // The whole attachment area is hidden only when all three path strings are empty; a
    		 // recycled row must be set visible again here, because an earlier bind may have
    		 // hidden it.
    		 if(!fankui.getPic().equalsIgnoreCase("") || !fankui.getAudio().equalsIgnoreCase("")
 					|| !fankui.getVideo().equalsIgnoreCase("")) {
    			 viewHolder.alllayout.setVisibility(View.VISIBLE);
    			 
 	    		String[] picfile = fankui.getPic().split(";");
 	    		String[] audiofile =fankui.getAudio().split(";");
 	    		String[] videofile =fankui.getVideo().split(";");
 	    		
 	    		List<String>list=new ArrayList<String>();
 	    		final ArrayList<String>attvoicelist =new ArrayList<String>();
 	    		//将所有资源整理好准备放到gridview下
 	    		for(String s:picfile){
 	    			if(!s.equalsIgnoreCase("")){
 	    				list.add(s);
 	    			}	
 		    	}
 	    		for(String s:audiofile){
 	    			if(!s.equalsIgnoreCase("")){
 	    				list.add(s);
 	    			}	
 		    	}
 	    		for(String s:videofile){
 	    			if(!s.equalsIgnoreCase("")){
 	    				list.add(s);
 	    			}	
 		    	}
 	    		filelist=list.toArray(new String[] {});
 	    		
 	    		List<Map<String, Object>> listitem = new ArrayList<Map<String,Object>>();
 	    		//如果报文附件数量小于4加载一行显示图片
 	    		if(filelist.length < 4){
 	    			viewHolder.linearParams.height =ctx.getResources().getDimensionPixelSize(R.dimen.layout_widtn);
 	    			viewHolder.gridView.setLayoutParams(viewHolder.linearParams);
 	    			for(int i =0;i<filelist.length;i++){
 	    				Bitmap drawable =getDrawable(filelist[i]);
 	    				Map<String ,Object> map =new HashMap<String,Object>();
 	    				map.put("image", drawable);
 	    				listitem.add(map);
 	    			}
 	    		}else if(filelist.length > 6){
 	    			viewHolder.linearParams.height =ctx.getResources().getDimensionPixelSize(R.dimen.layout_height);
 	    			viewHolder.gridView.setLayoutParams(viewHolder.linearParams);
 	    			for(int i =0;i<filelist.length;i++){
 	    				Bitmap drawable =getDrawable(filelist[i]);
 	    				Map<String ,Object> map =new HashMap<String,Object>();
 	    				map.put("image", drawable);
 	    				listitem.add(map);
 	    			}
 	    		}else{
 	    			viewHolder.linearParams.height =ctx.getResources().getDimensionPixelSize(R.dimen.layout_height);
 	    			viewHolder.gridView.setLayoutParams(viewHolder.linearParams);
 	    			for(int i =0;i<filelist.length;i++){
 	    				Bitmap drawable =getDrawable(filelist[i]);
 	    				Map<String ,Object> map =new HashMap<String,Object>();
 	    				map.put("image", drawable);
 	    				listitem.add(map);
 	    			}
 	    		}
 	    		GridviewAdapter griditemAdapter =new GridviewAdapter(ctx, listitem);
 	    		viewHolder.gridView.setAdapter(griditemAdapter);
 	    		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 					public void onItemClick(AdapterView<?> parent, View view,
 							int position, long id) {
 							// Dispatch uses endsWith on the path, while getDrawable uses contains,
 							// so a path with any other ending does nothing on tap.
 							String filestr =filelist[position];
 							if(filestr.endsWith(".jpg") || filestr.endsWith(".png")) {
 								// ZoomPicActivity gets the path under "picpath" inside a Bundle
 								// stored as the "bundle" extra.
 								Intent it =new Intent(ctx, ZoomPicActivity.class);
 								Bundle blBundle =new Bundle();
 								blBundle.putString("picpath", filestr);
 								it.putExtra("bundle", blBundle);
 								ctx.startActivity(it);
 								
 							} else if(filestr.endsWith(".amr") || filestr.endsWith(".wav")
 				 					|| filestr.endsWith(".mp3")) 
 				 			{
 				 				openFile(filestr,"audio/*");
 				 			}				
 				 			else if(filestr.endsWith(".3gp")||filestr.endsWith(".mp4")) {
 				 				openFile(filestr,"video/*");
 				 			}
 					}
 				});
 	    		
 	    		VoicelistAdapter voiceadapter =new VoicelistAdapter(ctx, attvoicelist);
 	    		viewHolder.voicelist.setAdapter(voiceadapter);
 	    		
 	    		// Sizes the voice list to all of its rows so it shows them without scrolling
 	    		// inside the outer list. Each row is inflated and measured unconstrained, and
 	    		// dividers are counted between rows only, e.g. three 50 px rows with a 2 px
 	    		// divider give 150 + 2*2 = 154; an empty adapter gives 0.
 	    		final int totalHeight;
 	    		int totaltemp =0;
 	    		for(int i =0;i< voiceadapter.getCount();i++){
 	    			View listItem =voiceadapter.getView(i, null, viewHolder.voicelist);
 	    			listItem.measure(0, 0);
 	    			totaltemp += listItem.getMeasuredHeight();
 	    		}
 	    		totalHeight =totaltemp;
 	    		ViewGroup.LayoutParams params =viewHolder.voicelist.getLayoutParams();
 	    		params.height =totalHeight + (viewHolder.voicelist.getDividerHeight() * Math.max(0, voiceadapter.getCount() - 1));
 	    		viewHolder.voicelist.setLayoutParams(params);
	    	
 	    	}else{
 	    		viewHolder.alllayout.setVisibility(View.GONE);
 	    	}
	    	
		return convertView;
	}
	
	/**
	 * Caches one row's child views in the row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder{
 		public TextView time;
 		public TextViewHeight tvContent;
 		public GridView gridView;
 		public LinearLayout alllayout;
 		public LinearLayout.LayoutParams linearParams;
 		public ListView voicelist;
 		public RelativeLayout listitem;
 	}

	@Override
	public int getItemViewType(int position) {
		
		return super.getItemViewType(position);
	}
	
	/**
	 * Picks the thumbnail by substring of the path: .amr or .mp3 gives the bundled audio icon,
	 * .jpg or .png a cached or decoded picture, and .3gp, .mp4 or .wmv a video frame with a play
	 * icon. Any other path, or a failed decode, returns null.
	 */
	private  Bitmap getDrawable(String fujianfile) {
		Bitmap bitmapTodraw=null;
		
		if(fujianfile.contains(".amr") || fujianfile.contains(".mp3")){
			Bitmap originalImage =BitmapFactory.decodeResource(ctx.getResources(), R.drawable.audio_icon);
			bitmapTodraw =drawableBitmap(originalImage);
			
		}else if(fujianfile.contains(".jpg")|| fujianfile.contains(".png")){
			Resources res = ctx.getResources();
			Bitmap originalImage =getBitmapFromMemoryCache(fujianfile.toString());
			if(originalImage ==null){
				if(!fujianfile.equals("")){
					File flFile =new File(fujianfile);
					Bitmap bitmap;
					// Files over 20480 bytes go through ThumbUtils.createImageThumbnail with
					// argument 3; smaller files are decoded at full size.
					if(flFile.length() > 20 * 1024){
					   bitmap =ThumbUtils.createImageThumbnail(fujianfile, 3);
					}else{
						bitmap =BitmapFactory.decodeFile(fujianfile);
					}
					if(bitmap != null){
					    addBitmapToMemoryCache(fujianfile,bitmap);
					    // The bitmap is read back from the cache rather than used directly, so if
					    // an entry for this path already existed, that earlier bitmap is the one
					    // drawn.
					    originalImage =getBitmapFromMemoryCache(fujianfile.toString());
				        bitmapTodraw =drawableBitmap(originalImage);
					}else{
					    bitmapTodraw =null;
					}
				}
			}else{
				bitmapTodraw =drawableBitmap(originalImage);
			}
		}else if(fujianfile.contains(".3gp")||fujianfile.contains(".mp4") || fujianfile.contains(".wmv")){
			Bitmap originalImage =getVideoThumbnail(fujianfile.toString(), 640, 480, MediaStore.Images.Thumbnails.MINI_KIND);
			
			if(originalImage != null){
				int w =originalImage.getWidth();
				int h =originalImage.getHeight();
				bitmapTodraw =Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas =new Canvas(bitmapTodraw);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(originalImage, 0, 0, null);
				
				// 在缩略图中央叠加播放图标
				Bitmap playImage =BitmapFactory.decodeResource(ctx.getResources(),R.drawable.video_play);
				int playImage_width =playImage.getWidth();
				int playImage_height =playImage.getHeight();
				// Centers the play icon, e.g. a 640x480 frame and a 64x64 icon put its top-left
				// corner at (288, 208).
				canvas.drawBitmap(playImage, (w - playImage_width)/2, 
						   (h- playImage_height)/2, null);
				
				BitmapDrawable newimage =new BitmapDrawable(bitmapTodraw);
			}
			
		}
		return bitmapTodraw;
	}

	public Bitmap getBitmapFromMemoryCache(String key){
		return mMemoryCache.get(key);
	}
	
	public void addBitmapToMemoryCache(String key,Bitmap bitmap){
			// Only the first bitmap stored for a key is kept; a later put for the same path is
			// ignored until the LRU evicts the entry.
			if(getBitmapFromMemoryCache(key) == null){
				mMemoryCache.put(key,bitmap);
			}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size with the original drawn at (0, 0) using
	 * anti-alias and bitmap filtering; each call allocates, and the copy is not cached.
	 */
	public Bitmap drawableBitmap(Bitmap originalImage){
		int w =originalImage.getWidth();
		int h =originalImage.getHeight();
		Bitmap bitmapTodraw =Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(bitmapTodraw);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(originalImage, 0, 0, null);
		
		BitmapDrawable newimage =new BitmapDrawable(bitmapTodraw);
		return bitmapTodraw;
	}
	
	 private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
         Bitmap bitmap = null;
         // 获取视频的缩略图
         bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
         if(bitmap != null){
        	 System.out.println("w" + bitmap.getWidth());
             System.out.println("h" + bitmap.getHeight());
        	 
        	 // Scales and center-crops the frame to width by height; OPTIONS_RECYCLE_INPUT
        	 // recycles the source frame, so only the returned bitmap may be used afterward.
        	 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                     ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
         }
         return bitmap;
     }

	
	/* 用系统应用按指定类型打开附件文件 */
private void openFile(String path, String filetype) {
		
		// 定义一个file对象
		File f = new File(path);
		Intent intent = new Intent();
		// NEW_TASK is set because ctx may not be an Activity, and starting an activity from a
		// non-Activity context needs this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), filetype);
		ctx.startActivity(intent);
	}

}
