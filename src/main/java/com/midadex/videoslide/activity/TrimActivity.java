/*
 * Reads the video path, display name and mode from the intent and starts with the whole video as
 * the range. The inherited startTime and endTime (ms) then follow the seek bar, and moving a thumb
 * seeks the preview to it. Save turns the range into the bundle that ShareExportTask reads under
 * "trim_bundle", starts ShareActivity and closes this screen.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bitmap.FileUtils;
import com.midadex.videoslide.media.StoragePaths;
import com.obsavel.videoeditor.activity.Tools;


import java.io.File;
import java.util.ArrayList;

/**
 * Trim, compress or video-to-MP3 of one video (editor_type "trim", "compress" or "mp3"): the
 * TrimSeekBar picks the start and end, Save hands the part to ShareActivity, whose export runs it
 * through VideoCreator's trim path.
 */
public class TrimActivity extends TrimRangeActivity {
    private String name;
    private String editorType;
    private VideoView videoView;
    private TextView playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        editorType = getIntent().getStringExtra("editor_type");
        // Everything below reads path, so without it the screen closes before any view is wired.
        if (path == null) {
            finish();
            return;
        }
        // The name is both the title and the base of the output file name.
        if (name == null) {
            name = new File(path).getName();
        }
        // A trimaudio extra of 1 overrides editor_type, so the screen saves an MP3.
        if (getIntent().getIntExtra("trimaudio", 0) == 1) {
            editorType = "mp3";
        }
        // Index 3 is the duration in ms, the value ShareExportTask divides by 1000 for seconds;
        // setting endTime to it makes the default range the whole video.
        duration = Tools.getVideoRealWidthHeight(path)[3];
        startTime = 0;
        endTime = duration;
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_trim_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        rangeText = (TextView) findViewById(R.id.tv_trim_range);
        videoView = (VideoView) findViewById(R.id.vv_trim);
        videoView.setVideoPath(path);
        playButton = (TextView) findViewById(R.id.btn_trim_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setText(R.string.editor_play);
                } else {
                    // Each play starts again at startTime instead of resuming where it paused.
                    videoView.seekTo(startTime);
                    videoView.start();
                    playButton.setText(R.string.editor_pause);
                }
            }
        });
        setUpSeekBar();
        showRange();
    }

    @Override
    protected void onRangeMoved(int type) {
        showRange();
        // Only the two thumbs seek the preview; other move types just refresh the text.
        if (type == 0 || type == 1) {
            videoView.seekTo(type == 0 ? startTime : endTime);
        }
    }

    private void save() {
        // An empty or inverted range, such as both thumbs at 5000, saves nothing.
        if (endTime <= startTime) {
            return;
        }
        videoView.pause();
        // "mp3" maps to 2 and "compress" to 1; any other value, null included, maps to 0, the trim
        // code that ShareExportTask passes on.
        int editType = "mp3".equals(editorType) ? 2 : "compress".equals(editorType) ? 1 : 0;
        String extension = editType == 2 ? ".mp3" : "." + FileUtils.getFileExtension(path);
        File outputDir = new File(StoragePaths.getOutputPath(1));
        outputDir.mkdirs();
        // ShareExportTask renames the engine's file to this path when the two differ.
        String outputPath = new File(outputDir, StoragePaths.buildNamedOutputName(this, extension, name, 0)).getPath();
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(path);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputs);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        int[] size = Tools.getVideoRealWidthHeight(path);
        // A compress halves the size, e.g. 1920x1080 to 960x540; other types put 0, for which
        // compressProject returns null.
        bundle.putInt("compressWidth", editType == 1 ? size[0] / 2 : 0);
        bundle.putInt("compressHeight", editType == 1 ? size[1] / 2 : 0);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("path", "");
        intent.putExtra("exporttype", "1");
        // The range length in ms, e.g. 2000..9000 gives 7000.
        intent.putExtra("exportduration", endTime - startTime);
        intent.putExtra("tag", 2);
        intent.putExtra("editorType", editorType);
        intent.putExtra("trim_bundle", bundle);
        VideoEditorApplication.exportStatus = 0;
        startActivity(intent);
        // Finishing means going back from ShareActivity does not return to this screen.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause can follow an onCreate that returned early on a null path, when videoView was
        // never set.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
