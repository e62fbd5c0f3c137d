package com.midadex.videoslide.tool;

import android.graphics.drawable.Drawable;

/**
 * A cell of a grid dialog: iconRes, or drawable when iconRes is -1, and a name.
 */
public class GridItem {

    public int iconRes = -1;
    public Drawable drawable;
    public CharSequence name;
}
