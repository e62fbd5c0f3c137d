// Stand-in for the DU Apps ad SDK (com.duapps.ad, names as the app uses them): the SDK is not
// rebuilt; no native ad is ever handed out: a load ends in the network's no-fill error, reported
// on the main looper.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad of the network.
 */
public class c_2 {
    private b_2 listener;

    public c_2(Context context) {
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(c_2.this, new a_2("No fill"));
                }
            }
        });
    }
}
