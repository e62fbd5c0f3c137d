package com.midadex.videoslide.materialdownload;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;
import com.midadex.videoslide.media.StoragePaths;

import java.io.File;
import java.util.List;

/** Download-state helpers of the material lists. */
public class MaterialDownloadManager2 {

    /**
     * Marks each listed material that the filedownlog table has as installed (3), or as having an
     * update (4) when the list offers a newer version, and gives it its local file as audio path.
     * Materials being downloaded keep their state.
     */
    public static void updateDownloadState(Context context, List<Material> materials) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        SiteInfoDao database = app.downloadService.database;
        for (Material material : materials) {
            if (app.taskList.get(material.getId()) != null) {
                continue;
            }
            SiteInfoBean row = database.findSiteInfo(material.getId());
            if (row == null || row.state != 3) {
                continue;
            }
            app.getMaterialStateMap().put(material.getId(), material.getVer_code() > row.materialVerCode ? 4 : 3);
            material.setAudioPath(localFile(row));
        }
    }

    /** The downloaded file, or the first file unpacked from it. */
    static String localFile(SiteInfoBean row) {
        File unpacked = new File(row.sFilePath, row.sFileName + "material");
        File[] files = unpacked.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    return f.getPath();
                }
            }
        }
        return new File(row.sFilePath, row.sFileName).getPath();
    }

    /** Free bytes where materials are stored. */
    public static long getAvailableSize() {
        File dir = new File(StoragePaths.getMaterialDir());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    /** Whether a service of this app with the class name is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
