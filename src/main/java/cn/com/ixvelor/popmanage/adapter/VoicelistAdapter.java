/*
 * Lists voice clip file paths, one row each, showing the clip length in seconds, a play area and a
 * delete button that appears only in delete mode. Tapping a row plays its clip on one player
 * shared by all rows, stopping any clip and animation already running, and animates the row's
 * image until playback completes. Deleting removes the path from the caller's list and refreshes
 * the adapter. Each row also opens a short-lived player of its own just to read the clip length.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.popmanage_v2.R;

import java.io.IOException;
import java.util.ArrayList;

public class VoicelistAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<String> mvoicelist;
	/**
	 * The animation of the row now playing; stopped when another row starts a clip.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Shared by every row so that only one clip plays at a time.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Read on each getView, so a change through setIsdelete shows once rows are bound again.
	 */
	private boolean mDelete = false;

	/**
	 * Overwritten by every getView call, so listeners copy its value rather than reading the field
	 * later.
	 */
	private String voicepath;

	public VoicelistAdapter(Context c, ArrayList<String> voicelist) {
		this.mContext = c;
		mvoicelist = voicelist;
		mInflater = LayoutInflater.from(c);

	}

	public void setIsdelete(boolean isDelete) {
		mDelete = isDelete;
	}

	public int getCount() {

		return mvoicelist.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the path.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		voicepath = mvoicelist.get(position);
		// A new row gets its views cached in a holder stored as the view tag, and a recycled row
		// reuses that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voiceplay_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvimg = (ImageView) convertView
					.findViewById(R.id.animationIV);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.voice_time);
			viewHolder.voicelayout = (LinearLayout) convertView
					.findViewById(R.id.voice_layout);
			viewHolder.delimgbtn = (ImageButton) convertView
					.findViewById(R.id.delete_btn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (mDelete) {
			viewHolder.delimgbtn.setVisibility(View.VISIBLE);

		} else {
			viewHolder.delimgbtn.setVisibility(View.GONE);
		}
		viewHolder.voicelayout.setTag(position);
		// A new listener is attached on each bind with the current path, so a recycled row plays
		// its new clip, not the one it showed before.
		viewHolder.voicelayout.setOnClickListener(new OnBtnClickListener(
				viewHolder.tvimg, voicepath));

		// A player of the row's own is prepared on its file only to read its duration, so a clip
		// playing on the shared player goes on.
		MediaPlayer durationPlayer = new MediaPlayer();
		try {

			durationPlayer.setDataSource(voicepath);
			durationPlayer.prepare();

			AnimationDrawable rowAnimation = (AnimationDrawable) viewHolder.tvimg
					.getDrawable();
			rowAnimation.stop();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		viewHolder.tvTime.setTag(position);

		// getDuration is in milliseconds and integer division drops the fraction, so a 4500 ms
		// clip shows as 4''.
		viewHolder.tvTime.setText(durationPlayer.getDuration() / 1000 + "''");
		// The temporary player is released right after its duration is read.
		durationPlayer.release();

		viewHolder.delimgbtn.setTag(position);

		// remember this row's path; the field is overwritten by later rows
		final String rowPath = voicepath;
		viewHolder.delimgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// List.remove(Object) drops only the first equal path, so with duplicate paths one
				// row disappears per tap.
				mvoicelist.remove(rowPath);
				VoicelistAdapter.this.notifyDataSetChanged();

			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		public boolean isComMsg = true;
		public ImageButton delimgbtn;
		public ImageView tvimg;
		public TextView tvTime;
		public LinearLayout voicelayout;
	}

	private class OnBtnClickListener implements View.OnClickListener {
		private ImageView voiceimage;
		private String voice;

		public OnBtnClickListener(ImageView voiceimage, String voice) {
			this.voiceimage = voiceimage;
			this.voice = voice;
		}

		public void onClick(View v) {

			try {

				// The previous clip and its animation are stopped before the shared player is
				// reused.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					animationDrawable.stop();
				}

				// Returns the player to its idle state, which setDataSource requires after an
				// earlier clip.
				mMediaPlayer.reset();

				mMediaPlayer.setDataSource(voice);

				// prepare runs synchronously, so the clip is loaded before start.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// The animation starts only if playback actually began.
				if (mMediaPlayer.isPlaying()) {
					voiceimage.setImageResource(R.drawable.animation1);
					animationDrawable = (AnimationDrawable) voiceimage
							.getDrawable();
					animationDrawable.start();

				}

				// Each click installs a new completion listener, so only the row started last gets
				// its animation stopped at the end.
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								animationDrawable = (AnimationDrawable) voiceimage
										.getDrawable();
								animationDrawable.stop();
							}
						});

			} catch (Exception e) {
				// Any failure in setting up playback is only printed, leaving the row silent.
				e.printStackTrace();
			}

		}
	}

}
