/*
 * App-wall source that AppWallTrafficControl.initAdData picks for any channel name it does not
 * match. It loads nothing, so onCliclAdItem returns false and AppWallTrafficControl.onClickAd
 * opens the store page instead. getAdData returns null because mAdAppInfos is never assigned here.
 */
package com.midadex.videoslide.ads;

import android.app.Activity;

import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DefaultAdsWall implements AppWallTrafficControl.AdVertisingWallDataListener {

    private final String TAG = "DefaultAdsUtil";

    private Activity mActivity;

    private ArrayList<AdAppInfo> mAdAppInfos;

    private static DefaultAdsWall defaultAdsUtil = null;

    /**
     * Caches the first Activity passed and holds it for as long as the static instance lives;
     * later calls get that same instance whatever Activity they pass.
     */
    public static DefaultAdsWall getInstace(Activity mActivity) {
        if (defaultAdsUtil == null) {
            defaultAdsUtil = new DefaultAdsWall(mActivity);
        }
        return defaultAdsUtil;
    }

    private DefaultAdsWall(Activity mActivity) {
        this.mActivity = mActivity;
        init(mActivity);
    }

    public void init(Activity mActivity) {
        LogUtil.v(TAG, "DefaultAdsUtil init");
    }

    @Override
    public List<AdAppInfo> getAdData() {
        return mAdAppInfos;
    }

    @Override
    public void preAdLoad() {
        LogUtil.v(TAG, "DefaultAdsUtil preAdLoad");
        loadAds();
    }

    @Override
    public boolean onCliclAdItem() {
        LogUtil.v(TAG, "DefaultAdsUtil onCliclAdItem");
        return loadAds();
    }

    private boolean loadAds() {
        LogUtil.v(TAG, "DefaultAdsUtil loadAds");
        return false;
    }

    @Override
    public void destoryAd() {
        LogUtil.v(TAG, "DefaultAdsUtil destoryAd");

    }
}
