package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A text or subtitle on the timeline, from startTime to endTime (s; gVideoStartTime/gVideoEndTime
 * hold the same range in ms). With effectMode 1 it is a subtitle drawn to an image
 * (subtitleTextPath, in StoragePaths.getSubtitleTextDir()). The config_* fields hold the placement of
 * drafts saved before version 1.
 */
public class TextEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int TextId;
    public int sort;
    public String title;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public int color;
    public String font_type;
    public int effectMode;
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public int subtitleTextAlign;
    public float subtitleInitScale;
    public float subtitleTextWidth;
    public float subtitleTextHeight;
    public float offset_x;
    public float offset_y;
    public float size;
    public float config_offset_x;
    public float config_offset_y;
    public float config_size;
}
