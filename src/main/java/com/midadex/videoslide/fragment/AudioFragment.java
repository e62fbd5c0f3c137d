package com.midadex.videoslide.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;

import com.midadex.videoslide.adapter.MaterialAudioAdapter;
import com.midadex.videoslide.dao.SoundsHistoryDao;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;

/**
 * Sound effect store page (MaterialCategoryActivity page 4): the sounds of a category (0 = all),
 * previewed by a row tap. Sounds once seen lose their "new" mark (SoundsHistoryDao). In modes
 * other than 0 a downloaded sound's add icon gives its file back to the caller.
 */
@SuppressLint("ValidFragment")
public class AudioFragment extends MaterialStoreFragment implements MaterialAudioAdapter.OnMaterialClickListener {
    private MaterialAudioAdapter listAdapter;
    private SoundsHistoryDao historyDao;

    public AudioFragment() {
    }

    public static AudioFragment newInstance(Context context, int mode, boolean isPushIntent, int categoryType) {
        return init(new AudioFragment(), context, mode, isPushIntent, categoryType);
    }

    @Override
    protected String listPath() {
        return "/soundClient/getSounds.htm?";
    }

    @Override
    protected int materialType() {
        return 4;
    }

    @Override
    protected BaseAdapter createAdapter() {
        historyDao = new SoundsHistoryDao(activity);
        listAdapter = new MaterialAudioAdapter(activity, isPushIntent, position, historyDao, this);
        return listAdapter;
    }

    @Override
    protected void clearMaterials() {
        listAdapter.clearMaterials();
    }

    @Override
    protected void addMaterials(ArrayList<Material> materials) {
        for (Material m : materials) {
            if (historyDao.getMaterial(m.getId()) != null) {
                m.setIs_new(0);
            }
        }
        listAdapter.addMaterials(materials, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listAdapter != null) {
            listAdapter.cancelSelectedLoader();
        }
    }

    @Override
    public void onMaterialClick(MaterialAudioAdapter adapter, Material material) {
        returnMaterial(material);
    }
}
