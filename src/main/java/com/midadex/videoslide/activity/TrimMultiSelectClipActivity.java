/*
 * Collects kept ranges as MediaClipTrim entries in ms beside the inherited current range, and each
 * seek bar move refreshes both the range text and the part count. Next copies the list into the
 * shared VideoEditorApplication.trimClipList, which ShareExportTask reads for a multi-trim
 * (editType 5), and passes the path, name and editor_type on to the preview.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

import org.xvideo.videoeditor.database.MediaClipTrim;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi-trim: the TrimSeekBar picks a part of the video and "keep" adds it to the parts; Next
 * puts them in VideoEditorApplication.trimClipList (the whole video when none was kept) and opens
 * TrimMultiClipPreviewActivity, which plays them and saves them.
 */
public class TrimMultiSelectClipActivity extends TrimRangeActivity {
    /** The open screen, finished by the preview once it has handed the parts on. */
    public static Activity instance;

    /**
     * Kept in the order added; duplicates are allowed, and the list is not cleared on Next, so
     * coming back and pressing Next again keeps the earlier parts.
     */
    private final ArrayList<MediaClipTrim> parts = new ArrayList<MediaClipTrim>();
    private TextView partsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the path check, and onDestroy still clears it if the screen finishes at once.
        instance = this;
        setContentView(R.layout.activity_trim_multi_select);
        path = getIntent().getStringExtra("path");
        if (path == null) {
            finish();
            return;
        }
        duration = Tools.getVideoRealWidthHeight(path)[3];
        // startTime keeps its default 0, so the first range is the whole video.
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
        setUpSeekBar();
        showState();
    }

    private void showState() {
        showRange();
        partsText.setText(getString(R.string.trim_segments, parts.size()));
    }

    private void keepPart() {
        // An empty or inverted range is not kept.
        if (endTime <= startTime) {
            return;
        }
        MediaClipTrim part = new MediaClipTrim();
        part.startTime = startTime;
        part.endTime = endTime;
        // For example, 2000..7500 gives a duration of 5500.
        part.duration = endTime - startTime;
        parts.add(part);
        showState();
    }

    private void openPreview() {
        // A copy, so parts kept later on this screen do not change the list already handed on.
        ArrayList<MediaClipTrim> list = new ArrayList<MediaClipTrim>(parts);
        // With nothing kept, a single part from 0 to the full duration goes on, so the whole video
        // is exported.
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
        // The playlist holds only this video, at index 0.
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", getIntent().getStringExtra("name"));
        intent.putExtra("path", path);
        startActivity(intent);
    }

    @Override
    protected void onRangeMoved(int type) {
        showState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer screen has replaced it in the meantime.
        if (instance == this) {
            instance = null;
        }
    }
}
