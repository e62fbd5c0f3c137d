/*
 * Adds nothing to WebView; its three constructors pass straight to the superclass, so it can be
 * built in code or inflated from layouts, with or without a default style.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of the community pages (declared in their layouts). */
public class VsCommunityWebView extends WebView {

    public VsCommunityWebView(Context context) {
        super(context);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
