/*
 * Holds the two mediaType codes that tell image clips from video clips.
 */
package org.xvideo.videoeditor.database;

/**
 * Values of MediaClip.mediaType.
 */
public class VideoEditData {
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
}
