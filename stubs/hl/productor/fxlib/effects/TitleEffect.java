// Stand-in for the native video engine (hl.productor.fxlib.effects): the theme title over the
// whole project.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;

import org.xvideo.videoeditor.database.FxThemeEntity;

public class TitleEffect extends FxEffect {
    private FxThemeEntity themeEntity = null;

    public TitleEffect() {
    }

    public void setThemeEntity(FxThemeEntity entity) {
        themeEntity = entity;
    }
}
