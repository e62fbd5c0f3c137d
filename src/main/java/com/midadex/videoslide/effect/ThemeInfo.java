package com.midadex.videoslide.effect;

import java.util.ArrayList;

/**
 * The theme for the engine: its id, effect parts and how clips move (0: not set).
 */
public class ThemeInfo {
    public int fxThemeId;
    public int moveType;
    public ArrayList<TextInfo> u3dThemeEffectArr = new ArrayList<TextInfo>();
}
