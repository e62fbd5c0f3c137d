/*
 * Reports a failed export. It first closes the task's progress dialog under the same checks as the
 * dismiss runnable: still showing, and the activity not finishing or destroyed.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.ToastUtil;

import java.io.IOException;

class ShareExportErrorRunnable implements Runnable {
    ShareExportTask task;
    IOException e;

    ShareExportErrorRunnable(ShareExportTask _task, IOException _e) {
        task = _task;
        e = _e;
    }

    @Override
    public void run() {
        if (task.dialog != null) {
            if (task.dialog.isShowing() && (task.shareActivity.appContext != null && !((Activity) task.shareActivity.appContext).isFinishing())) {
                if (!VideoEditorApplication.isActivityDestroyed((Activity) task.shareActivity.appContext)) {
                    task.dialog.dismiss();
                }
            }
        }
        // 提醒用户
        ToastUtil.show(e.toString());
    }
}
