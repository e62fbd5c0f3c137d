package com.midadex.videoslide.tool;

import android.content.Context;

/**
 * The dialog a grid of GridItems is shown in.
 */
public interface DialogGridHost {

    Context getContext();
}
