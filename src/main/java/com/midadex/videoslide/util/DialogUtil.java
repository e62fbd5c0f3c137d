package com.midadex.videoslide.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class DialogUtil {

    /** OK/cancel dialog; the listener gets both buttons and tells them apart by id. */
    public static Dialog showConfirm(Context context, String message, View.OnClickListener listener) {
        return DialogHelper.showOkCancelDialog(context, message, listener, listener);
    }

    /** A message with only an OK button. */
    public static Dialog showMessage(Context context, String message) {
        return DialogHelper.showTitleDialog(context, message, true);
    }
}
