package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.fragment.MusicFragment;

/**
 * The music of one store category on its own screen (ActivityLauncher.openMaterialMusic*), the
 * twin of MaterialSoundsActivity: extras category_type, category_title, is_show_add_icon (the
 * list's mode) and pushOpen. The list is MusicFragment's; a picked music comes back with result
 * code 1 and its path in extra_data.
 */
public class MaterialMusicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("category_title", ""));
        if (savedInstanceState == null) {
            MusicFragment fragment = MusicFragment.newInstance(this, extras.getInt("is_show_add_icon", 0),
                    extras.getBoolean("pushOpen"), extras.getInt("category_type"));
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_material_music, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                VideoEditorApplication.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
