/*
 * Lists downloaded text styles; it differs from the setting base class only in material type 2,
 * matching TextStyleFragment.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;

/** Downloaded text styles (MaterialCategorySettingActivity page 2). */
@SuppressLint("ValidFragment")
public class TextStyleSettingFragment extends MaterialSettingFragment {

    /**
     * Kept for Android, which re-creates fragments through it.
     */
    public TextStyleSettingFragment() {
    }

    public TextStyleSettingFragment(Context context, int position) {
        super(context, position);
    }

    @Override
    protected int materialType() {
        return 2;
    }
}
