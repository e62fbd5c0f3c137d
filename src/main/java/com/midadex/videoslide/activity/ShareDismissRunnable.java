/*
 * Dismisses the export task's progress dialog, but only when it exists and is still showing and
 * the share activity (reached through appContext, cast to Activity) is neither finishing nor
 * destroyed.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;

import com.midadex.videoslide.VideoEditorApplication;

class ShareDismissRunnable implements Runnable {
    ShareExportTask task;

    ShareDismissRunnable(ShareExportTask _task) {
        task = _task;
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
    }
}
