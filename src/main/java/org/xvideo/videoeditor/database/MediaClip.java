package org.xvideo.videoeditor.database;

import com.midadex.videoslide.effect.ClipFilterParams;

import java.io.Serializable;

/**
 * One clip of the project: an image or video file (mediaType, see VideoEditData). Times are in ms;
 * a video plays from startTime to endTime of its file (endTime 0: to its end).
 */
public class MediaClip implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Position in the project's clip list, set by MediaDatabase.updateIndex(). */
    public int index;
    public String path;
    /** A picture standing for the clip in lists, when it is not the file itself. */
    public String momentPath;
    public int mediaType;
    /** A clip that a theme put before or after the user's clips. */
    public boolean isAppendClip;
    public int startTime;
    public int endTime;
    public int duration;
    public int rotation;
    public boolean isFFRotation;
    public int video_rotate;
    public boolean rotate_changed;
    public int lastRotation;
    public int video_w_real;
    public int video_h_real;
    /** The sound that the camera recorded beside this clip. */
    public SoundEntity videoSound;
    public FxTransEntityNew fxTransEntityNew;
    public ClipFilterParams fxFilterEntity;

    public void setFxFilter(ClipFilterParams filter) {
        fxFilterEntity = filter;
    }

    /** How long the clip lasts in the video, in ms. */
    public int getClipDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE && endTime > startTime) {
            return endTime - startTime;
        }
        return duration;
    }
}
