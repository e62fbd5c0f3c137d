package com.midadex.videoslide.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;

/**
 * Plays the preview of one sound material in a store row: the player is prepared in the
 * background, then started; the row's sound icon shows while it plays. stop() ends it at any
 * point.
 */
public class NativeAdBinder extends AsyncTask<String, Void, MediaPlayer> {
	private static final String TAG = "NativeAdBinder";
	private final Context context;
	private final Material material;
	private final View row;
	private ImageView soundIcon;
	private MediaPlayer player;
	private boolean stopped = false;

	public NativeAdBinder(Context context, Material material, View row, ImageView soundIcon) {
		this.context = context;
		this.material = material;
		this.row = row;
		this.soundIcon = soundIcon;
	}

	/**
	 * Moves the playing state to the view that now shows this material.
	 */
	public void setSoundIcon(ImageView soundIcon) {
		this.soundIcon = soundIcon;
		showPlaying(player != null && !stopped);
	}

	@Override
	protected MediaPlayer doInBackground(String... params) {
		String path = material.getAudioPath();
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			return mp;
		} catch (Exception e) {
			LogUtil.d(TAG, "cannot play " + path);
			mp.release();
			return null;
		}
	}

	@Override
	protected void onPostExecute(MediaPlayer mp) {
		row.setEnabled(true);
		if (mp == null) {
			return;
		}
		if (stopped) {
			mp.release();
			return;
		}
		player = mp;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		player.start();
		showPlaying(true);
	}

	@Override
	protected void onCancelled(MediaPlayer mp) {
		if (mp != null) {
			mp.release();
		}
	}

	public void stop() {
		stopped = true;
		cancel(false);
		row.setEnabled(true);
		if (player != null) {
			player.release();
			player = null;
		}
		showPlaying(false);
	}

	private void showPlaying(boolean playing) {
		if (soundIcon != null) {
			soundIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
}
