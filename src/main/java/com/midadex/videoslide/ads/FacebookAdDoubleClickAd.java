package com.midadex.videoslide.ads;

import app.main.MainActivity2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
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
     * once, with the first context passed to show.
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
        // The dialog is reused on later calls and stays bound to that first context.
        if (dialog == null) {
            dialog = new Dialog(ctx, R.style.exit_ad_dialog);
        }
        // Content is reset to rootView on every call; it is shown only when not already visible.
        dialog.setContentView(rootView);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
