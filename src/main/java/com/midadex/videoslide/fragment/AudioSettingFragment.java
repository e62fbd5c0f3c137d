/*
 * The settings page for downloaded sound effects. It only supplies type 4 to
 * MaterialSettingFragment, which lists and removes the installed materials of that type.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;

/** Downloaded sound effects (MaterialCategorySettingActivity page 4). */
@SuppressLint("ValidFragment")
public class AudioSettingFragment extends MaterialSettingFragment {

    public AudioSettingFragment() {
    }

    /**
     * Keeps the activity and page position through the parent constructor. A page the system
     * recreates through the no-argument constructor gets its activity in onAttach instead.
     */
    public AudioSettingFragment(Context context, int position) {
        super(context, position);
    }

    public static AudioSettingFragment newInstance(Context context, int position) {
        return new AudioSettingFragment(context, position);
    }

    @Override
    protected int materialType() {
        // 4 is the sound type, the same value AudioFragment sends to the store.
        return 4;
    }
}
