package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * One trimmed range of a clip, in ms.
 */
public class MediaClipTrim implements Serializable {
    private static final long serialVersionUID = 1L;
    public int startTime;
    public int endTime;
    public int duration;
}
