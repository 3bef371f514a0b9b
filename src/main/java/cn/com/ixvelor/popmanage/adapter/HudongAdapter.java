/*
 * Shows a list of message beans as rows. Each row has the content, the creation date, a state
 * label colored by its prompt flag, a grid of attachment thumbnails and two buttons. getView binds
 * each row through a reused ViewHolder, turns the semicolon-joined picture and video paths into
 * thumbnails via getDrawable, and hands them to a GridviewAdapter. Decoded pictures are kept in an
 * LruCache keyed by file path and sized in kilobytes. The count field, not the list size, drives
 * getCount, so deleteinfo must reset it after removing a bean; deleteinfo also uses the Eventdata
 * that getView stores in data.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.newactivity.FeedbackActivity;
import cn.com.ixvelor.popmanage.newactivity.MsgInfoActtivity;
import cn.com.ixvelor.popmanage.tools.ThumbUtils;

import com.example.popmanage_v2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HudongAdapter extends BaseAdapter {
	private List<MsginfoBean> coll;
	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Recreated on every getView call; deleteinfo uses whichever instance was stored last to
	 * remove the bean from storage.
	 */
	private Eventdata data;
	private int arg;
	/**
	 * The bean of the row being bound or clicked; getView and both click listeners overwrite it,
	 * so it is not tied to any one row.
	 */
	private MsginfoBean fankui;
	/**
	 * Row count reported to the list; set from the list size at construction and after each
	 * delete, and settable from outside through setCount.
	 */
	int count;
	/**
	 * 图片缓存技术
	 */
	public LruCache<String, Bitmap> mMemoryCache;

	public HudongAdapter(Context context, List<MsginfoBean> lsm) {
		ctx = context;
		coll = lsm;
		mInflater = LayoutInflater.from(ctx);
		count = lsm.size();
		// 初始化图片缓存----开始----
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
		// maxMemory is in bytes, so the division gives kilobytes and the cache gets one eighth of
		// the heap; a 64 MB heap gives 65536 KB and a cache of 8192 KB.
		int cacheSize = maxMemory / 8; // 缓存图片大小
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are reported in kilobytes to match the unit of cacheSize; a 320x280
				// ARGB_8888 bitmap counts as 320*280*4/1024 = 350 KB.
				return bitmap.getByteCount() / 1024;
			}
		};
		// 初始化图片缓存----结束----
	}

	public int getCount() {
		// Returns the count field instead of coll.size(), so the two agree only while count is
		// kept in step with the list.
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new Eventdata is built for every bound row, and the last one created is the one the
		// delete dialog later uses.
		data = new Eventdata(ctx);
		// 获取一个Message对象，设置他的属性
		fankui = coll.get(position);
		ViewHolder holder = null;
		// The layout is inflated and its child views looked up only when the list offers no
		// recycled row; otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hudonglist_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.timetext);
			holder.state = (TextView) convertView.findViewById(R.id.typetext);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.fujiantext);
			holder.tobtn = (Button) convertView.findViewById(R.id.btn1);
			holder.delbtn = (Button) convertView.findViewById(R.id.btn2);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.gridview_image);
			holder.alllayout = (LinearLayout) convertView
					.findViewById(R.id.gridview_layout);
			// The grid's layout params are kept in the holder so each bind changes the height on
			// the same object and sets it back on the grid.
			holder.linearParams = (LinearLayout.LayoutParams) holder.gridView
					.getLayoutParams();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvContent.setText(fankui.getContent());
		holder.time.setText(fankui.getCreatdate());
		holder.state.setTag(position);
		// A missing prompt is written back to the bean as "0", so the check below and later binds
		// see "0".
		if (fankui.getPrompt() == null) {
			fankui.setPrompt("0");
		}
		// Prompt "0" gives the normal state color; any other value gives red.
		if (fankui.getPrompt().equalsIgnoreCase("0")){
			holder.state.setTextColor(ctx.getResources().getColor(R.color.statecolor));
		} else {
			holder.state.setTextColor(ctx.getResources().getColor(R.color.red));
		}
		holder.state.setText(fankui.getState());
		// With no picture, audio or video path the attachment area is hidden. Visibility is set on
		// both branches because a recycled row may still carry the other state.
		if (fankui.getPic().equalsIgnoreCase("")
				&& fankui.getAudio().equalsIgnoreCase("")
				&& fankui.getVideo().equalsIgnoreCase("")) {
			holder.alllayout.setVisibility(View.GONE);
		} else {
			holder.alllayout.setVisibility(View.VISIBLE);
			// Each field holds paths joined by semicolons. "a.jpg;;b.mp4;" splits into "a.jpg", ""
			// and "b.mp4", because Java drops the trailing empty piece, and the empty piece is
			// filtered out below.
			String[] picfile = fankui.getPic().split(";");
			String[] audiofile = fankui.getAudio().split(";");
			String[] videofile = fankui.getVideo().split(";");

			// Only picture and video paths are collected, in that order, so pictures come first in
			// the grid.
			List<String> list = new ArrayList<String>();
			for (String path : picfile) {
				if (!path.equalsIgnoreCase("")) {
					list.add(path);
				}
			}
			for (String path : audiofile) {
			}
			for (String path : videofile) {
				if (!path.equalsIgnoreCase("")) {
					list.add(path);
				}
			}
			String[] fujianfile = list.toArray(new String[0]);
			List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
			/**
			 * 数组长度和gridViewheight高度根据条件判断
			 */
			if (fujianfile.length < 4) {
				// Fewer than four attachments use the layout_widtn dimension as the grid height
				// and are all shown.
				holder.linearParams.height = ctx.getResources().getDimensionPixelSize(R.dimen.layout_widtn);
				holder.gridView.setLayoutParams(holder.linearParams);
				for (int i = 0; i < fujianfile.length; i++) {
					// getDrawable returns null for a path of another type or a file that cannot be
					// decoded; the null is still put in the map under "image".
					Bitmap drawable = getDrawable(fujianfile[i]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", drawable);
					listitem.add(map);
				}
			} else if (fujianfile.length > 6) {
				// More than six attachments use the layout_height dimension and only the first six
				// are shown; with eight paths the last two are left out.
				holder.linearParams.height = ctx.getResources().getDimensionPixelSize(R.dimen.layout_height);
				holder.gridView.setLayoutParams(holder.linearParams);
				for (int i = 0; i < 6; i++) {
					Bitmap drawable = getDrawable(fujianfile[i]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", drawable);
					listitem.add(map);
				}
			} else {
				// Four to six attachments use layout_height and are all shown.
				holder.linearParams.height = ctx.getResources().getDimensionPixelSize(R.dimen.layout_height);
				holder.gridView.setLayoutParams(holder.linearParams);
				for (int i = 0; i < fujianfile.length; i++) {
					Bitmap drawable = getDrawable(fujianfile[i]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", drawable);
					listitem.add(map);
				}
			}
			// A new grid adapter is set on each bind, replacing whatever a recycled row showed.
			GridviewAdapter griditemAdapter = new GridviewAdapter(
					ctx, listitem);
			holder.gridView.setAdapter(griditemAdapter);
		}
		// The position goes in the button's tag so the listener reads the row from the view at
		// click time, since a recycled view is rebound to other positions.
		holder.delbtn.setTag(position);
		holder.delbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				fankui = coll.get(Integer.parseInt(v.getTag().toString()));
				deleteinfo(fankui);
			}
		});

		holder.tobtn.setTag(position);
		arg = position;
		holder.tobtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				fankui = coll.get(Integer.parseInt(v.getTag().toString()));
				// Beans whose state is 未上报 open MsgInfoActtivity with type "1"; every other state
				// opens FeedbackActivity and passes the state along. Both put the message id and
				// list id in a bundle under the extra key "bundle".
				if (fankui.getState().equalsIgnoreCase("未上报")) {
					Intent itIntent = new Intent(ctx, MsgInfoActtivity.class);
					Bundle bl = new Bundle();
					bl.putString("type", "1");
					bl.putString("fujianid", fankui.getMsglistid());
					bl.putString("msgid", fankui.getMsgid());
					itIntent.putExtra("bundle", bl);
					ctx.startActivity(itIntent);
				} else {
					Intent itIntent = new Intent(ctx, FeedbackActivity.class);
					Bundle bl = new Bundle();
					bl.putString("fujianid", fankui.getMsglistid());
					bl.putString("msgid", fankui.getMsgid());
					bl.putString("state", fankui.getState());
					itIntent.putExtra("bundle", bl);
					ctx.startActivity(itIntent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public LinearLayout alllayout;
		public TextView time;
		public TextView state;
		public TextView tvContent;
		public Button tobtn;
		public Button delbtn;
		public GridView gridView;
		public LinearLayout.LayoutParams linearParams;

	}

	/**
	 * Asks for confirmation before deleting. On yes, the bean is removed from the list and from
	 * storage, count is reset from the list, and the list is told to redraw. The reset must come
	 * before the redraw because getCount reads count. No does nothing.
	 */
	private void deleteinfo(final MsginfoBean msgbean) {
		new AlertDialog.Builder(ctx).setTitle("信息删除")
				.setMessage("是否要删除此条信息？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						coll.remove(msgbean);
						data.deleteInfo(msgbean);
						count = coll.size();
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Builds a thumbnail for one attachment path by its extension. .jpg and .png go through the
	 * memory cache, .3gp, .mp4 and .wmv get a video frame with a play icon, and any other path
	 * gives null. Extensions match anywhere in the path.
	 */
	private Bitmap getDrawable(String url) {
		Bitmap bitmapTodraw = null;
		if (url.contains(".jpg") || url.contains(".png")) {
			ctx.getResources();
			Bitmap media = null;
			/**
			 * 图片缓存技术
			 */
			media = getBitmapFromMemoryCache(url.toString());
			// On a cache miss, a file over 20480 bytes is loaded through
			// ThumbUtils.createImageThumbnail, while a smaller file is decoded whole.
			if (media == null) {
				if (!url.equals("")) {
					File file = new File(url);
					if (file.length() > 20480) {
						media = ThumbUtils.createImageThumbnail(url, 3);
					} else {
						media = BitmapFactory.decodeFile(url);
					}
					// The decoded bitmap is stored under its path, and the grid gets a copy made
					// by drawableBitmap, not the cached bitmap itself.
					if (media != null) { // 第二次加载图片就从缓存取
						addBitmapToMemoryCache(url, media);
						media = getBitmapFromMemoryCache(url.toString());
						bitmapTodraw = drawableBitmap(media);
					} else {
						bitmapTodraw = null;
					}
				}
			} else {
				bitmapTodraw = drawableBitmap(media);
			}
		} else if (url.contains(".3gp") || url.contains(".mp4")
				|| url.contains(".wmv")) {
			// The frame is cropped to 640x480 first, and the play icon is centered on it, so a
			// 64x64 icon lands at (288, 208).
			Bitmap originalImage = getVideoThumbnail(url.toString(), 640, 480,
					MediaStore.Video.Thumbnails.MINI_KIND);
			if (originalImage != null) {
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();
				bitmapTodraw = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapTodraw);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				// 画视频引导图片
				canvas.drawBitmap(originalImage, 0, 0, null);
				// 载入播放图片
				Bitmap playImage = BitmapFactory.decodeResource(
						ctx.getResources(), R.drawable.video_play);
				int playImage_width = playImage.getWidth();
				int playImage_height = playImage.getHeight();

				// 将播放图片画于引导图片的中心
				canvas.drawBitmap(playImage, (width - playImage_width) / 2,
						(height - playImage_height) / 2, null);
				new BitmapDrawable(bitmapTodraw);
			}
		}

		return bitmapTodraw;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Keeps an existing entry for the key, so a second put for the same path does not replace the
	 * bitmap already cached.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * Copies media into a new ARGB_8888 bitmap of the same size with anti-alias and bitmap
	 * filtering, giving the caller a separate bitmap from the one passed in.
	 */
	public Bitmap drawableBitmap(Bitmap media) {
		Bitmap bitmapTodraw;
		int width = media.getWidth();
		int height = media.getHeight();
		bitmapTodraw = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapTodraw);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(media, 0, 0, null);
		new BitmapDrawable(bitmapTodraw);
		return bitmapTodraw;
	}

	/**
	 * 获取视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		// The frame of the requested kind is center-cropped and scaled to exactly width by height,
		// and OPTIONS_RECYCLE_INPUT recycles the uncropped frame. Null is returned when no frame
		// can be read.
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap != null) {
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
