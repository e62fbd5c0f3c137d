/*
 * Opens a market: search for the package name in VideoEditorApplication.appPackageName. When no
 * installed app handles market: links, startActivity throws ActivityNotFoundException. That
 * exception is caught, so the tap does nothing instead of ending the settings screen.
 */
package com.midadex.videoslide.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.midadex.videoslide.VideoEditorApplication;

class MarketClickListener implements OnClickListener {
    final SettingActivity activity;

    MarketClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Uri uri = Uri.parse("market://search?q=pname:" + VideoEditorApplication.appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles market: links; nothing to open.
        }
    }
}
