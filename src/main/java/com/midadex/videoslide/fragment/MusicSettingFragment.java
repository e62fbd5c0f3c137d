/*
 * Lists downloaded music by giving the setting base class material type 3, the same number that
 * MusicFragment's store page uses.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;

/** Downloaded music (MaterialCategorySettingActivity page 1). */
@SuppressLint("ValidFragment")
public class MusicSettingFragment extends MaterialSettingFragment {

    /**
     * No-argument constructor that Android uses when it re-creates the fragment.
     */
    public MusicSettingFragment() {
    }

    public MusicSettingFragment(Context context, int position) {
        super(context, position);
    }

    public static MusicSettingFragment newInstance(Context context, int position) {
        return new MusicSettingFragment(context, position);
    }

    @Override
    protected int materialType() {
        return 3;
    }
}
