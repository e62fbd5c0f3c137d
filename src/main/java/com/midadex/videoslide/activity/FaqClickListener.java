/*
 * Logs an analytics event and opens SettingHelpActivity when the FAQ row is tapped, starting it
 * from the SettingActivity it holds.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.umeng.analytics.MobclickAgent;

class FaqClickListener implements OnClickListener {
    final SettingActivity activity;

    FaqClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        MobclickAgent.onEvent(activity.context, "SETTING_CLICK_FAQ");
        Intent intent = new Intent();
        intent.setClass(activity.context, SettingHelpActivity.class);
        activity.startActivity(intent);
    }
}
