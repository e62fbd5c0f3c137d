package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker or doodle on the timeline: an image file (path) or a resource (resId), placed from
 * startTime to endTime (s; gVideoStartTime/gVideoEndTime hold the same range in ms). The config*
 * fields hold the placement of drafts saved before version 1.
 */
public class FxStickerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int sort;
    public String path;
    public int resId;
    public float startTime;
    public float endTime;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public float stickerRotation;
    public float stickerWidth;
    public float stickerHeight;
    public float stickerPosX;
    public float stickerPosY;
    public float configStickerPosX;
    public float configStickerPosY;
    public float configStickerWidth;
    public float configStickerHeight;
    public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
