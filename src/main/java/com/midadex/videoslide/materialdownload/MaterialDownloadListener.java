package com.midadex.videoslide.materialdownload;

/**
 * Told about material downloads; the download manager calls the current activity
 * (VideoEditorApplication.currentActivity) when it implements this. The object is the
 * download's SiteInfoBean. Calls come from the download thread.
 */
public interface MaterialDownloadListener {
    void onDownloadProgress(Object object);

    void onDownloadFailed(Exception e, String msg, Object object);

    void onDownloadSuccess(Object object);
}
