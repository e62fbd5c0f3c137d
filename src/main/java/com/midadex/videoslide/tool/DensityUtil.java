/*
 * Reads pixel/dp values and screen width from the display metrics of the context kept at
 * construction.
 */
package com.midadex.videoslide.tool;

import android.content.Context;

/**
 * Pixel/dp conversions for one context's display.
 */
public class DensityUtil {

    private final Context context;

    public DensityUtil(Context context) {
        this.context = context;
    }

    public int px2dp(int px) {
        // Adding 0.5 before truncating rounds to nearest: 45 px at density 2 gives 23 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
