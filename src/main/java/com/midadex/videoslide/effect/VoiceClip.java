package com.midadex.videoslide.effect;

import java.io.Serializable;

/**
 * A voice recording for the engine; times in s, volumes in percent.
 */
public class VoiceClip implements Serializable {
    private static final long serialVersionUID = 1L;
    public String srcPath;
    public float voiceDuration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public int voiceVolume;
    public int videoVolume;
}
