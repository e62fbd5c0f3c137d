/*
 * Shows two tip dialogs through DialogHelper. The button in one opens the app's store listing; the
 * button in the other starts the pro purchase flow from VideoEditorApplication. Both listeners
 * capture the caller's context, so that context must still be valid when the user taps.
 */
package com.midadex.videoslide.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;

public class VersionUpdateUtil {

    /** Tells that a newer app version is needed and offers its store page. */
    public static void promptAppUpdate(final Context context) {
        DialogHelper.showTipsDialog(context, context.getString(R.string.util_update_title),
                context.getString(R.string.util_update_needed), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStorePage(context);
                    }
                });
    }

    /** Tells that the item is for pro users and offers the pro purchase. */
    public static void promptUpgrade(final Context context) {
        DialogHelper.showTipsDialog(context, context.getString(R.string.util_pro_title),
                context.getString(R.string.util_pro_needed), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.openProPurchase(context,
                                "utm_source=vungle&utm_medium=banner&utm_campaign=vungle");
                    }
                });
    }

    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because the context may not be an Activity; starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
}
