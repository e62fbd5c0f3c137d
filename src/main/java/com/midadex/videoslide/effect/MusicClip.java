package com.midadex.videoslide.effect;

import java.io.Serializable;

/**
 * Music for the engine: the file's part trimStartTime..trimEndTime, played from gVideoStartTime to
 * gVideoEndTime of the video (s). Volumes in percent.
 */
public class MusicClip implements Serializable {
    private static final long serialVersionUID = 1L;
    public String srcPath;
    public float musicDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public int musicVolume;
    public int videoVolume;
}
