/*
 * Shows the changelog in a list dialog. It reads the text at one changelog path and, if that read
 * returns an empty string, reads the path built with the flag set to true instead. The text is
 * then parsed into entries that ChangelogAdapter shows. A second empty read is not checked; it
 * still goes on to parsing and the dialog.
 */
package com.midadex.videoslide.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.midadex.videoslide.R;
import com.midadex.videoslide.adapter.ChangelogAdapter;
import com.midadex.videoslide.tool.BaseDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.obsavel.videoeditor.activity.Tools;

import java.util.ArrayList;

class ChangelogClickListener implements OnClickListener {
    final SettingActivity activity;

    ChangelogClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        String changelogPath = Tools.getChangelogPath(activity.context, false);
        LogUtil.info(activity.tag, "filePath======" + changelogPath);
        String allChangelog = Tools.readChangelog(activity.context, changelogPath);
        if ("".equals(allChangelog)) {
            changelogPath = Tools.getChangelogPath(activity.context, true);
            allChangelog = Tools.readChangelog(activity.context, changelogPath);
        }
        ArrayList<String> infs = Tools.parseChangelog(allChangelog);
        LogUtil.info(activity.tag, "infs======" + infs.size());

        // The adapter works on the activity's shared context field, which SettingActivity.onCreate
        // sets to the activity itself.
        ChangelogAdapter adapter = new ChangelogAdapter(activity.context, infs);
        BaseDialog dialog = (BaseDialog) DialogHelper.showListDialog(activity.context,
                activity.getString(R.string.changelog_setting), adapter, null);
        // Touches outside the dialog no longer cancel it. The cast relies on
        // DialogHelper.showListDialog returning a BaseDialog.
        dialog.setOutsideCancelable(dialog, false);
    }
}
