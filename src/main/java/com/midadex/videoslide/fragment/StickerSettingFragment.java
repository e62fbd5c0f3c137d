/*
 * Lists downloaded stickers; it changes only the material type of the setting base class, to 1,
 * matching StickerFragment.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;

/** Downloaded stickers (MaterialCategorySettingActivity page 3). */
@SuppressLint("ValidFragment")
public class StickerSettingFragment extends MaterialSettingFragment {

    /**
     * Used by Android when it re-creates the fragment.
     */
    public StickerSettingFragment() {
    }

    public StickerSettingFragment(Context context, int position) {
        super(context, position);
    }

    @Override
    protected int materialType() {
        return 1;
    }
}
