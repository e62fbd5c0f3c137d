package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A title theme of the project: its theme file and how the clips move under it.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Move {
        NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
    }

    public String themeFilePath;
    private Move move = Move.NONE;

    public Move getMove() {
        return move;
    }
}
