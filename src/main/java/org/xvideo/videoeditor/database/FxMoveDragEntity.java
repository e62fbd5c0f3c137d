package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a moving sticker or text: from startTime to endTime (s) it stands at posX, posY.
 */
public class FxMoveDragEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public float startTime;
    public float endTime;
    public float posX;
    public float posY;
}
