package com.midadex.videoslide.api;

import android.content.Context;

import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.util.DeviceUtil;

import org.json.JSONObject;

/** Asks the app's server for the latest version of this app. */
public class UpdateApi {
    private static final String ACTION = "/appClient/getUpdateInfo.htm";

    /**
     * Runs on a new thread; success passes the reply body (JSON with version_name, version_code, app_down_url
     * and version_info).
     */
    public static void requestUpdateInfo(Context context, LoadCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("actionId", ACTION);
            json.put("pkgName", context.getPackageName());
            json.put("versionName", DeviceUtil.getVersionName(context));
            json.put("versionCode", DeviceUtil.getVersionCode(context));
            json.put("lang", DeviceUtil.getLanguage(context));
            json.put("osType", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.callAsync(ACTION, json.toString(), null, null, callback);
    }
}
