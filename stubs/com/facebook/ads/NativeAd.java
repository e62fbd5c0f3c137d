// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the SDK is not rebuilt;
// this stand-in never fills an ad, so no NativeAd is ever handed out by NativeAdsManager, and a
// NativeAd's own load ends in the network's no-fill error, reported on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * A native ad whose parts the app lays out itself.
 */
public class NativeAd implements Ad {
    /**
     * An image of the ad, given by its address.
     */
    public static class Image {
    }

    private AdListener adListener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(NativeAdsManager.NO_FILL_CODE, NativeAdsManager.NO_FILL_MESSAGE));
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void registerViewForInteraction(View view) {
        this.registeredView = view;
    }

    public void unregisterView() {
        this.registeredView = null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Shows the image in the view; the stand-in has no image to show and leaves the view as is.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
