/*
 * Builds a share intent whose subject, text and title come from string resources, and lets the
 * user pick the target app from a chooser. The tap is logged as an analytics event first.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;

class ShareFriendClickListener implements OnClickListener {
    final SettingActivity activity;

    ShareFriendClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        //分享给好友
        MobclickAgent.onEvent(activity.context, "TELL_A_FRIEND");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.context.getResources().getString(R.string.settingg_share_friend_title));
        intent.putExtra(Intent.EXTRA_TEXT, activity.context.getResources().getString(R.string.settingg_share_friend_text));
        intent.putExtra(Intent.EXTRA_TITLE, activity.context.getResources().getString(R.string.settingg_share_friend_title));
        // Started through activity.context, which SettingActivity.onCreate sets to the activity
        // itself, so no new-task flag is needed.
        activity.context.startActivity(Intent.createChooser(intent, "Share Text"));
    }
}
