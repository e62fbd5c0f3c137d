/*
 * Plain data for one text or subtitle on the engine's timeline: content, time span, position,
 * size, colour, font, scale, moves, and the subtitle's effect files.
 */
package com.midadex.videoslide.effect;

import org.xvideo.videoeditor.database.FxMoveDragEntity;

import java.util.ArrayList;

/**
 * A text or subtitle for the engine, shown from startTime to endTime (s).
 */
public class TextClip {
    public String content;
    public float startTime;
    public float endTime;
    public float textRotation;
    public float textSize;
    public int textColor;
    public float textPosX;
    public float textPosY;
    public int textFontType;
    public float textFontSize;
    public float scale;
    /**
     * Starts as an empty list, not null, so a new clip can be given moves without creating the
     * list first.
     */
    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
    public String subtitleU3dPath;
    public String subtitleTextPath;
    public float subtitleEditorTime;
    public boolean subtitleIsFadeShow;
}
