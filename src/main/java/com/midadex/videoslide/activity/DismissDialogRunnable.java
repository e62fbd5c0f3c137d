/*
 * Runnable that dismisses a dialog of VSContestVideoListActivity only if the dialog is showing and
 * the host's activity field is set, not finishing and not destroyed; otherwise it does nothing.
 */
package com.midadex.videoslide.activity;

import android.app.Dialog;

import com.midadex.videoslide.VideoEditorApplication;

class DismissDialogRunnable implements Runnable {

    final VSContestVideoListActivity host;
    final Dialog dialog;

    DismissDialogRunnable(VSContestVideoListActivity host, Dialog dialog) {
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
    }
}
