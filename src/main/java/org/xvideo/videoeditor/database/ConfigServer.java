package org.xvideo.videoeditor.database;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;

/**
 * Addresses of the app's own server. The base address is one setting: the string resource
 * server_base_url, which the Java system property "server_base_url" overrides. Every address
 * below is built from it, without a trailing slash, so that callers can append "/path".
 */
public class ConfigServer {
    public static final String BASE_URL_PROPERTY = "server_base_url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";

    public static final String REQUEST_TYPE_RECOMMENT = "recommend";
    public static final String REQUEST_TYPE_RECENT = "recent";
    /** Page that hands out the access token of the featured-video service (opened in a WebView). */
    public static final String TOKER_URL = "/oauth/authorize.htm";

    /** Release (true) or test server; switched from the settings page in debug builds. */
    public static boolean isConnRelUrl = true;
    /** Access token of the featured-video service, set once the user has signed in there. */
    public static String token = "";

    public static String SERVER_URL = getBaseUrl();

    /** The configured base address without its trailing slash. */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.length() == 0) {
            url = DEFAULT_BASE_URL;
            try {
                if (VideoEditorApplication.getInstance() != null) {
                    url = VideoEditorApplication.getInstance().getString(R.string.server_base_url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Server of the material store and the other client actions. */
    public static String getZoneUrl() {
        return getBaseUrl();
    }

    public static String getHostUrl() {
        return getBaseUrl();
    }

    /** Material item query; callers append the method name and "&". */
    public static String getMaterialUrl() {
        return getBaseUrl() + "/materialClient/material.htm?method=";
    }

    /** The codec library for the device: 1 = ARM v6, else x86. */
    public static String getSoDownloadUrl(int type) {
        return getBaseUrl() + "/libs/" + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }
}
