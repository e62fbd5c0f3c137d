package com.midadex.videoslide.loader;

import android.content.Context;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.network.callback.LoadCallback;

import org.json.JSONObject;

/**
 * Latest version codes of the material store's categories, as the server last reported them
 * (0 = not fetched). Pages compare them with the versions the user has seen to show "new" marks.
 */
public class MaterialStoreConfig {
    public static int themeVerCode = 0;
    public static int musicVerCode = 0;
    public static int subtitleVerCode = 0;
    public static int stickerVerCode = 0;
    public static int soundVerCode = 0;

    /** On a new thread; success passes the reply body: material_type and ver_code of the newest material. */
    public static void fetchUpdateInfo(Context context, LoadCallback callback) {
        String action = "/materialClient/getMaterialUpdateInfo.htm";
        ApiClient.callAsync(action, request(action), null, null, callback);
    }

    /** On a new thread; success passes the reply body: themeVerCode, soundVerCode, musicVerCode, subtitleVerCode. */
    public static void fetchVerCodes(Context context, LoadCallback callback) {
        String action = "/materialClient/getMaterialVerCodes.htm";
        ApiClient.callAsync(action, request(action), null, null, callback);
    }

    private static String request(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("actionId", action);
            json.put("versionName", VideoEditorApplication.versionName);
            json.put("lang", VideoEditorApplication.languageCode);
            json.put("osType", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
