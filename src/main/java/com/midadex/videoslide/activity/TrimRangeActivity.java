package com.midadex.videoslide.activity;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.view.TrimSeekBar;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;

/**
 * What the trim screens (TrimActivity, TrimMultiSelectClipActivity) share: the video's
 * TrimSeekBar and the start - end range that it picks, shown in rangeText.
 */
public abstract class TrimRangeActivity extends BaseActivity implements TrimSeekBar.OnSeekListener {
    protected String path;
    protected int duration;
    protected int startTime;
    protected int endTime;
    protected TextView rangeText;

    /** Shows the frames of path on R.id.trim_seekbar and has its moves reported here. */
    protected void setUpSeekBar() {
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.duration = duration;
        final TrimSeekBar seekBar = (TrimSeekBar) findViewById(R.id.trim_seekbar);
        seekBar.setVideo(path, clip);
        seekBar.setMinMaxValue(clip);
        seekBar.setTriming(true);
        seekBar.setSeekBarListener(this);
        if (duration > 0) {
            // message 10: a frame is ready and the bar is drawn again
            seekBar.loadFrames(duration / 1000, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 10) {
                        seekBar.invalidate();
                    }
                    return true;
                }
            }));
        }
    }

    protected void showRange() {
        rangeText.setText(SystemUtility.getTimeMinSecFormt(startTime) + " - " + SystemUtility.getTimeMinSecFormt(endTime));
    }

    /** The range has moved; type is the seek bar's (0 start thumb, 1 end thumb). */
    protected abstract void onRangeMoved(int type);

    @Override
    public void onRelease(TrimSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(TrimSeekBar seekBar, float progress) {
    }

    @Override
    public void onRangeChanged(TrimSeekBar seekBar, float start, float stop, int type, MotionEvent event) {
        startTime = (int) (Math.max(0f, start) * duration);
        endTime = (int) (Math.min(1f, stop) * duration);
        onRangeMoved(type);
    }
}
