/*
 * Deprecated singleton for the shuffle-page ad. It keeps a load flag, which starts false and is
 * changed only through setLoadSuccess, along with view fields. Both initDoubleAd and show have
 * empty bodies.
 */
package com.midadex.videoslide.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@Deprecated
public class FacebookAdShuffleClickAd {

    private static final String LOG_TAG = "FacebookAdShuffleClickAd";
    private static FacebookAdShuffleClickAd mBannerDoubleClickAd;
    private ImageView iv_ad_cover;
    private Button btn_ad_action;
    private LinearLayout ll_ad;
    private LinearLayout ll_facebook;
    private TextView tv_ad_name;
    private Activity mParamActivity;
    private TextView tv_ad_paper;
    private View rootView;
    private ImageButton ib_close_shuffle_page;
    private boolean isLoadSuccess = false;

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    /**
     * Creates the single instance on the first call and returns that same one on every later call.
     */
    public static FacebookAdShuffleClickAd getInstace() {
        if (mBannerDoubleClickAd == null) {
            mBannerDoubleClickAd = new FacebookAdShuffleClickAd();
        }
        return mBannerDoubleClickAd;
    }

    public void initDoubleAd() {
    }

    public void show(Context context) {
    }
}
