/*
 * Keeps one app-wall ad source behind AdVertisingWallDataListener and routes calls to it.
 * getAppWallType requests app-wall data and stores the parsed AppWallResponse. When Google Play is
 * installed, initAdData then picks a source by the returned channel name and preloads it on the
 * given Handler's thread. onClickAd, getAdData and adClear go to the source most recently set by
 * adPreLoad, so a click before any preload reaches no listener. All callers of getInstace share
 * that source and response.
 */
package com.midadex.videoslide.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.bean.AppWallRequestParam;
import com.midadex.videoslide.bean.AppWallResponse;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.util.List;

public class AppWallTrafficControl {

	protected static final String TAG = "AppWallTrafficControl";

	private static AppWallTrafficControl adTrafficControl = null;

	/**
	 * onCliclAdItem returns false when the source could not handle the click, which sends
	 * onClickAd to the store-page fallback.
	 */
	public interface AdVertisingWallDataListener {
		public boolean onCliclAdItem();
		public List<AdAppInfo> getAdData();
		public void preAdLoad();
		public void destoryAd();
	}

	private AdVertisingWallDataListener mAdVertisingWallDataListener;

	/**
	 * Starts as an empty response, so getters have an object before the first reply; replaced by
	 * setmAppWallResponse.
	 */
	private AppWallResponse mAppWallResponse = new AppWallResponse();

	public static AppWallTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AppWallTrafficControl();
		}
		return adTrafficControl;
	}

	public AppWallTrafficControl() {

	}

	public void adPreLoad(AdVertisingWallDataListener listener) {
		mAdVertisingWallDataListener = listener;
		mAdVertisingWallDataListener.preAdLoad();
	}

	public void adClear() {
		if (mAdVertisingWallDataListener != null)
			mAdVertisingWallDataListener.destoryAd();
	}

	/**
	 * Offline clicks do nothing. Any exception is logged and swallowed rather than passed on,
	 * including the one raised when no source was preloaded.
	 */
	public void onClickAd(Context context, String channelName) {
		try {
			if (VSCommunityUtils.isConnectNetWork(context,false)) {
				if (!mAdVertisingWallDataListener.onCliclAdItem()) {
					LogUtil.d(TAG, "广告加载失败，加载默认的广告");
					defultOnclick(context);
				}
			}

		} catch (Exception e) {
			LogUtil.d(TAG, e.getMessage());
		}
	}
	
	/**
	 * Opens the app's store page. It first tries the Play Store app when it is installed,
	 * returning on success; if that was skipped or threw, it opens the web URL with a plain
	 * ACTION_VIEW.
	 */
	private void defultOnclick(Context context){
		try {
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setData(Uri.parse("market://details?id=" + "com.midadex.videoslide"));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ "com.midadex.videoslide"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<AdAppInfo> getAdData() {
		if (mAdVertisingWallDataListener != null)
			return mAdVertisingWallDataListener.getAdData();
		return null;
	}

	public void getAppWallType(final Context mContext, final Handler myHandler) {
		LogUtil.d(TAG, "请求应用墙");
		AppWallRequestParam appWallRequestParam = new AppWallRequestParam();
		appWallRequestParam.setIsGoogleplay(isGoogleplay() ? 1 : 0);
		String str = "";
		// Joins the supported networks with commas, e.g. {"A","B","C"} gives "A,B,C", with no
		// comma after the last.
		for (int i = 0; i < ShareActivity.adNetworksGlispa.length; i++) {
			str += ShareActivity.adNetworksGlispa[i];
			if (i!=ShareActivity.adNetworksGlispa.length-1) {
				str+=",";
			}
		}
		appWallRequestParam.setSuportedChannels(str);
		appWallRequestParam.setActionId("/appClient/getAppWallData.htm");
		mCommunityRequest = VSCommunityRequest.getInstance();
		mCommunityRequest.putParam(appWallRequestParam, mContext, new VSApiInterFace() {
			
			@Override
			public void VideoShowActionApiCallBake(String actionId, int code, String msg) {
				// Replies with any code but 1 are ignored. On 1, msg is parsed into the stored
				// response, which initAdData reads for the channel, client IP and zone code.
				if (code == 1) {
					LogUtil.d(TAG, String.format("actionID=%s,code =%d,msg = %s",
							actionId, code, msg));
					if (code == 1) {
						setmAppWallResponse(AppWallResponse.parseAppWallResponse(msg));
						if (isGoogleplay()) {
							initAdData(mContext, myHandler, getmAppWallResponse().getChannelName());
						}else {
							// Without Google Play nothing is preloaded; event 10 is posted with a
							// null payload instead.
							EventBus.getInstance().post(10, (Object) null);
						}
						LogUtil.i(TAG, "ChannelName"+getmAppWallResponse().getChannelName());
					}else {
						EventBus.getInstance().post(10, (Object) null);
					}
				}
			}
		});
		mCommunityRequest.sendRequest("/appClient/getAppWallData.htm");
	}
	
	private VSCommunityRequest mCommunityRequest;
	
	private Handler myHandler;

	/**
	 * 是否有谷歌市场
	 */
	private boolean isGoogleplay() {
		return VideoEditorApplication.isGooglePlayInstalled();
	}

	/**
	 * A null or empty channel name does nothing. "GLISPANEWAPI" preloads GlispaAdWall with the
	 * stored client IP and zone code, and "PINGSTART" preloads nothing. Any other name preloads
	 * DefaultAdsWall, for which mContext must be an Activity or the cast throws on the handler's
	 * thread.
	 */
	public void initAdData(final Context mContext, Handler mHandler, final String channelName) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (channelName==null||channelName.equals("")) {
					return;
				}
				if (channelName.equals("GLISPANEWAPI")) {
					AppWallTrafficControl.getInstace().adPreLoad(GlispaAdWall.getInstace(mContext,
					getmAppWallResponse().getClientIp() , getmAppWallResponse().getZone_code()));
				}else if (channelName.equals("PINGSTART")) {
					// PingStart channel: nothing is preloaded here
				}else{
					AppWallTrafficControl.getInstace().adPreLoad(DefaultAdsWall.getInstace((Activity)mContext));
				}
			}
		});
	}

	public AppWallResponse getmAppWallResponse() {
		return mAppWallResponse;
	}

	public void setmAppWallResponse(AppWallResponse mAppWallResponse) {
		this.mAppWallResponse = mAppWallResponse;
	}

	private final int Cooling_time = 60 * 1000;
	private boolean coooling = false;

	private boolean isFristOpenApp = true;

	public boolean isFristOpenApp() {
		return isFristOpenApp;
	}

	public void setFristOpenApp(boolean isFristOpenApp) {
		this.isFristOpenApp = isFristOpenApp;
	}

}
