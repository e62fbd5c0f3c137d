package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The transition that leads into a clip: a built-in one (transId) or, with effectMode 1, an
 * effect file (effectPath). duration is in seconds.
 */
public class FxTransEntityNew implements Serializable {
    private static final long serialVersionUID = 1L;
    public int transId;
    public int effectMode;
    public String effectPath;
    public float duration;
}
