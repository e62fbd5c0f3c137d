/*
 * Logs an analytics event and opens SettingTermsPrivacyActivity when the terms and privacy row is
 * tapped, using the activity's context field set in onCreate.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.umeng.analytics.MobclickAgent;

class TermsClickListener implements OnClickListener {
    final SettingActivity activity;

    TermsClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        MobclickAgent.onEvent(activity.context, "SETTING_CLICK_TERMS_PRIVACY");
        Intent intent = new Intent();
        intent.setClass(activity.context, SettingTermsPrivacyActivity.class);
        activity.startActivity(intent);
    }
}
