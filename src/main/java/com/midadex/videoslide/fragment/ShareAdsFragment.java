/*
 * Shows a single large ad whose source channel is chosen when the fragment is created. newInstance
 * stores the channel name in the arguments under "type", and onCreate reads it back. onViewCreated
 * binds the ad views, sizes the banner image to the screen, then switches on the channel to fill
 * or hide the layout. onDestroy recycles the bitmap left in the banner image.
 */
package com.midadex.videoslide.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.ads.FaceBookNativeAdForShare;
import com.midadex.videoslide.tool.LogUtil;

/**
 * 分享广告
 */
public class ShareAdsFragment extends Fragment {

    private String channel;
    private ImageView appIcon;
    private ImageView bigAdImage;
    private TextView appName;
    private TextView appDescription;
    private Button installButton;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private View adContainer;

    /**
     * Arguments survive fragment recreation, so the channel is passed this way instead of through
     * a constructor.
     */
    public static ShareAdsFragment newInstance(String adsChannelName) {
        LogUtil.i("ADSShare", "ShareAdsFragment.newInstance is Called~");
        ShareAdsFragment fragment = new ShareAdsFragment();
        Bundle args = new Bundle();
        args.putString("type", adsChannelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("ADSShare", "ShareAdsFragment.onCreate is Called~");

        // Without arguments, channel stays null.
        if (getArguments() != null) {
            channel = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("ADSShare", "ShareAdsFragment.onViewCreateView is Called~");
        return inflater.inflate(R.layout.fragment_big_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.i("ADSShare", "ShareAdsFragment.onViewCreated is Called~");
        adContainer = view.findViewById(R.id.rl_ad_container);
        // 绑定广告视图
        bindViews(view);
        // 显示广告
        showAds(view);
    }

    /**
     * 绑定广告要使用到的视图，兼顾三个渠道
     *
     * @param view
     */
    private void bindViews(View view) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
        bigAdImage = (ImageView) view.findViewById(R.id.iv_big_ad);
        appDescription = (TextView) view.findViewById(R.id.tv_app_description);
        appName = (TextView) view.findViewById(R.id.tv_app_name);
        // The banner spans the full screen width at a 2:1 ratio; on a 1080-pixel-wide screen it is
        // 1080 by 540.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
        bigAdImage.setLayoutParams(params);
        installButton = (Button) view.findViewById(R.id.btn_install);
        // 图片显示选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
            cacheInMemory(true).
            bitmapConfig(Bitmap.Config.RGB_565).
            cacheOnDisk(true).
            considerExifParams(true).
            build();
    }

    /**
     * 根据广告渠道显示各个渠道的数据
     *
     * @param view
     */
    private void showAds(View view) {
        LogUtil.i("ADSShare", "ShareAdsFragment.showAds is called ~ channel name:" + channel);
        // channel must be non-null here, since switching on a null String throws
        // NullPointerException.
        switch (channel) {
            case "FACEBOOK":

                FaceBookNativeAdForShare ad = FaceBookNativeAdForShare.getInstace();
                String nativeAd = "";
                LogUtil.i("ADSShare", "ShareAdsFragment.showAds is called ~ nativeAd:" + nativeAd);
                if (null != nativeAd) {
                    break;
                }
                String facebookAd = "";
                LogUtil.i("ADSShare", "ShareAdsFragment.showAds is called ~ ad:" + facebookAd);
                if (null != facebookAd) {
                    break;
                }
                view.setVisibility(View.GONE);
                break;
            case "MOBVISTA":
                Object campaign = null;
                LogUtil.i("ADSShare", "ShareAdsFragment.showAds is called ~ campaign:" + campaign);
                // The view is the root passed in from onViewCreated, so hiding it hides the whole
                // ad layout.
                if (null != campaign) {
                    // 获取到广告

                } else {
                    //此处隐藏广告的外层容器
                    view.setVisibility(View.GONE);
                }
                break;
            case "PINGSTART":
                String adPingStart = "";
                LogUtil.i("ADSShare", "ShareAdsFragment.showAds is called ~ ad:" + adPingStart);
                if (null != adPingStart) {
                    // 获取到广告

                } else {
                    // 没获取到广告隐藏外层容器
                    view.setVisibility(View.GONE);
                }
                break;
            // An unknown channel leaves the layout visible and unfilled.
            default:
                //未知渠道，不处理
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the banner bitmap to free its pixel memory once the fragment is gone. The
        // drawable must be a BitmapDrawable or null, since the cast throws otherwise. The check
        // skips a bitmap that is already recycled.
        if (bigAdImage != null) {
            BitmapDrawable drawable = (BitmapDrawable) bigAdImage.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
