/*
 * Runnable that closes a dialog of VSContestVideoListActivity and then opens the host's
 * upload-choice dialog. The dismissal needs the dialog to be showing and the host activity to be
 * alive, but showUploadChoice runs either way.
 */
package com.midadex.videoslide.activity;

import android.app.Dialog;

import com.midadex.videoslide.VideoEditorApplication;

class DismissAndUploadRunnable implements Runnable {

    final VSContestVideoListActivity host;
    final Dialog dialog;

    DismissAndUploadRunnable(VSContestVideoListActivity host, Dialog dialog) {
        super();
        this.host = host;
        this.dialog = dialog;
    }

    public void run() {
        if (dialog != null && dialog.isShowing()) {
            if (host.activity != null && !host.activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(host.activity)) {
                dialog.dismiss();
            }
        }
        host.showUploadChoice();
    }
}
