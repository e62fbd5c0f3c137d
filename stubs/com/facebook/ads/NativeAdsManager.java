// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the SDK is not rebuilt;
// every load ends in the network's no-fill error, reported on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads up to a given number of native ads for one placement.
 */
public class NativeAdsManager {
    /**
     * Error code and message of the network when it has no ad for the request.
     */
    static final int NO_FILL_CODE = 1001;
    static final String NO_FILL_MESSAGE = "No fill";

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int adCount;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.context = context;
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError(NO_FILL_CODE, NO_FILL_MESSAGE));
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
