/*
 * Builds a tip popup in code: a padded, white-on-dark TextView inside a PopupWindow, shown below
 * or above the anchor. The window is returned so the caller can dismiss it, or null is returned
 * when it cannot be shown.
 */
package com.midadex.videoslide.tool;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * One-line tip shown next to a view; a tap anywhere closes it.
 */
public class TipPopup {

    /**
     * Same as the full form, but with no dismiss listener.
     */
    public static PopupWindow show(Activity activity, View anchor, int textRes, int xOffset, int yOffset, int position) {
        return show(activity, anchor, textRes, xOffset, yOffset, position, null);
    }

    /** position 0 shows the tip below the anchor, 1 above it. */
    public static PopupWindow show(Activity activity, View anchor, int textRes, int xOffset, int yOffset, int position,
                                   PopupWindow.OnDismissListener dismissListener) {
        // Without a window token the anchor is not attached to a window, so neither it nor a
        // finishing activity can host the popup, and null is returned.
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return null;
        }
        TextView text = new TextView(activity);
        text.setText(textRes);
        text.setTextColor(0xffffffff);
        text.setBackgroundColor(0xe0333333);
        int pad = DisplayUtil.dp2px(activity, 8);
        text.setPadding(pad, pad, pad, pad);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup closes it, and a tap on the text closes it through the click
        // listener below.
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setOnDismissListener(dismissListener);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        if (position == 1) {
            // The text is measured unconstrained so its natural height is known before the popup
            // is shown. The top edge is the anchor's window y minus that height minus yOffset: an
            // anchor at 500, a tip 60 high and yOffset 10 give 430.
            text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + xOffset,
                    loc[1] - text.getMeasuredHeight() - yOffset);
        } else {
            // Any position other than 1 falls back to this drop-down below the anchor.
            popup.showAsDropDown(anchor, xOffset, yOffset);
        }
        return popup;
    }
}
