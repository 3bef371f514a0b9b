/*
 * Serves a grid of ImageviewWithIcon views that are built in advance, one per image id, and
 * returned directly from getView. The count is the array length, so the array is empty of views
 * until createReflectedImages runs after construction or after setmImageIds. Screen size read at
 * construction sets each tile's width.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixvelor.popmanage.tools.ImageviewWithIcon;

import com.example.popmanage_v2.R;

import java.util.ArrayList;

public class XuanzheAdapter extends BaseAdapter {

	/**
	 * Sized to the id list; every slot stays null until createReflectedImages fills it.
	 */
	private ImageviewWithIcon[] mImages;

	private ArrayList<String> mImageIds;

	private Context mContext;

	private LayoutInflater listContainer;

	private int screenHeight = 0;

	private int screenWidth = 0;

	int index = 0;

	public XuanzheAdapter(Context c, ArrayList<String> ImageIds) {
		this.mContext = c;
		mImageIds = ImageIds;
		mImages = new ImageviewWithIcon[mImageIds.size()];
		listContainer = LayoutInflater.from(mContext);

		// The context must be an Activity, because of the cast needed to reach its window manager.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	public ArrayList<String> getmImageIds() {
		return mImageIds;
	}

	public void setmImageIds(ArrayList<String> mImageIds) {
		this.mImageIds = mImageIds;
		// A new array of nulls replaces the old views, so createReflectedImages must run again
		// before the grid is shown.
		this.mImages = new ImageviewWithIcon[mImageIds.size()];
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return mImages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills the image array with one default picture per image id.
	 * 
	 * @param isallchoose initial choose state of every image
	 * @return always true
	 */
	public boolean createReflectedImages(boolean isallchoose) {
		index = 0;
		for (String imageId : mImageIds) {
			// Every tile gets the same default picture, decoded anew on each pass.
			Bitmap originalImage = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.defaultpic);

			ImageviewWithIcon i = new ImageviewWithIcon(mContext);
			// Tiles are a quarter of the screen wide minus 10 px, so a 1080 px wide screen gives
			// 260 by 120 px.
			i.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 4 - 10,
					120));
			i.setAdjustViewBounds(false);

			i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			i.setPadding(8, 8, 8, 8);
			i.initView(mContext);
			i.setIshchoose(isallchoose);
			i.setImageBitmap(originalImage);
			mImages[index++] = i;
		}

		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the prebuilt view for the position and leaves convertView unused.
		return mImages[position];
	}

}
