/*
 * Prepares one ImageView per attachment path in advance, so getView only returns a stored view.
 * createReflectedImages draws every tile. Pictures are decoded and cropped to 320x280, audio files
 * are shown by an icon, and videos by a frame with a centered play icon; anything else or
 * unreadable gets a default picture, with a delete badge added top-right when asked. It must run
 * after construction and after each setmImageIds, which replaces the view array with an empty one
 * of the new size; until then getView returns null entries.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.popmanage_v2.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private int itemHeight;
	private int itemWidth;
	private Activity activity;
	private DisplayMetrics dm;
	int mGalleryItemBackground;
	private Context mContext;
	private ImageView mImages[];
	private ArrayList<String> mImageIds;
	
	public ImageAdapter(Context c,ArrayList<String> imageIds) {
		mContext = c;
		// The context is cast to Activity to read the display metrics, so this adapter needs an
		// Activity.
		activity=(Activity)c;
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		itemWidth=dm.widthPixels;
		itemHeight=dm.heightPixels;
		// Tiles are 30 percent of the screen width by one sixth of its height; on a 1080x1920
		// screen each tile is 324 by 320 pixels.
		itemWidth = (int)(0.3*itemWidth);
		itemHeight = (int)((0.5/3)*itemHeight);
		mImageIds = imageIds;
		mImages = new ImageView[mImageIds.size()];
	}
	
	public ArrayList<String> getmImageIds() {
		return mImageIds;
	}

	public void setmImageIds(ArrayList<String> imageIds) {
		this.mImageIds = imageIds;
		mImages = new ImageView[imageIds.size()];
	}

	/**
	 * Always returns true. A path is classified by an extension found after its first character.
	 * index walks in step with mImageIds, so the view array must have one slot per path, which the
	 * constructor and setmImageIds provide.
	 */
	public boolean createReflectedImages(boolean isdelete) {
		Bitmap originalImage = null;
		int index = 0;
		
		for (String path : mImageIds){
			boolean bVideo = false;
			originalImage = null;
			if (path.indexOf(".jpg") > 0 || path.indexOf(".png") > 0){
				originalImage = BitmapFactory.decodeFile(path);
				// The decoded picture is scaled and center-cropped to 320x280, so every picture
				// tile has the same size.
				originalImage = ThumbnailUtils.extractThumbnail(originalImage,320, 280);
				
			}else if (path.indexOf(".amr") > 0 || path.indexOf(".wav") > 0 || path.indexOf(".mp3") > 0){
				originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.audio_icon);
				originalImage = ThumbnailUtils.extractThumbnail(originalImage,320, 280);
				
			}else if (path.indexOf(".3gp") > 0 || path.indexOf(".mp4") > 0 || path.indexOf(".wmv") > 0){
				// Video tiles are marked so the play icon is drawn over them below.
				originalImage = getVideoThumbnail(path,320,280,MediaStore.Video.Thumbnails.MINI_KIND);
				bVideo = true;
				
			}
			// A path of no known kind, or a file that yields no picture, shows the default picture.
			if (originalImage == null){
				originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaultpic);
				originalImage = ThumbnailUtils.extractThumbnail(originalImage,320, 280);
			}
	
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
	
		
			//Create a Bitmap with the same dimensions
			Bitmap bitmapTodraw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			//Create a canvas with the specified bitmap to draw into
			Canvas canvas = new Canvas(bitmapTodraw);
			
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
	                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  
			
			canvas.drawBitmap(originalImage, 0, 0, null);
			
			// The tile has already been copied into bitmapTodraw, so the source bitmap is freed.
			if (originalImage != null){
				originalImage.recycle();
			}
						
			if (bVideo){
				Bitmap playImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_play);
				int playImage_width = playImage.getWidth();
				int playImage_height = playImage.getHeight();
				
				//画视频播放提示图，位于引导图片的中心
				canvas.drawBitmap(playImage, (width - playImage_width)/2, (height - playImage_height)/2, null);
			}
			
			// The delete badge sits flush with the top-right corner; on a 320-wide tile, a
			// 48-pixel-wide badge starts at x 272.
			if (isdelete){
				Paint paint = new Paint();
				Bitmap delImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.appitem_del_btn_normal);
				//画删除提示图
				canvas.drawBitmap(delImage, width - delImage.getWidth(), 0, paint);
			}
			
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			
			imageView.setImageBitmap(bitmapTodraw);
			
			// index follows the order of mImageIds, so tile n matches path n and position n in
			// getView.
			mImages[index++] = imageView;
		}
		
		
		return true;
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}

		System.out.println("w"+bitmap.getWidth());
		System.out.println("h"+bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	private Resources getResources() {
		return null;
	}
	
	public int getCount() {
		return mImageIds.size();
	}

	/**
	 * Returns the position itself, not the path.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mImages[position];
	}

	public float getScale(boolean focused, int offset) {
		// Halves for each step of distance: offset 0 gives 1, ±1 gives 0.5 and ±3 gives 0.125, so
		// the result is always positive.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	
}
