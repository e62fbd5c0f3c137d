/*
 * Shows an installed store material from the "material" extra: its name as the title, its
 * description, and its picture, loaded through the application's image loader with options built
 * around the photo drawable. Without the extra the screen closes at once, and the back row
 * finishes it.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.util.ImageOptionsFactory;

/**
 * A store material's page, opened from its row once it is installed (extra "material"): its
 * picture, name and description.
 */
public class MaterialDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        Material material = (Material) getIntent().getSerializableExtra("material");
        // Without the extra nothing is filled in; the activity closes before the title, text or
        // picture are set.
        if (material == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(material.getMaterial_name());
        ((TextView) findViewById(R.id.tv_material_detail)).setText(material.getMaterial_detail());
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(),
                (ImageView) findViewById(R.id.iv_material_detail_pic),
                ImageOptionsFactory.createOptions(R.drawable.photo, true, true, true));
    }

    @Override
    public void onClick(View v) {
        // Only the back row is handled; every other click is ignored.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
