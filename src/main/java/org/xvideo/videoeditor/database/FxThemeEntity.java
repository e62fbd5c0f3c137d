package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The project's theme. fxThemeId 0 is no theme, 1 the built-in fade theme; a higher id is a
 * downloaded theme whose files lie in u3dThemePath (config.json inside it).
 */
public class FxThemeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int fxThemeId;
    public String u3dThemePath;

    public FxThemeEntity() {
    }

    /** A theme made from a title theme, using the title's theme file. */
    public FxThemeEntity(FxTitleEntity title) {
        u3dThemePath = title.themeFilePath;
    }
}
