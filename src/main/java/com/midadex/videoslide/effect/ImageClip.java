package com.midadex.videoslide.effect;

import android.graphics.Bitmap;

/**
 * A picture laid over the video from startTime to endTime (s): a bitmap, else the file at path.
 */
public class ImageClip {
    public Bitmap bitmap;
    public String path;
    public float startTime;
    public float endTime;
}
