/*
 * Theme store page that gives the store base class the themes list path, material type 5 and a
 * MaterialListAdapter. It keeps the adapter in a field so clearing and adding pages go to the same
 * adapter.
 */
package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.midadex.videoslide.adapter.MaterialListAdapter;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;

/**
 * Theme store page (MaterialCategoryActivity page 0): download, update and apply themes.
 */
@SuppressLint("ValidFragment")
public class ThemeFragment extends MaterialStoreFragment {
    private MaterialListAdapter listAdapter;

    public ThemeFragment() {
    }

    public ThemeFragment(Context context, int position, boolean isPushIntent) {
        super(context, position, isPushIntent);
    }

    @Override
    protected String listPath() {
        // The trailing '?' starts the URL query.
        return "/themeClient/getThemes.htm?";
    }

    @Override
    protected int materialType() {
        return 5;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // A later createAdapter call replaces the field, so clear and add then act only on the
        // newest adapter.
        listAdapter = new MaterialListAdapter(LayoutInflater.from(activity), activity, listView, isPushIntent);
        return listAdapter;
    }

    @Override
    protected void clearMaterials() {
        listAdapter.clearMaterials();
    }

    @Override
    protected void addMaterials(ArrayList<Material> materials) {
        listAdapter.addMaterials(materials, false);
    }
}
