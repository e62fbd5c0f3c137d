/*
 * Runnable that closes a dialog owned by VSContestVideoListActivity and then toasts the text of an
 * IOException. The dialog is dismissed only while it is showing and while the host's activity is
 * neither finishing nor destroyed; the toast shows either way.
 */
package com.midadex.videoslide.activity;

import android.app.Dialog;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.ToastUtil;

import java.io.IOException;

class DismissAndShowErrorRunnable implements Runnable {

    final VSContestVideoListActivity host;
    final Dialog dialog;
    final IOException exception;

    DismissAndShowErrorRunnable(VSContestVideoListActivity host, Dialog dialog, IOException exception) {
        super();
        this.host = host;
        this.dialog = dialog;
        this.exception = exception;
    }

    public void run() {
        if (dialog != null && dialog.isShowing()) {
            if (host.activity != null && !host.activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(host.activity)) {
                dialog.dismiss();
            }
        }
        ToastUtil.showMessage(exception.toString());
    }
}
