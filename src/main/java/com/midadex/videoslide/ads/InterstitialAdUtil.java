/*
 * Holds process-wide interstitial state in static fields, written by InterstitialAdListener as ads
 * load, open, close or fail, and read through isDisplay and the load mode. getInstance lazily
 * creates one shared instance, though all state is static, so every instance sees the same values.
 * An optional timer can dismiss a displayed ad by sending a back key after a delay.
 */
package com.midadex.videoslide.ads;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class InterstitialAdUtil {
    public static final int STATE_LOAD_IDLE = 0;// not loaded or load failed
    public static final int STATE_LOAD_DOING = 1;// is loading
    public static final int STATE_LOAD_SUCCESSFUL = 2;// has loaded success

    public static final int MODE_LOAD_ONLY = 0;//only load,do not display.
    public static final int MODE_SHOW_ONLY = 1;
    public static final int MODE_LOAD_AND_SHOW = 2;// display after load successful.

    private static final String AD_UNIT_ID_BETA_ADD_INMOBI = "YOUR_AD_UNIT_ID_BETA_ADD_INMOBI";
    private static final String AD_UNIT_ID_NORMAL_ADD_INMOBI = "YOUR_AD_UNIT_ID_NORMAL_ADD_INMOBI";
    private static final String AD_UNIT_ID_Lite = "YOUR_AD_UNIT_ID_LITE";
    private static final String AD_UNIT_ID_NORMAL = "YOUR_AD_UNIT_ID_NORMAL";

    /**
     * Milliseconds before the auto-close timer fires; 6000 means six seconds after display.
     */
    private static final int AD_AUTO_CLOSE_DELAY_TIME = 6000;
    private static final boolean ENABLE_AD_AUTO_CLOSE = false;
    private static boolean isDisplay = false;
    private static int loadState = STATE_LOAD_IDLE;
    /**
     * Read by InterstitialAdListener on load to decide whether to display immediately.
     */
    static int loadMode = MODE_LOAD_ONLY;
    /**
     * Cleared when the user leaves the app through the ad, which makes closeAd do nothing.
     */
    static boolean permitAutoCloseAd = true;
    private static InterstitialAdUtil interstitialAdUtil = null;

    public static InterstitialAdUtil getInstance(Context context) {
        if (interstitialAdUtil == null) {
            interstitialAdUtil = new InterstitialAdUtil(context);
        }
        return interstitialAdUtil;
    }

    public InterstitialAdUtil(Context context) {
        init(context);
    }

    public void init(Context context) {
    }

    public void loadAds(int mode) {
    }

    static void setDisplayState(boolean displayState) {
        isDisplay = displayState;
    }

    static void displayInterstitial() {
        if (!isDisplay && false) {
            setDisplayState(true);
            permitAutoCloseAd = true;
            if (ENABLE_AD_AUTO_CLOSE) {
                closeAdTimer(AD_AUTO_CLOSE_DELAY_TIME);
            }
        }
    }

    private void setLoadMode(int mode) {
        loadMode = mode;
    }

    static void setLoadState(int state) {
        loadState = state;
    }

    public static boolean isDisplay() {
        return isDisplay;
    }

    public static boolean isLoaded() {
        return false;
    }

    private static void closeAdTimer(long closeAdDelayTime) {
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one; closeAd runs there after the delay.
        new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                closeAd();
            }

            ;
        }.sendEmptyMessageDelayed(0, closeAdDelayTime);
    }

    public static void closeAd() {
        if (permitAutoCloseAd) {
            // Instrumentation's synchronous key injection cannot run on the main thread, so it is
            // done on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isDisplay()) {
                        // The flag is cleared before the back key, so a later close finds nothing
                        // displayed and sends no second key.
                        setDisplayState(false);
                        new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }
            }).start();
        }
    }
}
