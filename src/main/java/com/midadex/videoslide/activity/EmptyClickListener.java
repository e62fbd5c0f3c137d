/*
 * Click handler whose onClick does nothing; SettingActivity.initViews attaches it to the hardware
 * acceleration row.
 */
package com.midadex.videoslide.activity;

import android.view.View;
import android.view.View.OnClickListener;

class EmptyClickListener implements OnClickListener {
    final SettingActivity activity;

    EmptyClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
    }
}
