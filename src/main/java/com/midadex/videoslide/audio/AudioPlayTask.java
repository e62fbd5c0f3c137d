package com.midadex.videoslide.audio;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.ads.NativeAdBinder;
import com.midadex.videoslide.gsonentity.Material;

/**
 * Plays a downloaded sound of the audio picker (AudioMaterialAdapter): the row's sound icon shows
 * while it plays, in place of its duration. The playing itself is NativeAdBinder's.
 */
public class AudioPlayTask extends NativeAdBinder {
    private ImageView icon;
    private TextView duration;

    public AudioPlayTask(Material material, View row, ImageView icon, TextView duration) {
        super(row.getContext(), material, row, icon);
        this.icon = icon;
        this.duration = duration;
        duration.setVisibility(View.GONE);
    }

    /** Moves the playing state to the views that now show this material. */
    public void bindViews(ImageView icon, TextView duration) {
        this.icon = icon;
        this.duration = duration;
        setSoundIcon(icon);
        duration.setVisibility(icon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPostExecute(MediaPlayer mp) {
        super.onPostExecute(mp);
        if (mp == null) {
            duration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stop() {
        super.stop();
        icon.setVisibility(View.GONE);
        duration.setVisibility(View.VISIBLE);
    }
}
