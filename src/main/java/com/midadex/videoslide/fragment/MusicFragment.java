package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;

import com.midadex.videoslide.adapter.MaterialMusicAdapter;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;

/**
 * Music store page (MaterialCategoryActivity page 1): the music of a category (0 = all). In mode
 * 0 a downloaded row only shows that it is there; in other modes its add icon gives the music
 * back to the caller.
 */
@SuppressLint("ValidFragment")
public class MusicFragment extends MaterialStoreFragment implements MaterialMusicAdapter.OnDownloadClickListener {
    private MaterialMusicAdapter listAdapter;

    public MusicFragment() {
    }

    public static MusicFragment newInstance(Context context, int mode, boolean isPushIntent, int categoryType) {
        return init(new MusicFragment(), context, mode, isPushIntent, categoryType);
    }

    @Override
    protected String listPath() {
        return "/musicClient/getMusics.htm?";
    }

    @Override
    protected int materialType() {
        return 3;
    }

    @Override
    protected BaseAdapter createAdapter() {
        listAdapter = new MaterialMusicAdapter(activity, isPushIntent, position, this);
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

    @Override
    public void onItemAction(MaterialMusicAdapter adapter, Material item) {
        returnMaterial(item);
    }
}
