/*
 * Logs the user out on tap and shows a toast. It then hides the logout row and the split line
 * inside the send-app row, the same layout SettingActivity.initViews sets when the login state is
 * 0. Finally it posts event 18 with no payload on the app EventBus.
 */
package com.midadex.videoslide.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.midadex.videoslide.R;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.LoginStateUtil;

class LogoutClickListener implements OnClickListener {
    final SettingActivity activity;

    LogoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginStateUtil.logout();
        ToastUtil.showToast(activity.getResources().getString(R.string.user_logout));
        activity.sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
        activity.logoutLayout.setVisibility(View.GONE);
        EventBus.getInstance().post(18, null);
    }
}
