package com.midadex.videoslide.tool;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Borderless spinner shown while a request or a scan runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
