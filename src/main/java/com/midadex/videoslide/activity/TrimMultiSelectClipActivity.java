package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.view.TrimSeekBar;
import com.obsavel.videoeditor.activity.Tools;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaClipTrim;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi-trim: the TrimSeekBar picks a part of the video and "keep" adds it to the parts; Next
 * puts them in VideoEditorApplication.trimClipList (the whole video when none was kept) and opens
 * TrimMultiClipPreviewActivity, which plays them and saves them.
 */
public class TrimMultiSelectClipActivity extends BaseActivity implements TrimSeekBar.OnSeekListener {
    /** The open screen, finished by the preview once it has handed the parts on. */
    public static Activity instance;

    private String path;
    private int duration;
    private int startTime;
    private int endTime;
    private final ArrayList<MediaClipTrim> parts = new ArrayList<MediaClipTrim>();
    private TextView rangeText;
    private TextView partsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_trim_multi_select);
        path = getIntent().getStringExtra("path");
        if (path == null) {
            finish();
            return;
        }
        duration = Tools.getVideoRealWidthHeight(path)[3];
        endTime = duration;
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_title)).setText(name != null ? name : new File(path).getName());
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rangeText = (TextView) findViewById(R.id.tv_trim_range);
        partsText = (TextView) findViewById(R.id.tv_trim_parts);
        findViewById(R.id.btn_trim_keep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepPart();
            }
        });
        findViewById(R.id.btn_trim_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.duration = duration;
        TrimSeekBar seekBar = (TrimSeekBar) findViewById(R.id.trim_seekbar);
        seekBar.setVideo(path, clip);
        seekBar.setMinMaxValue(clip);
        seekBar.setTriming(true);
        seekBar.setSeekBarListener(this);
        if (duration > 0) {
            seekBar.loadFrames(duration / 1000, new Handler());
        }
        showState();
    }

    private void showState() {
        rangeText.setText(SystemUtility.getTimeMinSecFormt(startTime) + " - " + SystemUtility.getTimeMinSecFormt(endTime));
        partsText.setText(getString(R.string.trim_segments, parts.size()));
    }

    private void keepPart() {
        if (endTime <= startTime) {
            return;
        }
        MediaClipTrim part = new MediaClipTrim();
        part.startTime = startTime;
        part.endTime = endTime;
        part.duration = endTime - startTime;
        parts.add(part);
        showState();
    }

    private void openPreview() {
        ArrayList<MediaClipTrim> list = new ArrayList<MediaClipTrim>(parts);
        if (list.isEmpty()) {
            MediaClipTrim whole = new MediaClipTrim();
            whole.endTime = duration;
            whole.duration = duration;
            list.add(whole);
        }
        VideoEditorApplication.trimClipList = list;
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(path);
        Intent intent = new Intent(this, TrimMultiClipPreviewActivity.class);
        intent.putExtra("editor_type", getIntent().getStringExtra("editor_type"));
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", getIntent().getStringExtra("name"));
        intent.putExtra("path", path);
        startActivity(intent);
    }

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
        showState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
