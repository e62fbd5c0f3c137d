/*
 * Sticker store page that gives the store base class its list path, material type 1 and a
 * MaterialListAdapter3. createAdapter keeps the adapter in a field so the clear and add hooks can
 * reach it.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.midadex.videoslide.adapter.MaterialListAdapter3;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;

/**
 * Sticker store page (MaterialCategoryActivity page 3).
 */
@SuppressLint("ValidFragment")
public class StickerFragment extends MaterialStoreFragment {
    private MaterialListAdapter3 listAdapter;

    public StickerFragment() {
    }

    public StickerFragment(Context context, int position, boolean isPushIntent) {
        super(context, position, isPushIntent);
    }

    @Override
    protected String listPath() {
        // Relative path ending in '?', the start of a URL query.
        return "/stickerClient/getStickers.htm?";
    }

    @Override
    protected int materialType() {
        return 1;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // clearMaterials and addMaterials use this field, so they must not run before
        // createAdapter.
        listAdapter = new MaterialListAdapter3(LayoutInflater.from(activity), activity, listView, isPushIntent);
        return listAdapter;
    }

    @Override
    protected void clearMaterials() {
        listAdapter.clear();
    }

    @Override
    protected void addMaterials(ArrayList<Material> materials) {
        listAdapter.setList2(materials, false);
    }
}
