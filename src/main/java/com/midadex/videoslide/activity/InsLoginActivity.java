package com.midadex.videoslide.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Sign-in to the featured-video service: shows the token page given as extra "url" and keeps the
 * access token that the page hands back in its redirect (access_token=...). The token is saved on
 * the device and put in ConfigServer.token.
 */
public class InsLoginActivity extends BaseActivity {
    private static final String PREFS = "ins_login";

    /** Puts the saved token, or "" when the user never signed in, into ConfigServer.token. */
    public static void loadToken(Context context) {
        ConfigServer.token = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
                if (token == null || token.length() == 0) {
                    return false;
                }
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("token", token).apply();
                ConfigServer.token = token;
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
