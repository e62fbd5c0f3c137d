package com.midadex.videoslide.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background export service: isExporting tells whether an export runs in the background. The
 * result page clears it once an export has ended.
 */
public class FxBgExportService extends Service {
    public static boolean isExporting = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
