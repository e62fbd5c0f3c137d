package com.midadex.videoslide.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.midadex.videoslide.VideoCreator;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LoadingDialog;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.MediaType;

import org.xvideo.videoeditor.database.MediaClipTrim;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs the export that ShareActivity is handed in its "trim_bundle": the part startTime..endTime
 * (ms) of the first input video goes through VideoCreator's trim path into outputPath (or the
 * output folder); a multi-trim splits it into its parts; a compress is rendered by ShareActivity
 * instead (compressProject). editType (0 trim, 1 compress, 2 to MP3, 5 multi-trim) is VideoCreator's output
 * type. The dialog shows while it runs.
 */
class ShareExportTask implements Runnable {
    Dialog dialog;
    ShareActivity shareActivity;
    private final Bundle bundle;
    private final Handler handler = new Handler(Looper.getMainLooper());

    ShareExportTask(ShareActivity shareActivity, Bundle bundle) {
        this.shareActivity = shareActivity;
        this.bundle = bundle;
    }

    void start() {
        dialog = LoadingDialog.create(shareActivity);
        dialog.show();
        // on the main thread: VideoCreator's own handler belongs to the main looper
        VideoCreator.resetState();
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            final String path = export();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shareActivity.onExported(path);
                }
            });
            handler.post(new ShareExportSuccessRunnable(this));
        } catch (IOException e) {
            handler.post(new ShareExportErrorRunnable(this, e));
        } catch (RuntimeException e) {
            e.printStackTrace();
            handler.post(new ShareExportErrorRunnable(this, new IOException(e)));
        }
    }

    /**
     * Exports the part and returns its file. A multi-trim (editType 5) splits the video into the
     * parts of VideoEditorApplication.trimClipList: the first goes to outputPath, the others
     * beside it with _2, _3, ... added to the name.
     */
    private String export() throws IOException {
        ArrayList<String> inputs = bundle.getStringArrayList("inputPathList");
        if (inputs == null || inputs.isEmpty() || inputs.get(0) == null || !new File(inputs.get(0)).isFile()) {
            throw new IOException("No video to export");
        }
        String input = inputs.get(0);
        int editType = bundle.getInt("editType");
        String outputPath = bundle.getString("outputPath");
        ArrayList<MediaClipTrim> parts = VideoEditorApplication.trimClipList;
        if (editType != 5 || parts == null || parts.isEmpty()) {
            return exportPart(input, editType, bundle.getInt("startTime"), bundle.getInt("endTime"), outputPath);
        }
        String first = null;
        for (int i = 0; i < parts.size(); i++) {
            String out = outputPath;
            if (i > 0 && outputPath != null && outputPath.length() > 0) {
                int dot = outputPath.lastIndexOf('.');
                out = dot > outputPath.lastIndexOf('/') ? outputPath.substring(0, dot) + "_" + (i + 1) + outputPath.substring(dot)
                        : outputPath + "_" + (i + 1);
            }
            String made = exportPart(input, editType, parts.get(i).startTime, parts.get(i).endTime, out);
            if (first == null) {
                first = made;
            }
        }
        return first;
    }

    /**
     * The project that a compress (compressWidth > 0) renders through the engine at the compress
     * size: the part startTime..endTime of the input video; null for other exports, or when the
     * input cannot be read (the export then reports it).
     */
    static MediaDatabase compressProject(Bundle bundle) {
        ArrayList<String> inputs = bundle.getStringArrayList("inputPathList");
        MediaDatabase project = new MediaDatabase(StoragePaths.getTempDir(), "compress");
        if (bundle.getInt("compressWidth") <= 0 || inputs == null || inputs.isEmpty() || project.addClip(inputs.get(0)) != 0) {
            return null;
        }
        project.getClipArray().get(0).startTime = bundle.getInt("startTime");
        project.getClipArray().get(0).endTime = bundle.getInt("endTime");
        return project;
    }

    private String exportPart(String input, int editType, int start, int end, String outputPath) throws IOException {
        int[] info = Tools.getVideoRealWidthHeight(input);
        MediaClip2 clip = new MediaClip2();
        clip.type = MediaType.Video;
        clip.path = input;
        clip.width = info[0];
        clip.height = info[1];
        clip.duration = info[3] / 1000f;
        clip.trimStartTime = start / 1000f;
        clip.trimEndTime = end / 1000f;
        clip.gVideoClipEndTime = end > start ? (end - start) / 1000f : clip.duration;
        MediaDatabase2 database = new MediaDatabase2();
        database.getClipArray().add(clip);

        String outputDir = outputPath != null && outputPath.length() > 0
                ? new File(outputPath).getParent() + "/" : StoragePaths.getOutputPath(1);
        new File(outputDir).mkdirs();
        new File(StoragePaths.getTempDir()).mkdirs();
        synchronized (VideoCreator.class) {
            VideoCreator.init(database, null);
            VideoCreator.setOutputType(editType);
            VideoCreator.lastOutputPath = null;
            VideoCreator.mainExport(shareActivity, outputDir, StoragePaths.getTempDir(), 0);
            String made = VideoCreator.lastOutputPath;
            if (made == null || !new File(made).isFile()) {
                throw new IOException("Export failed: " + input);
            }
            if (outputPath != null && outputPath.length() > 0 && !outputPath.equals(made)) {
                if (!new File(made).renameTo(new File(outputPath))) {
                    throw new IOException("Cannot write " + outputPath);
                }
                made = outputPath;
            }
            return made;
        }
    }
}
