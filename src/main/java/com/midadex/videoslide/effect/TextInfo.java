package com.midadex.videoslide.effect;

import java.io.Serializable;

/**
 * One effect part of a theme: type 1 over the body of the video, 3 at its front, 4 at its back;
 * times in s. A front or back part may carry a title drawn to textPath.
 */
public class TextInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int type;
    public String u3dEffectPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float duration;
    public boolean isAppendClip;
    public boolean isWater;
    public float textWhRatio;
    public String textTitle;
    public String textPath;
    public int textColor;
}
