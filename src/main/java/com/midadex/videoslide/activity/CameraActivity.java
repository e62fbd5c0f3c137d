/*
 * Drives a MediaRecorder that writes camera video and microphone audio to a new time-stamped MP4
 * in the capture folder, previewing on a SurfaceView. The record button calls startRecording or
 * stopRecording depending on whether a recorder exists, and each cleanly stopped recording is
 * added to paths. finishWithClips, reached through Done, the back key or the back arrow, stops any
 * running recording, builds the result lists, and opens the editor first when the screen was not
 * started for a result. onPause also stops a running recording so its file is finished.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.ToastUtil;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records clips with the device camera through MediaRecorder, one per tap on record and stop.
 * Done returns them to the clip chooser: "capture_data_path" the files, "capture_data_filter"
 * and "capture_data_sound" one entry each (no filter, the sound is in the clip). Started from
 * the home screen, Done opens the clips in the editor.
 */
public class CameraActivity extends BaseActivity {
    private SurfaceView preview;
    private TextView recordButton;
    /**
     * Non-null exactly while a recording runs; the record button, onPause and finishWithClips test
     * it.
     */
    private MediaRecorder recorder;
    private String recordingPath;
    /**
     * Kept open so the recorder can write to its file descriptor; closed in releaseRecorder.
     */
    private RandomAccessFile recordingFile;
    /**
     * Only recordings whose stop succeeded, in recording order.
     */
    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        preview = (SurfaceView) findViewById(R.id.sv_camera_preview);
        preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        recordButton = (TextView) findViewById(R.id.btn_camera_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        findViewById(R.id.btn_camera_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithClips();
            }
        });
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.camera_record);
    }

    private void startRecording() {
        File dir = new File(StoragePaths.getCaptureDir());
        dir.mkdirs();
        recordingPath = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4").getPath();
        recorder = new MediaRecorder();
        try {
            // The output goes through a RandomAccessFile descriptor, and the setters follow
            // MediaRecorder's required order: sources, output format, encoders, output and
            // preview, then prepare and start.
            recordingFile = new RandomAccessFile(recordingPath, "rw");
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingFile.getFD());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.camera_stop);
        } catch (Exception e) {
            // Any failure releases the recorder, deletes the new file and shows the no-camera tip;
            // recorder is null again, so the next tap starts over.
            releaseRecorder();
            new File(recordingPath).delete();
            ToastUtil.show(R.string.camera_util_no_camera_tip);
        }
    }

    private void stopRecording() {
        try {
            // stop throws when no valid data was recorded, for example after an immediate stop;
            // that file is deleted and not added to paths.
            recorder.stop();
            paths.add(recordingPath);
        } catch (RuntimeException e) {
            new File(recordingPath).delete();
        }
        releaseRecorder();
    }

    /**
     * Each part is released only if present, so this works both after a failed start and after a
     * stop; it also resets the button label to record.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recordingFile != null) {
            try {
                recordingFile.close();
            } catch (IOException ignored) {
            }
            recordingFile = null;
        }
        recordButton.setText(R.string.camera_record);
    }

    private void finishWithClips() {
        if (recorder != null) {
            stopRecording();
        }
        ArrayList<Integer> filters = new ArrayList<Integer>();
        ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
        // One entry of 0 and one null per clip keep all three result lists the same length.
        for (int i = 0; i < paths.size(); i++) {
            filters.add(0);
            sounds.add(null);
        }
        // getCallingActivity is null when the screen was not started with startActivityForResult.
        if (getCallingActivity() == null && !paths.isEmpty()) {
            // Started from the home screen: the clips become a new project in the editor.
            MediaDatabase project = new MediaDatabase(StoragePaths.getOutputPath(3), VideoEditorApplication.getProjectId());
            // Each recorded file becomes a clip of the new project, in recording order.
            for (String path : paths) {
                project.addClipEntity(path);
            }
            Intent editor = new Intent(this, EditorActivity.class);
            editor.putExtra("serializableImgData", project);
            editor.putExtra("load_type", "video");
            editor.putExtra("editor_type", "editor_video");
            editor.putExtra("selected", 0);
            editor.putExtra("playlist", paths);
            startActivity(editor);
        }
        // The result is set even after opening the editor; it is RESULT_OK only when at least one
        // clip was recorded.
        Intent data = new Intent();
        data.putStringArrayListExtra("capture_data_path", paths);
        data.putIntegerArrayListExtra("capture_data_filter", filters);
        data.putExtra("capture_data_sound", sounds);
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key returns the recorded clips too, the same as Done.
        finishWithClips();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the recording instead of pausing it, so a clip in progress is kept when the screen
        // leaves.
        if (recorder != null) {
            stopRecording();
        }
    }
}
