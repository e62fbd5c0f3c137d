package com.midadex.videoslide.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bean.HomeAdvViewBean;
import com.midadex.videoslide.model.RecommendVideo;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Client of the app's own server: JSON bodies POSTed to the base address (ConfigServer) plus an
 * action path. Every call blocks, so callers run it off the main thread; callbacks run on the
 * calling thread. A reply is a JSON object whose retCode 1 means success.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final int TIMEOUT_MS = 30 * 1000;

    /** POSTs json to base + path; returns the reply body, or null on any failure. */
    public static String post(String path, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ConfigServer.getBaseUrl() + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write((json == null ? "" : json).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, path + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POSTs json and hands the reply to the community callback as (actionId, retCode, body); the
     * actionId is the reply's own, else the path. No reply gives (path, 0, "").
     */
    public static void request(String path, String json, VSApiInterFace callback) {
        String body = post(path, json);
        String actionId = path;
        int retCode = 0;
        if (body == null) {
            body = "";
        } else {
            try {
                JSONObject reply = new JSONObject(body);
                actionId = reply.optString("actionId", path);
                retCode = reply.optInt("retCode", 0);
            } catch (Exception e) {
                LogUtil.e(TAG, path + " reply is not JSON");
            }
        }
        if (callback != null) {
            callback.VideoShowActionApiCallBake(actionId, retCode, body);
        }
    }

    /** Sends the device description (JSON) once; success passes the reply body. */
    public static void reportDevice(String deviceJson, LoadCallback callback) {
        call("/appClient/reportDevice.htm", deviceJson, null, null, callback);
    }

    /** Home page banners, one page of them, fetched on a new thread; success passes a List of HomeAdvViewBean. */
    public static void requestAds(int page, int pageSize, LoadCallback callback) {
        JSONObject json = baseJson("/appClient/getHomeAdvList.htm");
        try {
            json.put("page", page);
            json.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callAsync("/appClient/getHomeAdvList.htm", json.toString(), "advertlist",
                new TypeToken<List<HomeAdvViewBean>>() {}.getType(), callback);
    }

    /** One page of featured videos of a type, fetched on a new thread (ConfigServer.REQUEST_TYPE_*); passes a List of RecommendVideo. */
    public static void loadVideos(int page, String requestType, LoadCallback callback) {
        JSONObject json = baseJson("/video/getFeaturedVideoList.htm");
        try {
            json.put("page", page);
            json.put("requestType", requestType);
            json.put("token", ConfigServer.token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callAsync("/video/getFeaturedVideoList.htm", json.toString(), "videolist",
                new TypeToken<List<RecommendVideo>>() {}.getType(), callback);
    }

    /** Likes a featured video with the signed-in token; success passes the reply body. */
    public static void likeVideo(Object videoId, LoadCallback callback) {
        JSONObject json = baseJson("/video/likeFeaturedVideo.htm");
        try {
            json.put("videoId", videoId);
            json.put("token", ConfigServer.token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        call("/video/likeFeaturedVideo.htm", json.toString(), null, null, callback);
    }

    private static JSONObject baseJson(String actionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("actionId", actionId);
            json.put("versionName", VideoEditorApplication.versionName);
            json.put("lang", VideoEditorApplication.languageCode);
            json.put("osType", "1");
            json.put("requestId", VSCommunityUtils.getRequestID(VideoEditorApplication.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** call() on a new thread. */
    public static void callAsync(final String path, final String json, final String listKey,
                                 final Type listType, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                call(path, json, listKey, listType, callback);
            }
        }).start();
    }

    /**
     * POSTs and reports: no reply or a retCode other than 1 fails (with retMsg when given); else
     * success passes the list under listKey parsed as listType, or the whole body without a key.
     */
    public static void call(String path, String json, String listKey, Type listType, LoadCallback callback) {
        String body = post(path, json);
        if (body == null) {
            callback.onFailed("network error");
            return;
        }
        Object result;
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.optInt("retCode", 0) != 1) {
                callback.onFailed(reply.optString("retMsg", "retCode " + reply.optString("retCode")));
                return;
            }
            if (listKey == null) {
                result = body;
            } else {
                String list = reply.has(listKey) ? reply.getJSONArray(listKey).toString() : "[]";
                result = new Gson().fromJson(list, listType);
            }
        } catch (Exception e) {
            callback.onFailed("bad reply: " + e.getMessage());
            return;
        }
        callback.onSuccess(result);
    }
}
