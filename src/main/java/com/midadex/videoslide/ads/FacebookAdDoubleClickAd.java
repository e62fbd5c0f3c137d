package com.midadex.videoslide.ads;

import app.main.MainActivity2;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;

@Deprecated
public class FacebookAdDoubleClickAd {

    private static final String LOG_TAG = "FacebookAdDoubleClickAd";
    private static FacebookAdDoubleClickAd mBannerDoubleClickAd ;
    private ImageView iv_ad_cover;
    private Button btn_ad_action;
    private LinearLayout ll_ad;
    private LinearLayout ll_facebook;

    private View rootView;
    private TextView tv_ad_paper;
    /**
     * Static so the close and exit listeners can dismiss it without the instance; it is created
     * again whenever show is given a different context.
     */
    static Dialog dialog ;
    private boolean isLoadSuccess = false;

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    public static FacebookAdDoubleClickAd getInstace(){
        if (mBannerDoubleClickAd == null) {
            mBannerDoubleClickAd = new FacebookAdDoubleClickAd();
        }
        return mBannerDoubleClickAd;
    }

    public void initDoubleAd(MainActivity2 paramActivity){
    }
    public void show(Context ctx) {
        if (rootView == null) {
            return;
        }
        // The dialog is reused on later calls with the same context and rebuilt for a new one.
        if (dialog == null || ((ContextThemeWrapper) dialog.getContext()).getBaseContext() != ctx) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            dialog = new Dialog(ctx, R.style.exit_ad_dialog);
        }
        // Content is reset to rootView on every call; it is shown only when not already visible.
        dialog.setContentView(rootView);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
