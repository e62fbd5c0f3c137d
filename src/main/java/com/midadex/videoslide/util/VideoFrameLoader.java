package com.midadex.videoslide.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoFrameLoader {

    /** The video's thumbnail frame scaled to width x height, or null when none can be read. */
    public static Bitmap loadFrame(String path, int width, int height) {
        try {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            return null;
        }
    }
}
