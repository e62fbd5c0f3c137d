package com.midadex.videoslide.media;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import hl.productor.effect.U3dEffect;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.effects.TitleEffect;

/**
 * Makes the engine effects of the editor. An effect code is also the effect's type on the
 * timeline (4 text, 5 sticker, 20 doodle, 21 particle, 22 title, 46 3D theme, 2016 3D subtitle;
 * other codes are transitions and filters). One effect is kept per code and per effect folder,
 * so the same code gives back the same effect until releaseCache.
 */
public class EffectFactory {
    /** Effect code of the theme title. */
    static final int TITLE = 22;

    private static final Map<Integer, FxEffect> effects = new HashMap<Integer, FxEffect>();
    private static final Map<String, FxEffect> pathEffects = new HashMap<String, FxEffect>();

    public static synchronized FxEffect create(Context context, int code) {
        FxEffect effect = effects.get(code);
        if (effect == null) {
            effect = code == TITLE ? new TitleEffect() : new FxEffect();
            effects.put(code, effect);
        }
        return effect;
    }

    /** A 3D effect (theme, transition or subtitle) loaded from its folder. */
    public static synchronized FxEffect createFromPath(Context context, String path) {
        FxEffect effect = pathEffects.get(path);
        if (effect == null) {
            effect = new U3dEffect(path);
            pathEffects.put(path, effect);
        }
        return effect;
    }

    public static int getEffectType(int code) {
        return code;
    }

    /** The effect code of the filter at the given place of the filter list. */
    public static int getFilterId(int index) {
        return index;
    }

    public static synchronized void releaseCache() {
        effects.clear();
        pathEffects.clear();
    }
}
