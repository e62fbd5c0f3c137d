package com.midadex.videoslide.effect;

/**
 * A stretch of the video from startTime to endTime (s) that shows clipEntity0, or the transition
 * from clipEntity0 to clipEntity1: a built-in effect (effectID) or, with effectMode 1, an effect
 * file (effectPath).
 */
public class EffectClip {
    public MediaClip2 clipEntity0;
    public MediaClip2 clipEntity1;
    public int effectID;
    public int effectMode;
    public String effectPath;
    public float startTime;
    public float endTime;
}
