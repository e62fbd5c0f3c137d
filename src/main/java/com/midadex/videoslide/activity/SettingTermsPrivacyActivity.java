/*
 * Shows the terms and privacy title and text in the shared settings text layout; the back row
 * finishes the screen.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midadex.videoslide.R;

/**
 * The terms and privacy screen that the settings' terms row and the login screen open.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The help screen uses the same layout with its own two strings.
        setContentView(R.layout.activity_setting_text);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_terms_privacy);
        ((TextView) findViewById(R.id.tv_setting_text)).setText(R.string.setting_terms_privacy_text);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
