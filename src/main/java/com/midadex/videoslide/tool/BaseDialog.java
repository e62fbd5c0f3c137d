package com.midadex.videoslide.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with the app's dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Whether a touch outside the given dialog closes it. */
    public void setOutsideCancelable(Dialog dialog, boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
