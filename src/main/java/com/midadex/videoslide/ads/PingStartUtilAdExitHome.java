package com.midadex.videoslide.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.tool.LogUtil;

/**
 * PingStart exit-home ad, the last fallback of the exit channel. The PingStart stand-in hands out
 * no ad, so a load leaves it unloaded and MainActivity2 exits without it.
 */
public class PingStartUtilAdExitHome extends BaseExitHomeAds {
	private static final String TAG = "PingStartUtilAdExitHome";
	private static PingStartUtilAdExitHome sInstance;
	private Context mContext;

	public static PingStartUtilAdExitHome getInstace() {
		if (sInstance == null) {
			sInstance = new PingStartUtilAdExitHome();
		}
		return sInstance;
	}

	private PingStartUtilAdExitHome() {
	}

	public void initNativeAd(Context context) {
		mContext = context;
		// The PingStart stand-in has no ad to give, so no dialog is built.
		setIsLoaded(false);
		LogUtil.d(TAG, "PingStart exit ad: no fill");
	}

	@Override
	protected void fillAds(ImageView iv_ad, ImageView iv_ad_icon, TextView tv_description,
			TextView tv_title, Button btn_install, FrameLayout ad_container) {
	}
}
