package com.midadex.videoslide.effect;

import java.io.Serializable;

import hl.productor.fxlib.MediaType;

/**
 * A clip for the engine. Times in s: the file's part trimStartTime..trimEndTime (trimEndTime 0: to
 * its end) plays from gVideoClipStartTime to gVideoClipEndTime of the video; an effect
 * (hasEffect) runs from gVideoEffectStartTime to gVideoEffectEndTime.
 */
public class MediaClip2 implements Serializable {
    private static final long serialVersionUID = 1L;
    public MediaType type;
    public String path;
    /** A smaller copy of an image that is used in its place. */
    public String cacheImagePath;
    public int width;
    public int height;
    public int rotation;
    public float duration;
    public float trimStartTime;
    public float trimEndTime;
    public float gVideoClipStartTime;
    public float gVideoClipEndTime;
    public boolean isAppendClip;
    public boolean hasEffect;
    public float effectDuration;
    public float gVideoEffectStartTime;
    public float gVideoEffectEndTime;
    public boolean hasFiterEffect;
    public int fiterEffectID;
    /** The picture-in-picture part of the theme over this clip. */
    public TextInfo u3dEffectEntityPinP;
}
