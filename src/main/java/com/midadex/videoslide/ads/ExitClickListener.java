/*
 * Click handler that closes the shared ad dialog and then ends the whole process.
 */
package com.midadex.videoslide.ads;

import android.view.View;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.PrefUtil;

class ExitClickListener implements View.OnClickListener {
    final FacebookAdDoubleClickAd owner;

    ExitClickListener(FacebookAdDoubleClickAd banner) {
        this.owner = banner;
    }

    @Override
    public void onClick(View view) {
        FacebookAdDoubleClickAd.dialog.dismiss();
        VideoEditorApplication.getOpenActivities().clear();
        // The running flag is stored as the string "false", not a boolean, and it is written
        // before System.exit ends the process, since nothing after that call runs.
        PrefUtil.setAppRunning(VideoEditorApplication.getAppContext(), "false");
        System.exit(0);
    }
}
