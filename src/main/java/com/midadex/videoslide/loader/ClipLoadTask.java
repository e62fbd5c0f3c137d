package com.midadex.videoslide.loader;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Brings the device's media library up to date with one file just written, renamed or deleted:
 * starts a scan of its path as soon as it is created.
 */
public class ClipLoadTask {

    public ClipLoadTask(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
