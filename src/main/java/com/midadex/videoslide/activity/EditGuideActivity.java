/*
 * Shows a fixed text page in the shared settings-text layout, filling its title and body with the
 * edit-guide strings; the back area just finishes, returning to the screen that opened it.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;

/**
 * The editing guide that the settings' edit-guide row opens.
 */
public class EditGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_text);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_edit_guide);
        ((TextView) findViewById(R.id.tv_setting_text)).setText(R.string.setting_edit_guide_text);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
