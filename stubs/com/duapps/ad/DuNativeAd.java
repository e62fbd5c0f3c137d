// Stand-in for the DU Apps ad SDK (com.duapps.ad): the SDK is not rebuilt; no native ad is
// ever handed out: a load ends in the network's no-fill error, reported on the main looper.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad of the network.
 */
public class DuNativeAd {
    private DuAdListener listener;

    public DuNativeAd(Context context) {
    }

    public void setListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, new DuAdError("No fill"));
                }
            }
        });
    }
}
