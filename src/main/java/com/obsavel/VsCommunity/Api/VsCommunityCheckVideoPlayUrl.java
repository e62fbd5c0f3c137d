package com.obsavel.VsCommunity.Api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks a video's play address on a thread. For "facebook" the address is a lookup whose reply
 * body is handed on; for other sources the address itself is probed, and the listener gets the
 * HTTP status, or VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag when it does not answer 2xx.
 */
public class VsCommunityCheckVideoPlayUrl extends Thread {

    public interface OnCheckURLListener {
        void CheckCallBake(String result);
    }

    private final String url;
    private final String source;
    private final OnCheckURLListener listener;

    public VsCommunityCheckVideoPlayUrl(String url, String source, OnCheckURLListener listener) {
        this.url = url;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        String result = VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            if ("facebook".equals(source)) {
                InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                result = in == null ? "" : read(in);
            } else if (ok) {
                result = String.valueOf(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            listener.CheckCallBake(result);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
