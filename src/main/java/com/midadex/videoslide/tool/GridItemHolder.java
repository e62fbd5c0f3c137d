/*
 * Holds the icon and name views of one grid dialog cell, plus the dialog host they belong to.
 */
package com.midadex.videoslide.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one grid dialog cell.
 */
public class GridItemHolder {

    public final DialogGridHost host;
    public ImageView icon;
    public TextView name;

    public GridItemHolder(DialogGridHost host) {
        this.host = host;
    }
}
