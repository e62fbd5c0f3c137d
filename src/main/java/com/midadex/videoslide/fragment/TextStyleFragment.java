/*
 * Text style store page that gives the store base class its list path, material type 2 and a
 * MaterialListAdapter2. The adapter is kept in a field for the clear and add hooks.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.midadex.videoslide.adapter.MaterialListAdapter2;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;

/**
 * Text style store page (MaterialCategoryActivity page 2).
 */
@SuppressLint("ValidFragment")
public class TextStyleFragment extends MaterialStoreFragment {
    private MaterialListAdapter2 listAdapter;

    public TextStyleFragment() {
    }

    public TextStyleFragment(Context context, int position, boolean isPushIntent) {
        super(context, position, isPushIntent);
    }

    @Override
    protected String listPath() {
        // Relative path ending in '?', where a URL query begins.
        return "/subtitleClient/getSubtitles.htm?";
    }

    @Override
    protected int materialType() {
        return 2;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Must run before clearMaterials or addMaterials, because both use this field.
        listAdapter = new MaterialListAdapter2(LayoutInflater.from(activity), activity, listView, isPushIntent);
        return listAdapter;
    }

    @Override
    protected void clearMaterials() {
        listAdapter.clearMaterials();
    }

    @Override
    protected void addMaterials(ArrayList<Material> materials) {
        // Passes the page to the adapter with false as its second argument, as the other store
        // pages do.
        listAdapter.addMaterials(materials, false);
    }
}
