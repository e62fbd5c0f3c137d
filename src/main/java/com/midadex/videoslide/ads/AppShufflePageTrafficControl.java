/*
 * Lazily created singleton that serves the shuffle-page ad slot through one data-source listener
 * picked by channel name. initAdData posts a task that, for the "GLISPANEWAPI" channel, builds
 * GlispaAdShufflePage and hands it to adPreLoad, which stores it and starts its preload.
 * onClickAd, getAdData and adClear delegate to that stored listener. A click with no ad available
 * opens the app's store page, and click reports go to the community server under the banner
 * channel id. Both that report and the GLISPANEWAPI path need AdTrafficControl's shuffle response
 * to be present.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.bean.OnClickBannerRequest;
import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.util.List;

public class AppShufflePageTrafficControl {
	protected static final String TAG = "AppShufflePageTrafficControl";
	private VSCommunityRequest mCommunityRequest;

	private static AppShufflePageTrafficControl adTrafficControl;

	private Handler myHandler;

	public String channel;

	// 推送广告的获取
	private AdVertisingShufflePageDataListener mAdVertisingShufflePageDataListener;

	public AppShufflePageTrafficControl() {

	}

	/**
	 * Created on first use with no locking; every later call returns the same object.
	 */
	public static AppShufflePageTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AppShufflePageTrafficControl();
		}
		return adTrafficControl;
	}

	/**
	 * 广告位编号和名称
	 * 
	 */
	public static final String SHARE_PAGE = "SHARE";
	public static final String STICKER_DETAIL_PAGE = "STICKER_DETAIL";

	/**
	 * @Description: 预加载广告
	 */
	public void adPreLoad(AdVertisingShufflePageDataListener mAdVertisingShufflePageDataListener) {
		// Overwrites any listener stored earlier without destroying it; passing null throws when
		// preAdLoad is called.
		this.mAdVertisingShufflePageDataListener = mAdVertisingShufflePageDataListener;
		this.mAdVertisingShufflePageDataListener.preAdLoad();
	}

	/**
	 * @Description: 程序退出时,清除广告数据
	 */
	public void adClear() {
		// 销毁广告数据
		if (mAdVertisingShufflePageDataListener != null) {
			// A no-op while no listener has been stored.
			mAdVertisingShufflePageDataListener.destoryAd();
		}
	}

	/**
	 * @Description: 点击广告，同步服务器数据
	 */
	public void sendOnClickBanner(Context context, String page) {

		// The report counts exactly one click for the given page and reuses the banner channel id
		// from AdTrafficControl's shuffle response.
		OnClickBannerRequest request = new OnClickBannerRequest();
		request.setActionId("/bannerClient/clickBanner.htm");
		request.setPage(page);
		request.setClickCount(1);
		request.setChannelId(AdTrafficControl.getInstace().getmShuffleAdResponse().getBanner_channel_id());

		// putParam registers the payload and callback, and it must come before sendRequest for the
		// callback to see the reply.
		mCommunityRequest = VSCommunityRequest.getInstance();

		mCommunityRequest.putParam(request, context, new VSApiInterFace() {

			@Override
			public void VideoShowActionApiCallBake(String arg0, int arg1, String arg2) {
				// Only result code 1 produces a log line.
				if (arg1 == 1) {
					LogUtil.d(TAG, String.format("actionID=%s,code =%d,msg = %s", arg0, arg1, arg2));;
				}
			}
		});

		mCommunityRequest.sendRequest("/bannerClient/clickBanner.htm");

	}

	/**
	 * Offline clicks are ignored. Online, the stored listener is asked to handle the click, and a
	 * false answer sends the user to the store page. Exceptions, such as one from a listener that
	 * was never stored, are caught and logged.
	 */
	public void onClickAd(final Context mContext, String page) {

		try {

			// 如果用户网络开启
			if (VSCommunityUtils.isConnectNetWork(mContext, false)) {
				// 当广告数据不在时,自动加载默认的广告
				if (!mAdVertisingShufflePageDataListener.onCliclAdItem()) {
					LogUtil.d(TAG ,"广告加载失败，加载默认的广告");
					// 默认的插页
					defultOnclick(mContext);
				}
			}

		} catch (Exception e) {
			LogUtil.d(TAG,e.getMessage());
		}
	}
	
	// 默认的广告跳转
	private void defultOnclick(Context context) {
		// Opens the Play Store app's page for this app when the store is installed and returns.
		// Otherwise, or if that launch throws, it opens the web store page, and any failure there
		// is printed.
		try {
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				// Google Market
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				intent.setData(Uri.parse("market://details?id=com.midadex.videoslide"));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.midadex.videoslide"));
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Null until adPreLoad has run, so callers must check for it.
	 */
	public List<AdAppInfo> getAdData() {

		if (mAdVertisingShufflePageDataListener != null) {
			return mAdVertisingShufflePageDataListener.getAdData();
		} else {
			return null;
		}

	}

	private boolean isGoogleplay() {
		return VideoEditorApplication.isGooglePlayInstalled();
	}

	public interface AdVertisingShufflePageDataListener {

		// 销毁广告数据
		void destoryAd();

		// 预加载广告信息
		void preAdLoad();

		// 点击一个广告项的回调
		boolean onCliclAdItem();

		List<AdAppInfo> getAdData();

	}

	/**
	 * The channel field is set immediately, while the listener choice happens when the handler
	 * runs the task. Only GLISPANEWAPI installs a listener, using the client IP and zone code from
	 * AdTrafficControl's shuffle response; PINGSTART, a null, an empty or any other name leaves
	 * the stored listener as it was.
	 */
	public void initAdData(final Context mContext, Handler handler, final String channelName) {
		channel = channelName;
		final Runnable r = new Runnable() {
			public void run() {

				if (channelName != null && !channelName.equals("")) {
					// 广告请求和展示
					if (channelName.equals("GLISPANEWAPI")) {
						// Glispa的广告
						AppShufflePageTrafficControl.getInstace().adPreLoad(GlispaAdShufflePage.getInstace(mContext, AdTrafficControl.getInstace().getmShuffleAdResponse().getClientIp()
								, AdTrafficControl.getInstace().getmShuffleAdResponse().getZone_code()));
					} else if (channelName.equals("PINGSTART")) {

					}

				}
			}
		};
		handler.post(r);

	}

	private final int Cooling_time = 60 * 1000;

	private boolean coooling = false;
	// 是否是第一次打开应用
	private boolean isFristOpenApp = true;

	// 横幅显示的次数
	public int bannerShowCount = 1;
	
	//应用墙，应用墙广告具体广告的记载索引，做轮播加载
	public int bannerAppLastIndex = 0;
	
	//应用墙，应用墙广告具体广告的记载索引，做轮播加载
	public int stickerAppLastIndex =0;

	/**
	 * True for a new instance until the setter changes it.
	 */
	public boolean isFristOpenApp() {
		return isFristOpenApp;
	}

	public void setFristOpenApp(boolean isFristOpenApp) {
		this.isFristOpenApp = isFristOpenApp;
	}
	
	

	/**
	 * Starts at 1; nothing in this class changes it except this setter or a write to the public
	 * field.
	 */
	public int getBannerShowCount() {
		return bannerShowCount;
	}

	public void setBannerShowCount(int bannerShowCount) {
		this.bannerShowCount = bannerShowCount;
	}
	
	
	/**
	 * The rotation indexes start at 0 and are not range-checked here; callers must wrap them to
	 * the length of their ad list.
	 */
	public int getBannerAppLastIndex() {
		return bannerAppLastIndex;
	}

	public void setBannerAppLastIndex(int bannerAppLastIndex) {
		this.bannerAppLastIndex = bannerAppLastIndex;
	}

	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}


	
	

}
