/*
 * Completes a successful export by closing the task's progress dialog under the usual showing,
 * finishing and destroyed checks, then moving on to the contest step.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;

import com.midadex.videoslide.VideoEditorApplication;

class ShareExportSuccessRunnable implements Runnable {
    ShareExportTask task;

    ShareExportSuccessRunnable(ShareExportTask _task) {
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
        // The activity checks are repeated here so the next step still runs when there was no
        // dialog or it was already gone, and is skipped once the activity is closing.
        if (task.shareActivity.appContext != null && !((Activity) task.shareActivity.appContext).isFinishing()
                && !VideoEditorApplication.isActivityDestroyed((Activity) task.shareActivity.appContext)) {
            // With no contest chosen (contestId 0), the user is asked to pick one. Otherwise the
            // exported video is uploaded directly.
            if (task.shareActivity.contestId == 0) {
                task.shareActivity.showContestDialog();
            } else {
                task.shareActivity.uploadExportedVideo();
            }
        }
    }
}
