/*
 * Keeps one eagerly created holder for incentive offers fetched through IronSourceNativeAds.
 * initAds starts a fetch; the listener copies each successful result into a retained list, marks
 * the holder loaded and logs an analytics event, while a failure logs an event with its message.
 */
package com.midadex.videoslide.ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.bean.IronSourceAd;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class IronSourceForIncentive {

    private IronSourceNativeAds mNativeAds;
    private boolean isLoaded = false;
    private static IronSourceForIncentive sIronSourceForIncentive = new IronSourceForIncentive();
    private Context mContext;
    private List<IronSourceAd> mIronSourceAdList;

    /**
     * In the load path these callbacks arrive on IronSourceNativeAds' background thread.
     */
    IronSourceNativeAds.IronSourceAdsListener mAdsListener = new IronSourceNativeAds.IronSourceAdsListener() {
        @Override
        public void onAdsLoaded(ArrayList<IronSourceAd> adses) {
            // The same list object is cleared and refilled, so a reference from
            // getIronSourceAdList sees the newest offers; it stays null until the first success.
            if (mIronSourceAdList != null) {
                mIronSourceAdList.clear();
            } else {
                mIronSourceAdList = new ArrayList<>();
            }
            mIronSourceAdList.addAll(adses);
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_SHARE_INIT_IRONSOURCE_SUCCESS");
        }

        @Override
        public void fail(String message) {
            MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_SHARE_INIT_IRONSOURCE_FAILED", message);
            LogUtil.d("test", "error" + message);
        }
    };

    public static IronSourceForIncentive getInstance() {
        return sIronSourceForIncentive;
    }

    private IronSourceForIncentive() {
    }

    public void initAds(Context context) {
        this.mContext = context;
        // Each call starts a fresh fetch with a new loader.
        mNativeAds = new IronSourceNativeAds(context);
        mNativeAds.setIronSourceAdsListener(mAdsListener);
        mNativeAds.load();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public List<IronSourceAd> getIronSourceAdList() {
        return mIronSourceAdList;
    }
}
