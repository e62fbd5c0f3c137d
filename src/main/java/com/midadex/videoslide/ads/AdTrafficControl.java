/*
 * Singleton that chooses and starts ad networks for each app screen from a server configuration,
 * and tracks clicks on a per-page promotional icon. getShuffleAdType sends the configuration
 * request once per instance. On success it stores the parsed response (which also fills one
 * ShuffleItem slot per page), persists the chosen channel names, starts each placement's network
 * and downloads page icons on a background thread; on failure it starts the same placements from
 * the names persisted by an earlier success. onClickAd opens the registered listener's ad or falls
 * back to the store page, then uploads the click with any clicks buffered offline, or adds it to
 * that offline buffer. showTips and setShowTips set a shared show-tips flag by comparing a second,
 * persisted per-page counter with the page's server interval, and several of these paths post to
 * the Handler stored by getShuffleAdType, so that method has to run first.
 */
package com.midadex.videoslide.ads;

import app.main.MainActivity2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.activity.ShufflePageActivity;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.bean.AppInfoRequestParam;
import com.midadex.videoslide.bean.AppWallResponse;
import com.midadex.videoslide.bean.OnClickShuffleIconRequest;
import com.midadex.videoslide.bean.ShuffleAdResponse;
import com.midadex.videoslide.bean.ShuffleAdResponse.ShuffleItem;
import com.midadex.videoslide.bean.ShuffleAdsRequestParam;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.FileUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * State such as the per-page items, first-click flags and the current listener lives in memory on
 * this instance, while click and tip counters, icon paths and channel names live in preferences
 * and survive a new instance.
 */
public class AdTrafficControl {

	// 流量统计广告主类
	private static AdTrafficControl adTrafficControl;

	// 定义当前的广告
	private AdVertisingDataListener mAdVertisingDataListener;

	/**
	 * Reassigned from VSCommunityRequest.getInstance() before every request; used only to register
	 * parameters and a callback, then send by the same action id.
	 */
	private VSCommunityRequest mCommunityRequest;

	// 广告墙实体类
	private AppWallResponse mAppWallResponse = new AppWallResponse();

	/**
	 * Also starts empty; initAdData reads the client IP and zone code from it, and
	 * sendOnClickShuffleAd reads the channel id.
	 */
	private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();

	/**
	 * 1 * 60 * 1000 = 60,000 ms of cooldown after a successful app-wall reply.
	 */
	final private int Cooling_time = 1 * 60 * 1000;  //冷却时间 
	
	/**
	 * Set by startCooling after a successful getAd_type reply and cleared by its background
	 * thread; while set, getAd_type sends nothing.
	 */
	private boolean coooling = false;
	
    /**
     * Written only in the failure branch of getShuffleAdType, from the persisted interval; the
     * success branch persists the interval but does not update this field.
     */
    public static long interval_time = 0L;
    
    public static long ad_show_time = 0L;

	/**
	 * These values are matched against ShuffleItem.getPage() and pick the preference keys.
	 * STICKERSELECT has a slot and an offline counter, but no placement number, tip counter or
	 * saved-icon key.
	 */
	public static final String MAIN_PAGE = "MAIN";
	public static final String STICKER_PAGE = "STICKER";
	public static final String SHARE_PAGE = "SHARE";
	public static final String STICKERSELECT_PAGE = "STICKERSELECT";
	public static final String CHOOSER_PAGE = "CHOOSER";
	public static final String MAIN_EDITOR_PAGE = "MAIN_EDITOR";

	
	/**
	 * True until getShuffleAdType runs. It limits that request to one per instance and keeps
	 * isShowTips() false until then.
	 */
	private boolean isFristOpenApp = true;

	/**
	 * Handler passed to getShuffleAdType. The exit, material-store and incentive starts, the
	 * delayed banner and sticker start, and the tip-count methods post to it, so it is null until
	 * that method runs.
	 */
	private Handler myHandler;

	/**
	 * Path of the last icon written by saveBitmapToSDCard, overwritten on the download thread for
	 * each icon.
	 */
	private String pathString;

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static AdTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AdTrafficControl();
		}
		return adTrafficControl;
	}

	/**
	 * Contract for the current ad source. adPreLoad calls preAdLoad as soon as the listener is
	 * registered, getAdDate returns getAdData, adClear calls destoryAd, and onClickAd calls
	 * onCliclAdItem, where returning false sends the user to the store page instead.
	 */
	public interface AdVertisingDataListener {
		public void preAdLoad();

		public List<AdAppInfo> getAdData();

		public void destoryAd();

		public boolean onCliclAdItem();
	}

	/**
	 * Replaces the current listener and starts its loading at once on the calling thread;
	 * destoryAd is not called on the previous listener.
	 */
	public void adPreLoad(AdVertisingDataListener mAdVertisingDataListener) {
		this.mAdVertisingDataListener = mAdVertisingDataListener;
		this.mAdVertisingDataListener.preAdLoad();

	}

	/**
	 * Does nothing when no listener has been registered; the listener itself stays registered.
	 */
	public void adClear() {
		if (this.mAdVertisingDataListener != null) {
			this.mAdVertisingDataListener.destoryAd();
		}
	}

	/**
	 * Handles a tap on a page's promotional icon: records the placement, opens an ad or the store
	 * page, clears the page's first-click flag, then uploads or buffers the click.
	 */
	public void onClickAd(Context context, String pageName) {
		try {
			// Entered when a listener is registered or the persisted shuffle channel is FACEBOOK;
			// otherwise notNetWorkOnClick handles the click.
			if (this.mAdVertisingDataListener != null || UserPrefs.getShuffleChannel(context).equals("FACEBOOK")) {
				
				// Placement numbers are MAIN 1, SHARE 2, STICKER 3, CHOOSER 4, MAIN_EDITOR 5.
				// STICKERSELECT and unknown names leave AdPlacementConstant.placement at its
				// previous value.
				if (pageName.equals(this.MAIN_PAGE)) {
					AdPlacementConstant.placement = 1;
				} else if(pageName.equals(this.SHARE_PAGE)){
					AdPlacementConstant.placement = 2;
				}else if(pageName.equals(this.STICKER_PAGE)){
					AdPlacementConstant.placement = 3;
				}else if(pageName.equals(this.CHOOSER_PAGE)){
					AdPlacementConstant.placement = 4;
				}else if(pageName.equals(this.MAIN_EDITOR_PAGE)){
					AdPlacementConstant.placement = 5;
				}
								
				if(UserPrefs.getShuffleChannel(context).equals("FACEBOOK")){
					MobclickAgent.onEvent(context,"SHUFFLE_AD_CLICK_FACEBOOK_GET_AD");
					if(FaceBookNativeAdForShuffleIcon.getInstace().material!=null&&false){
						MobclickAgent.onEvent(context,"SHUFFLE_AD_CLICK_FACEBOOK_SHOW_AD");
						FacebookAdShuffleClickAd.getInstace().show(context);
					}else{
						LogUtil.d("AdTrafficControl", "广告加载失败，加载默认的广告");
						defultOnclick(context);
					}
				}else{
					// Falls back to the store page when there is no listener, when onCliclAdItem
					// returns false, or when it returns true but the device is offline.
					// Short-circuiting means onCliclAdItem runs only when a listener exists, and
					// the network check runs only after it returns true.
					if (this.mAdVertisingDataListener == null||!this.mAdVertisingDataListener.onCliclAdItem()||!VSCommunityUtils.isConnectNetWork(context, false)) {
						LogUtil.d("AdTrafficControl", "广告加载失败，加载默认的广告");
						defultOnclick(context);
					}
				}
				// Clearing the first-click flag makes the next showTips call for this page go
				// through setShowTips. That call starts counting views toward the interval again.
				if(pageName.equals(this.MAIN_PAGE)){
					isMainActivityFristClick = false;
				}else if(pageName.equals(this.SHARE_PAGE)){
					isShareActivityFristClick = false;
				}else if(pageName.equals(this.STICKER_PAGE)){
					isStickerActivityFristClick = false;
				}else if(pageName.equals(this.CHOOSER_PAGE)){
					isChooserActivityFristClick = false;
				}else if(pageName.equals(this.MAIN_EDITOR_PAGE)){
					isMainEditorActivityFristClick = false;
				}
				
				// Network state is read again here. An offline click is added to the page's
				// pending counter; an online click is uploaded together with whatever that counter
				// holds.
				if(!VSCommunityUtils.isConnectNetWork(context, false)){
					//判断无网络时点击事件标记
					saveLocalOnclickCount(context,pageName);
				}else{
					//无网络时点击事件 数值加1 发送服务端
					sendOnClickShuffleAd(context, pageName);
				}
			} else {
				// Reached when there is no listener and the channel is not FACEBOOK.
				notNetWorkOnClick(context,pageName);
			}
		} catch (Exception e) {

			// Any exception ends click handling after logging only its message, so counting or
			// uploading the click is skipped.
			LogUtil.d("AdTrafficControl", e.getMessage());

		}
	}

	/**
	 * Adds one to the page's pending offline-click counter in preferences;
	 * getLocalOnclickAndClearCount later reads and resets it. Unknown page names change nothing.
	 */
	public void saveLocalOnclickCount(Context context, String pageName) {
		if(pageName.equals(MAIN_PAGE)){
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_mainActivitylocalonclickcount", VsCommunityKeySharedPreferences
            				.getInt(context, "xvideoshoweditor_mainActivitylocalonclickcount")+1);
        }else if(pageName.equals(SHARE_PAGE)){
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_ShareActivitylocalonclickcount", VsCommunityKeySharedPreferences
            				.getInt(context, "xvideoshoweditor_ShareActivitylocalonclickcount")+1);
        }else if(pageName.equals(STICKER_PAGE)){
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_stickerActivitylocalonclickcount", VsCommunityKeySharedPreferences
            				.getInt(context, "xvideoshoweditor_stickerActivitylocalonclickcount")+1);
        }
		else if(pageName.equals(STICKERSELECT_PAGE)){
    		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_ConfigstickerActivitylocalonclickcount", VsCommunityKeySharedPreferences
    				.getInt(context, "xvideoshoweditor_ConfigstickerActivitylocalonclickcount")+1);
		}
		else if(pageName.equals(CHOOSER_PAGE)){
    		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_chooserActivitylocalonclickcount", VsCommunityKeySharedPreferences
    				.getInt(context, "xvideoshoweditor_chooserActivitylocalonclickcount")+1);
		}else if(pageName.equals(MAIN_EDITOR_PAGE)){
    		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_maineditorActivitylocalonclickcount", VsCommunityKeySharedPreferences
    				.getInt(context, "xvideoshoweditor_maineditorActivitylocalonclickcount")+1);
		}

	}
	
	/**
	 * Returns the pending offline-click count for the page and resets it to 0 in the same call;
	 * unknown pages return 0 without writing anything.
	 */
	private int getLocalOnclickAndClearCount(Context context, String pageName) {
		int count = 0;
		if(pageName.equals(MAIN_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_mainActivitylocalonclickcount");
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_mainActivitylocalonclickcount", 0);
        }else if(pageName.equals(SHARE_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_ShareActivitylocalonclickcount");
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_ShareActivitylocalonclickcount", 0);
        }else if(pageName.equals(STICKER_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_stickerActivitylocalonclickcount");
            		VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_stickerActivitylocalonclickcount", 0);
        }
		else if(pageName.equals(STICKERSELECT_PAGE)){
			count =  VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_ConfigstickerActivitylocalonclickcount");
			VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_ConfigstickerActivitylocalonclickcount", 0);
		}
		else if(pageName.equals(CHOOSER_PAGE)){
			count =  VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_chooserActivitylocalonclickcount");
			VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_chooserActivitylocalonclickcount", 0);
		}else if(pageName.equals(MAIN_EDITOR_PAGE)){
			count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_maineditorActivitylocalonclickcount");
			VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_maineditorActivitylocalonclickcount", 0);
		}
		return count;
	}

	/**
	 * Opens the store page and clears the MAIN first-click flag whatever the page, then buffers
	 * the click when offline. Nothing is uploaded on this path, even when online.
	 */
	private void notNetWorkOnClick(Context context,String pageName) {
		defultOnclick(context);
		//改掉第一点击广告的标记
		isMainActivityFristClick = false;
		if(!VSCommunityUtils.isConnectNetWork(context, false)){
			//判断无网络时点击事件标记
			saveLocalOnclickCount(context,pageName);
		}
	}
	/**
	 * Shared result for whichever page last ran showTips or setShowTips; it is not kept per page.
	 */
	private boolean isShowTips = true;

	/**
	 * With the page's first-click flag cleared, the flag is recounted through setShowTips; with it
	 * set, only the stored count is compared with the interval. STICKERSELECT and unknown names
	 * leave isShowTips unchanged, and any page name matches at most one of the pairs.
	 */
	public void showTips(Context context,String pageName) {
		if(pageName.equals(MAIN_PAGE)&&!isMainActivityFristClick){
			setShowTips(context,false,pageName);
		}else if(pageName.equals(MAIN_PAGE)&&isMainActivityFristClick){
			isShowTips = nextInterval_timeCompreLocal(context, pageName);
		}
		if(pageName.equals(SHARE_PAGE)&&!isShareActivityFristClick){
			setShowTips(context,false,pageName);
		}else if(pageName.equals(SHARE_PAGE)&&isShareActivityFristClick){
			isShowTips = nextInterval_timeCompreLocal(context, pageName);
		}
		if(pageName.equals(STICKER_PAGE)&&!isStickerActivityFristClick){
			setShowTips(context,false,pageName);
		}else if(pageName.equals(STICKER_PAGE)&&isStickerActivityFristClick){
			isShowTips = nextInterval_timeCompreLocal(context, pageName);
		}
		if(pageName.equals(CHOOSER_PAGE)&&!isChooserActivityFristClick){
			setShowTips(context,false,pageName);
		}else if(pageName.equals(CHOOSER_PAGE)&&isChooserActivityFristClick){
			isShowTips = nextInterval_timeCompreLocal(context, pageName);
		}
		if(pageName.equals(MAIN_EDITOR_PAGE)&&!isMainEditorActivityFristClick){
			setShowTips(context,false,pageName);
		}else if(pageName.equals(MAIN_EDITOR_PAGE)&&isMainEditorActivityFristClick){
			isShowTips = nextInterval_timeCompreLocal(context, pageName);
		}				
	
	}

	/**
	 * Returns true for a zero count, false while the count is at or below the interval, and true
	 * above it. For interval 3, counts 0 and 4 give true and 1 to 3 give false. It also returns
	 * true when the page has no item, and always for STICKERSELECT, which getLocalOnclickCount
	 * reads as 0.
	 */
	private boolean nextInterval_timeCompreLocal(Context context,String pageName) {
		boolean isShowTips = true;
		if(pageName.equals(MAIN_PAGE)&&mainActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = mainActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}
		}else if(pageName.equals(SHARE_PAGE)&&shareActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = shareActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}
		}else if(pageName.equals(STICKER_PAGE)&&dowmLoadstickActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = dowmLoadstickActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}		
		}else if(pageName.equals(STICKERSELECT_PAGE)&&stickerSelectActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = stickerSelectActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}		
		}
		else if(pageName.equals(CHOOSER_PAGE)&&chooserActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = chooserActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}
		}else if(pageName.equals(MAIN_EDITOR_PAGE)&&mainEditorActivityShuffle!=null){
			int locaOnclick = getLocalOnclickCount(context, pageName);
			int interval_time = mainEditorActivityShuffle.getInterval_time();
			if(locaOnclick==0){
				isShowTips = true;
			}else if(interval_time>=locaOnclick){
				isShowTips = false;
			}else{
				isShowTips = true;
			}
		}
		
		return isShowTips;
	}


	/**
	 * Uploads one click to the clickShuffle action. The page and icon come from the page's
	 * ShuffleItem and the channel id from the current shuffle response.
	 */
	public void sendOnClickShuffleAd(final Context context,String page) {	
		ShuffleItem shuffleItem = null;
		if(page.equals(MAIN_PAGE)){
			shuffleItem = mainActivityShuffle;
		}else if(page.equals(SHARE_PAGE)){
			shuffleItem = shareActivityShuffle;
		}else if(page.equals(STICKER_PAGE)){
			shuffleItem = dowmLoadstickActivityShuffle;
		}else if(page.equals(STICKERSELECT_PAGE)){
			shuffleItem = stickerSelectActivityShuffle;
		}else if(page.equals(CHOOSER_PAGE)){
			shuffleItem = chooserActivityShuffle;
		}else if(page.equals(MAIN_EDITOR_PAGE)){
			shuffleItem = mainEditorActivityShuffle;
		}
		
		// Without a configuration item for the page nothing is sent, and the pending offline count
		// stays in place for a later click.
		if(shuffleItem==null){
			LogUtil.d("AdTrafficControl","广告位置数据获取错误，点击数据统计不准确");
			return;
		}
		
		OnClickShuffleIconRequest clickShuffleIconRequest = new OnClickShuffleIconRequest();
		clickShuffleIconRequest.setActionId("/shuffleClient/clickShuffle.htm");
		clickShuffleIconRequest.setPage(shuffleItem.getPage());
		// Two offline clicks leave the pending counter at 2; the next online click sends 3 and
		// resets the counter to 0. The reset happens while the request is built, before the server
		// answers.
		clickShuffleIconRequest.setClickCount(getLocalOnclickAndClearCount(context, page)+1);
		clickShuffleIconRequest.setChannelId(getmShuffleAdResponse().getChannel_id());
		clickShuffleIconRequest.setIconId(shuffleItem.getIcon_id());
		
		mCommunityRequest = VSCommunityRequest.getInstance();
		mCommunityRequest.putParam(clickShuffleIconRequest, context,
				new VSApiInterFace() {
					@Override
					public void VideoShowActionApiCallBake(String actionId,
							int state, String msg) {
					
						// The callback only logs state 1 replies. Other states are ignored, so
						// offline clicks cleared above are not counted again.
						if(state==1){
							LogUtil.d("AdTrafficControl", String.format("actionID=%s,code =%d,msg = %s", actionId,state,msg));
						}
					}
				});
		mCommunityRequest.sendRequest("/shuffleClient/clickShuffle.htm");
	
	
	}
	
	public void makeReadTips(){		
	}
	
	private void defultOnclick(Context context,String pageName) {
		Intent intent=new Intent(context,ShufflePageActivity.class);
		intent.putExtra("pageName", pageName);
		context.startActivity(intent);
	
	}
	
	
	/**
	 * Fallback target for clicks: when VideoEditorApplication reports the Play Store app
	 * installed, it opens the app's listing there and returns. If that check or launch throws, or
	 * the app is absent, a browser VIEW intent for the web listing is tried, and its failure is
	 * only printed.
	 */
	private void defultOnclick(Context context) {	
		try {
			if (com.midadex.videoslide.VideoEditorApplication.isGooglePlayInstalled()) // 优先打开google play应用市场
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setData(Uri
						.parse("market://details?id=com.midadex.videoslide"));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 默认打开浏览器
		try {
			// Browser fallback, reached when the Play Store app is absent or the first attempt
			// threw.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.midadex.videoslide"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the listener's ad list, or null when no listener has been registered.
	 */
	public List<AdAppInfo> getAdDate() {
		if (this.mAdVertisingDataListener != null) {
			return this.mAdVertisingDataListener.getAdData();
		}
		return null;
	}

	/**
	 * Requests app-wall data unless a cooldown is running. A state 1 reply is parsed, stored and
	 * its channel name passed to initAdData with the given Handler, then the 60-second cooldown
	 * starts. Other states store nothing and start no cooldown, so the next call retries.
	 */
	public void getAd_type(final Context mContext,final Handler myHandler) {
		if(coooling){
			LogUtil.d("AdTrafficControl", "冷却中。。。。");
		}else{
			AppInfoRequestParam param = new AppInfoRequestParam();
			// 请求数据的方法
			param.setActionId("/appClient/getAppWallData.htm");
			mCommunityRequest = VSCommunityRequest.getInstance();
			mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
	
				@Override
				public void VideoShowActionApiCallBake(String actionId,
						int state, String msg) {
					if(state==1){
						LogUtil.d("AdTrafficControl", String.format("actionID=%s,code =%d,msg = %s", actionId,state,msg));
						AppWallResponse mAppWallResponse = AppWallResponse
								.parseAppWallResponse(msg);
						setmAppWallResponse(mAppWallResponse);
						initAdData(mContext,myHandler,getmAppWallResponse().getChannelName());
						// The cooldown starts only after a successful reply, so calls made while a
						// request is still pending are not held back.
						startCooling();
						LogUtil.info("AdTrafficControl","ChannelName"+getmAppWallResponse().getChannelName());
						}
				}
	
			});
			mCommunityRequest.sendRequest("/appClient/getAppWallData.htm");
		}
	}


	
    /**
     * Sets coooling, then clears it after Cooling_time on a separate thread. If that thread is
     * interrupted, the flag stays set.
     */
    private void startCooling() {
		coooling = true;
		// Each call starts its own thread, and each clears the flag when its own sleep ends. With
		// cooldowns started at 0 s and 30 s, the flag is cleared at 60 s even though the second
		// one runs to 90 s.
		new Thread(){
		    public void run() {
		         super.run();
		         try {
		        	sleep(Cooling_time);
					coooling = false;
		        } catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
		}.start();
		
	}

	/**
	 * Runs only while isFristOpenApp is true and clears it before sending, so this instance does
	 * not repeat a failed request. The Handler passed in is kept in myHandler for the later posts.
	 */
	public void getShuffleAdType(final Context mContext,final Handler myHandler) {
		if(isFristOpenApp()){
		this.myHandler = myHandler;
		setFristOpenApp(false);
		ShuffleAdsRequestParam param = new ShuffleAdsRequestParam();
		String shuffleSupportedChannels = "";
		param.setActionId("/shuffleClient/getShuffleInfo.htm");		
		// Each supported-channel list is the ShareActivity array joined with commas and no
		// trailing comma: {"A","B"} becomes "A,B", and an empty array becomes an empty string.
		for (int i = 0; i <  ShareActivity.adNetworksMain.length; i++) {
			shuffleSupportedChannels = shuffleSupportedChannels + ShareActivity.adNetworksMain[i];
			if (i !=  ShareActivity.adNetworksMain.length - 1)
				shuffleSupportedChannels = shuffleSupportedChannels + ",";
		}
		param.setShuffleSupprtedChannels(shuffleSupportedChannels);
			
		//显示在Banner通栏上
		String bannerSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksMobileCore.length; i++) {
			bannerSupportedChannels = bannerSupportedChannels + ShareActivity.adNetworksMobileCore[i];
			if (i !=  ShareActivity.adNetworksMobileCore.length - 1)
				bannerSupportedChannels = bannerSupportedChannels + ",";
		}
		param.setBannerSuportedChannels(bannerSupportedChannels);
		//选择贴纸
				String StickerSelectSupportedChannels = "";
				for (int i = 0; i <  ShareActivity.adNetworksPingFb.length; i++) {
					StickerSelectSupportedChannels = StickerSelectSupportedChannels + ShareActivity.adNetworksPingFb[i];
					if (i !=  ShareActivity.adNetworksPingFb.length - 1)
						StickerSelectSupportedChannels = StickerSelectSupportedChannels + ",";
				}
				param.setStickerSelectSupportedChannels(StickerSelectSupportedChannels);
		//退屏
		String ExitappSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksFbPingMobC.length; i++) {
			ExitappSupportedChannels = ExitappSupportedChannels + ShareActivity.adNetworksFbPingMobC[i];
			if (i !=  ShareActivity.adNetworksFbPingMobC.length - 1)
				ExitappSupportedChannels = ExitappSupportedChannels + ",";
		}
		param.setExitappSuportedChannels(ExitappSupportedChannels);
		
		String EditorchooseSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksAdmobFb.length; i++) {
			EditorchooseSupportedChannels = EditorchooseSupportedChannels + ShareActivity.adNetworksAdmobFb[i];
			if (i !=  ShareActivity.adNetworksAdmobFb.length - 1)
				EditorchooseSupportedChannels = EditorchooseSupportedChannels + ",";
		}
		param.setEditorchooseSuportedChannels(EditorchooseSupportedChannels);
		
		//分享	
		String ShareSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksFbPingMobA.length; i++) {
			ShareSupportedChannels = ShareSupportedChannels + ShareActivity.adNetworksFbPingMobA[i];
			if (i !=  ShareActivity.adNetworksFbPingMobA.length - 1)
				ShareSupportedChannels = ShareSupportedChannels + ",";
		}
		param.setShareSuportedChannels(ShareSupportedChannels);
		//素材商店
		String MaterialSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksFbPingMobB.length; i++) {
			MaterialSupportedChannels = MaterialSupportedChannels + ShareActivity.adNetworksFbPingMobB[i];
			if (i !=  ShareActivity.adNetworksFbPingMobB.length - 1)
				MaterialSupportedChannels = MaterialSupportedChannels + ",";
		}
		param.setMaterialSuportedChannels(MaterialSupportedChannels);
		//激励广告
		String incentiveSupportedChannels = "";
		for (int i = 0; i <  ShareActivity.adNetworksBaiduIron.length; i++) {
			incentiveSupportedChannels = incentiveSupportedChannels + ShareActivity.adNetworksBaiduIron[i];
			if (i !=  ShareActivity.adNetworksBaiduIron.length - 1)
				incentiveSupportedChannels = incentiveSupportedChannels + ",";
		}
		param.setIncentiveSupportedChannels(incentiveSupportedChannels);
		
		
		// isNotShuffle 0 marks the full request; getShuffleNotAdType sends 1 with empty channel
		// lists.
		param.setIsNeedZonecode(0);
		param.setIsNotShuffle(0);
		param.setAppVerName(DeviceUtil
				.getVersionName(com.midadex.videoslide.VideoEditorApplication.getAppContext()));
		int versionCode = DeviceUtil
				.getVersionCode(com.midadex.videoslide.VideoEditorApplication.getAppContext());
		param.setAppVerCode(versionCode);
		
		// The manifest UMENG_CHANNEL value is read with "GOOGLEPLAY" passed as the default
		// argument.
		String umentChannle = FileUtil.getMetaData(mContext,
				"UMENG_CHANNEL", "GOOGLEPLAY");
		LogUtil.d("AdTrafficControl","umentChannle"+umentChannle);
		param.setUmengChannel(umentChannle);
		String packageName = DeviceUtil
				.getPackageName(mContext);
		LogUtil.d("AdTrafficControl","packageName"+packageName);
		param.setPkgName(packageName);
		
		// The first-run preference is flipped before the request is sent, so isFirstOpenApp is
		// reported as 1 only once even if this request fails. getShuffleNotAdType reads and clears
		// the same preference.
		if(UserPrefs.isShuffleFirstRun(mContext)){
			UserPrefs.setShuffleFirstRun(mContext,false);
			param.setIsFirstOpenApp(1);
		}else{
			param.setIsFirstOpenApp(0);
		}
		mCommunityRequest = VSCommunityRequest.getInstance();
		mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
			@Override
			public void VideoShowActionApiCallBake(String actionId, int state,
					String msg) {
				if(state==1){				
					LogUtil.d("AdTrafficControl",
							String.format("actionID=%s,code =%d,msg = %s",
									actionId, state, msg));
					ShuffleAdResponse mShuffleAdResponse = ShuffleAdResponse
							.parseShuffleInfo(msg);
					setmShuffleAdResponse(mShuffleAdResponse);
					
					// The true passed here is replaced inside setShowTips by isMaiPageShowTips,
					// using the MAIN item just stored. If the MAIN first-click flag is already
					// cleared, this call also advances the MAIN tip counter.
					setShowTips(mContext, true, MAIN_PAGE);
											
					// Channel names are persisted so the failure branch below can start the same
					// networks from the last successful configuration.
					UserPrefs.setAdIntervalTime(mContext, getmShuffleAdResponse().getInterval_time());
					UserPrefs.setShuffleChannel(mContext, getmShuffleAdResponse().getChannel_name());
					UserPrefs.setEditorChooseChannel(mContext, getmShuffleAdResponse().getEditorchoose_channel_name());
					MobclickAgent.onEvent(mContext, "ADS_EDITORCHOOSE_CHANNEL_REQUEST", "请求成功，配比广告为 ："+getmShuffleAdResponse().getEditorchoose_channel_name());
					// Only ADMOB and FACEBOOK change MainActivity2.shareTarget, and FACEBOOK also
					// starts the editor-choose native ad on the stored Handler. Any other name
					// leaves shareTarget as it was.
					if(getmShuffleAdResponse().getEditorchoose_channel_name().equals("ADMOB")){
						MainActivity2.shareTarget = "ADMOB";
					}else if(getmShuffleAdResponse().getEditorchoose_channel_name().equals("FACEBOOK")){
						MainActivity2.shareTarget = "FACEBOOK";
						AdTrafficControl.this.myHandler.post(new Runnable() {
							@Override
							public void run() {
								MobclickAgent.onEvent(mContext,"ADS_EDITORCHOOSE_INIT_FACEBOOK");
								FaceBookNativeAdForEditorChoose.getInstace().initNativeAd(mContext,
										getPlacementIdVersion());
							}
						});
					}
					String exitChannel = getmShuffleAdResponse().getExitapp_channel_name();
					MobclickAgent.onEvent(mContext, "ADS_EXIT_CHANNEL_REQUEST", "请求成功，配比广告为 ："+exitChannel);
					UserPrefs.setExitPageChannel(mContext, exitChannel);
					LogUtil.d("ADSShare", "exit channle"+exitChannel);
					// The exit channel is persisted even when empty, but a network is started only
					// for a non-empty name; the material-store channel below follows the same
					// rule.
					if(!TextUtils.isEmpty(exitChannel)){
						initExitAd(exitChannel,mContext,true);
					}
					
					String materialChannel = getmShuffleAdResponse().getMaterial_store_channel_name();
					LogUtil.d("ADSShare", "materialChannel"+materialChannel);
					
					MobclickAgent.onEvent(mContext, "ADS_MATERIAL_CHANNEL_REQUEST", "请求成功，配比广告为 ："+materialChannel);
					UserPrefs.setMaterialStoreChannel(mContext, materialChannel);
					if(!TextUtils.isEmpty(materialChannel)){
						initMaterialStoreAd(materialChannel,mContext,true);
					}
					
					//贴纸选择页广告初始化
					AdTrafficControl.this.myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs 5000 ms after the reply on the stored Handler. It starts the
							// banner channel, then the sticker-select channel: FACEBOOK uses the
							// Facebook native ad and any other name goes to
							// AppStickerSelectTrafficControl. The share channel is only persisted.
							AppBannerTrafficControl
							.getInstace()
							.initAdData(
									mContext,
									AdTrafficControl.this.myHandler,
									getmShuffleAdResponse().getBanner_channel_name());
							UserPrefs.setAppBannerChannel(
									mContext,
									getmShuffleAdResponse().getBanner_channel_name());
							// Initialize native ad.
							if (getmShuffleAdResponse().getSticker_select_channel_name().equals("FACEBOOK")) {
								FaceBookNativeAdForStickerSelect
										.getInstace()
										.initNativeAd(
												mContext,
												getPlacementIdVersion());
							} else {
								AppStickerSelectTrafficControl
										.getInstace()
										.initAdData(
												mContext,
												AdTrafficControl.this.myHandler,
												getmShuffleAdResponse().getSticker_select_channel_name());
							}
							UserPrefs.setStickerSelectChannel(
									mContext,
									getmShuffleAdResponse().getSticker_select_channel_name());
							String share_channel = getmShuffleAdResponse().getShare_channel_name();
							UserPrefs.setShareChannel(mContext, share_channel);
						}
					}, 5000);
					
					String incentive_channel = getmShuffleAdResponse().getIncentive_channel_name();
					MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_CHANNEL_SHARE_REQUEST", "请求成功，配比广告为 ："+incentive_channel);
					// An incentive channel that is null, empty or missing from
					// ShareActivity.adNetworksBaiduIron is replaced by the persisted name, which
					// is then written back unchanged. A valid name replaces the persisted one.
					if(incentive_channel==null||incentive_channel.equals("")||!Arrays.asList(ShareActivity.adNetworksBaiduIron).contains(incentive_channel)){
							incentive_channel = UserPrefs.getIncentiveChannelName(mContext);
							MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_CHANNEL_SHARE_REQUEST_UNUSUAL", "请求成功，返回的渠道名称异常，默认广告为 ："+incentive_channel);
							
					}
					LogUtil.d("ADSShare", "incent "+incentive_channel);
						//激励广告初始化
					UserPrefs.setIncentiveChannelName(mContext, incentive_channel);
					// Incentive ads start only when PrefUtil's incentive flag is not 1 and
					// UserPrefs does not report a recent ad install; the failure branch applies
					// the same two checks.
					if(PrefUtil.getIncentiveAdsFlag(mContext)!=1){
						if(!UserPrefs.isAdInstalledRecently(mContext)){
							initIncentiveAds(incentive_channel,mContext,true);
						}
					}
					
					List<ShuffleItem> mItems = getmShuffleAdResponse().getItems();	
					// Icons download only on this success path, and a response with a null item
					// list starts no download.
					downLoadIconSaveLocal(mContext,mItems);
				}else{
					LogUtil.d("ADSShare", "fail");
					MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CHANNEL_GET_FAILED");
					// On any state other than 1, placements are started from the channel names
					// saved by the last success, and the static interval_time is refreshed from
					// the persisted interval. The shuffle icon and icon downloads are not started
					// here.
					interval_time = UserPrefs.getAdIntervalTime(mContext);
					LogUtil.error("ShuffleAdTest", "SHUFFLE_AD_CHANNEL_GET_FAILED");
					if (UserPrefs.getEditorChooseChannel(mContext).equals("ADMOB")) {
						MainActivity2.shareTarget = "ADMOB";
					} else if (UserPrefs.getEditorChooseChannel(mContext).equals("FACEBOOK")) {
						MainActivity2.shareTarget = "FACEBOOK";
						AdTrafficControl.this.myHandler.post(new Runnable() {
							@Override
							public void run() {
								FaceBookNativeAdForEditorChoose
										.getInstace()
										.initNativeAd(
												mContext,
												getPlacementIdVersion());
							}
						});
					}
					
					// Unlike the success path, exit and material-store are started even for an
					// empty name, which matches no case in their switches and so starts nothing.
					String exitChannelFailed = UserPrefs.getExitPageChannel(mContext);
					initExitAd(exitChannelFailed,mContext,false);
					
					String materialChannelFailed =  UserPrefs.getMaterialStoreChannel(mContext);
					initMaterialStoreAd(materialChannelFailed,mContext,false);
					
					String incentiveChannelFailed =  UserPrefs.getIncentiveChannelName(mContext);
					if(PrefUtil.getIncentiveAdsFlag(mContext)!=1){
						if(!UserPrefs.isAdInstalledRecently(mContext)){
							initIncentiveAds(incentiveChannelFailed,mContext,false);
						}
					}
					
					//贴纸选择页广告初始化
					AdTrafficControl.this.myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 初始化APPBanner广告
							AppBannerTrafficControl
								.getInstace()
								.initAdData(
										mContext,
										AdTrafficControl.this.myHandler,
										UserPrefs.getAppBannerChannel(mContext));
						// Initialize native ad.
						if (UserPrefs.getStickerSelectChannel(mContext).equals(
								"FACEBOOK")) {
							FaceBookNativeAdForStickerSelect
									.getInstace()
									.initNativeAd(
											mContext,
											getPlacementIdVersion());
						} else {
							AppStickerSelectTrafficControl
									.getInstace()
									.initAdData(
											mContext,
											AdTrafficControl.this.myHandler,
											UserPrefs.getStickerSelectChannel(mContext));
						}
						}
					}, 5000);
				}
			}

		});
		mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
		}
		
	}

	/**
	 * Logs an analytics event naming the channel and whether it came from a fresh reply. Then, on
	 * the stored Handler, it starts the exit-screen native ad for FACEBOOK, PINGSTART or MOBVISTA;
	 * any other name starts nothing.
	 */
	private void initExitAd(final String exitChannel,Context context,boolean isRequestSuccess) {
		if(isRequestSuccess){
		MobclickAgent.onEvent(context,
				"ADS_EXIT_INIT_HOME",
				"初始化广告为 ："
						+ exitChannel);
		}else{
		MobclickAgent.onEvent(context,
				"ADS_EXIT_INIT_HOME_REQUEST_FAILED",
				"服务端网络请求失败，初始化得广告类型 ："
						+ exitChannel);
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// adNetwork is set before the switch, so a name that matches no case is still
				// recorded there.
				MainActivity2.adNetwork = exitChannel;
				switch (exitChannel) {
				case "FACEBOOK":
					FacebookAdExitHome.getInstance().initNativeAd(context);
					break;
				case "PINGSTART":
					PingStartUtilAdExitHome.getInstace().initNativeAd(context);
					break;
				case "MOBVISTA":					
					MobVistaNativeAdExitHome.getInstace().initNativeAd(context);
					break;
				default:
					break;
				}							
			}
		});
	}
	
	/**
	 * Follows the initExitAd pattern for the material store, but does not touch MainActivity2.
	 */
	private void initMaterialStoreAd(final String materialChannel,Context context,boolean isRequestSuccess) {
		if(isRequestSuccess){
		MobclickAgent.onEvent(context,
				"ADS_MATERIAL_STORE_INIT",
				"初始化广告为 ："
						+ materialChannel);
		}else{
		MobclickAgent.onEvent(context,
				"ADS_MATERIAL_STORE_INIT_REQUEST_FAILED",
				"服务端网络请求失败，初始化得广告类型 ："
						+ materialChannel);
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (materialChannel) {
				// FACEBOOK starts two native ads, the store one and the material-list one, both
				// with the version from getPlacementIdVersion.
				case "FACEBOOK":
					FaceBookNativeAdForMaterialStore
							.getInstace()
							.initNativeAd(
									context,
									getPlacementIdVersion());
					FaceBookNativeAdForMaterialList.getInstace().initNativeAd(context, getPlacementIdVersion());
					break;
				case "PINGSTART":
					PingStartUtilAdForMaterialStore
							.getInstace().initNativeAd(
									context);
					break;
				case "MOBVISTA":
					MobVistaAdForMaterialStore.getInstace().initNativeAd(context, getPlacementIdVersion());										
					break;
				default:
					break;
				}							
			}
		});
	}

	/**
	 * Starts the incentive ad for BAIDU, IRONSOURCE or PINGSTART on the stored Handler; other
	 * names start nothing.
	 */
	private void initIncentiveAds(final String incentive_channel_name,final Context context,final boolean isRequestSuccess) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the exit and material methods, the analytics event is sent inside the
				// posted task, so it is logged only when the Handler runs it.
				if(isRequestSuccess){
				MobclickAgent.onEvent(
						context,
						"ADS_INCENTIVE_INIT_SHARE",
						"初始化广告为 ："
								+ incentive_channel_name);
				}else{
				MobclickAgent.onEvent(
						context,
						"ADS_INCENTIVE_INIT_SHARE_REQUEST_FAILED",
						"服务端网络请求失败，初始化得广告类型 ："
								+ incentive_channel_name);
				}
				switch (incentive_channel_name) {
				case "BAIDU":
					BaiDuIncentiveAds.getInstance().initAds(
							context);
					break;
				case "IRONSOURCE":
					IronSourceForIncentive.getInstance().initAds(
							context);
					break;
				case "PINGSTART":
				PingStartUtilAdShareDialog
				 .getInstace().initNativeAd(
						 context);
				 break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Maps VideoEditorApplication's version checks to a placement version: normal 1, beta 2, lite
	 * 3. They are checked in that order, so the first true check wins, and 1 is returned when none
	 * is true.
	 */
	public int getPlacementIdVersion() {
		int versionFlag = 1;
		if (VideoEditorApplication.isNormalVersion()) {
			versionFlag = 1;
		} else if (VideoEditorApplication.isBetaVersion()) {
			versionFlag = 2;
		} else if (VideoEditorApplication.isLiteVersion()) {
			versionFlag = 3;
		}
		return versionFlag;
	}

	/**
	 * Sends a reduced shuffle-info request (isNotShuffle 1, empty shuffle and banner lists,
	 * isFirstOpenApp 1) only while the first-run preference is set, clearing it before sending.
	 * The reply is only logged, never parsed or stored. Because getShuffleAdType clears the same
	 * preference, whichever runs first consumes it.
	 */
	public void getShuffleNotAdType(final Context mContext) {
		if(UserPrefs.isShuffleFirstRun(mContext)){
			UserPrefs.setShuffleFirstRun(mContext,false);
			ShuffleAdsRequestParam param = new ShuffleAdsRequestParam();
			// 请求数据的方法
			param.setActionId("/shuffleClient/getShuffleInfo.htm");
			param.setIsFirstOpenApp(1);
			// shuffle广告渠道平台id
			param.setShuffleSupprtedChannels("");
			// Banner 广告
			param.setBannerSuportedChannels("");
			param.setIsNeedZonecode(0);
			param.setIsNotShuffle(1);
			param.setAppVerName(DeviceUtil
					.getVersionName(mContext));
			int versionCode = DeviceUtil
					.getVersionCode(mContext);
			param.setAppVerCode(versionCode);
			
			mCommunityRequest = VSCommunityRequest.getInstance();
			mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
				@Override
				public void VideoShowActionApiCallBake(String actionId,
						int state, String msg) {
					try {
						LogUtil.d(
								"getNotShuffleAdType",
								String.format("actionID=%s,code =%d,msg = %s",
										actionId, state, msg));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
		}
	}
	/**
	 * Posts event 13 to EventBus at once on the calling thread, then chooses the shuffle-icon ad
	 * source on the given Handler; a null or empty channel does nothing.
	 */
	public void initAdData(final Context mContext,final Handler handler,final String channelName) {		
		EventBus.getInstance().post(13,null);   //广告初始化，发送消息
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 预加载广告
					if (channelName != null && !channelName.equals("")) {
						// GLISPANEWAPI registers a Glispa listener built with the client IP and
						// zone code from the current shuffle response. PINGSTART does nothing,
						// FACEBOOK starts the shuffle-icon native ad without registering a
						// listener, and any other name registers DefaultAdsUtil.
						if (channelName.equals("GLISPANEWAPI")) {
							AdTrafficControl.getInstace().adPreLoad(
									GlispaAd.getInstace(mContext,
											getmShuffleAdResponse().getClientIp(),
											getmShuffleAdResponse()
													.getZone_code()));
						} else if (channelName.equals("PINGSTART")) {
						} else if(channelName.equals("FACEBOOK")){
							FaceBookNativeAdForShuffleIcon
							.getInstace().initNativeAd(
									mContext,
									getPlacementIdVersion());
						}else {
							AdTrafficControl.getInstace().adPreLoad(
									DefaultAdsUtil.getInstace(mContext));
						}

					}
				
			}
		});
	}

	/**
	 * Downloads each item's icon URL (getIcon_name) one after another on a new thread and saves it
	 * under the item's page name. Only the connect timeout is set, at 10 seconds.
	 */
	private void downLoadIconSaveLocal(final Context mContext,
			final List<ShuffleItem> mItems) {
		if(mItems!=null){
        new Thread(){
        	public void run() {
        		super.run();
        		for(int i =0;i < mItems.size();i++){
          		  String path = mItems.get(i).getIcon_name();
          		  LogUtil.d("saveBitmapToSDCard", path);
          		     try {
	             		 URL url = new URL(path);
	             		 
	             		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	              		 conn.setConnectTimeout(10000);
	              		 conn.setRequestMethod("GET");
	              		 int code = conn.getResponseCode();
	              		// A reply other than 200 skips that icon and moves on, while any exception
	              		// ends the loop and leaves the remaining icons undownloaded.
	              		if(code==200){
		              		 InputStream is = conn.getInputStream();
		              		 // decodeStream returns null for data it cannot decode.
		              		 // saveBitmapToSDCard then deletes any existing file for the page and
		              		 // fails inside its own try block, and the loop continues.
		              		 Bitmap bitmap = BitmapFactory.decodeStream(is);
		              		 is.close();
		              		 saveBitmapToSDCard(mContext, bitmap,mItems.get(i).getPage());	
	              		}  	
        		 
                  	} catch ( Exception  e) {
                  		// 下载出错时停止下载剩余图标
                  		break;
                  	}
            	}
        	}
        }.start();
		}
		

	}
	/**
	 * Writes the bitmap to the icon cache as <dir><page>.jpg, replacing any existing file, and
	 * records the path in a per-page preference. It runs on the download thread and writes the
	 * shared pathString field; exceptions are printed and swallowed.
	 */
	private void saveBitmapToSDCard(Context context,Bitmap bitmap,String page) {
		String iconDir = String.valueOf(StoragePaths.getIconCacheDir());
		// No separator is inserted, so the cache directory string must end with one:
		// "/cache/icons" plus "MAIN" gives "/cache/iconsMAIN.jpg", which isInsideDir rejects.
		pathString = iconDir + page + ".jpg";
		try {
			File file = new File(pathString);
			// A page value whose resolved path leaves the icon directory, such as one containing
			// "../", is logged and nothing is written.
			if (!isInsideDir(new File(iconDir), file)) {
				LogUtil.d("saveBitmapToSDCard", "invalid page name " + page);
				return;
			}
			if (file.exists()) {
				file.delete();
			}
			LogUtil.d("saveBitmapToSDCard", "Filepath" + pathString);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG compression ignores the quality argument, so the bytes are lossless PNG despite
			// the .jpg name; BitmapFactory in getBitmapByPath detects the format from the data.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			byte[] bitmapByte = baos.toByteArray();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bitmapByte);
				fos.flush();
			} finally {
				fos.close();
			}
			// STICKERSELECT and unknown pages get a file but no preference entry.
			if(page.equals(MAIN_PAGE)){
				VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_maindefulticon", pathString);
			}else if(page.equals(SHARE_PAGE)){
				VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_sharedefulticon", pathString);
			}else if(page.equals(STICKER_PAGE)){
				VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_stickerdefulticon", pathString);
			}
			else if(page.equals(CHOOSER_PAGE)){
				VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_chooserdefulticon", pathString);
			}
			else if(page.equals(MAIN_EDITOR_PAGE)){
				VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_maineditordefulticon", pathString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
	 * the prefix test.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops sibling directories from passing: base "/a/icons/" rejects
		// "/a/icons2/x.jpg", which a plain "/a/icons" prefix would accept.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns a file Uri for <export dir>/Camera/IMG_<path>.jpg, deleting any file already there.
	 * It returns null when external storage is not mounted or StoragePaths gives no export
	 * directory, and it does not create the Camera directory.
	 */
	public static Uri getOutputMediaFile(String path) {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File exportLocationFile = null;
			exportLocationFile = StoragePaths.getExportDir();
			if (exportLocationFile != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String fileTime = sdf.format(new Date());
				File imgFile = new File(exportLocationFile.getPath()
						+ File.separator + "Camera" + File.separator
						+ "IMG_" + path + ".jpg");
				if (imgFile.exists()) {
					imgFile.delete();
				}
				uri = Uri.fromFile(imgFile);
			}

		}
		return uri;
	}
	/**
	 * Decodes the file at path, or returns null when the file does not exist, cannot be decoded,
	 * or any exception occurs (a null path included).
	 */
	public Bitmap getBitmapByPath(String path) {
		Bitmap bp = null;
		try {
			File file = new File(path);
			// 如果文件存在就用缓存 否则返回空
			if (file.exists()) {
				bp = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
		}
		return bp;
	}
	
	public AppWallResponse getmAppWallResponse() {
		return mAppWallResponse;
	}

	public void setmAppWallResponse(AppWallResponse mAppWallResponse) {
		this.mAppWallResponse = mAppWallResponse;
	}

	public boolean isFristOpenApp() {
		return isFristOpenApp;
	}

	public void setFristOpenApp(boolean isFristOpenApp) {
		this.isFristOpenApp = isFristOpenApp;
	}

	public ShuffleAdResponse getmShuffleAdResponse() {
		return mShuffleAdResponse;
	}

	/**
	 * Stores the response and copies each item into the slot for its page. A later item with the
	 * same page overwrites an earlier one and items with other pages are ignored. Slots whose page
	 * is missing from the new list keep the item from the previous response.
	 */
	public void setmShuffleAdResponse(ShuffleAdResponse mShuffleAdResponse) {
		this.mShuffleAdResponse = mShuffleAdResponse;
		List<ShuffleItem> mItems = mShuffleAdResponse.getItems();
		if(mItems!=null&&mItems.size()>0){
			for(int i =0;i < mItems.size();i++){
				ShuffleItem shuffleItem = mItems.get(i);
				if(mItems.get(i).getPage().equals(MAIN_PAGE)){
				mainActivityShuffle = shuffleItem;
				}else if(shuffleItem.getPage().equals(STICKER_PAGE)){
				dowmLoadstickActivityShuffle = shuffleItem;
				}else if(shuffleItem.getPage().equals(STICKERSELECT_PAGE)){
				stickerSelectActivityShuffle = shuffleItem;
				}else if(shuffleItem.getPage().equals(SHARE_PAGE)){
				shareActivityShuffle = shuffleItem;
				}else if(shuffleItem.getPage().equals(CHOOSER_PAGE)){
				chooserActivityShuffle = shuffleItem;
				}else if(shuffleItem.getPage().equals(MAIN_EDITOR_PAGE)){
				mainEditorActivityShuffle = shuffleItem;
				}

			}
		}
			
	}
	
	/**
	 * False while isFristOpenApp is set, which getShuffleAdType clears; after that it returns the
	 * flag last set by showTips or setShowTips.
	 */
	public boolean isShowTips() {
		if(isFristOpenApp()){
			return false;
		}else{
		return isShowTips;
		}
	}

	/**
	 * The isShowTips argument survives only for STICKERSELECT and unknown pages; for the five
	 * other pages it is replaced by that page's computed result.
	 */
	public void setShowTips(Context context,boolean isShowTips,String page) {
		this.isShowTips = isShowTips;
		if(page.equals(MAIN_PAGE)){
			this.isShowTips = isMaiPageShowTips(context);
		}else if(page.equals(SHARE_PAGE)){
			this.isShowTips = isSharePageShowTips(context);
		}else if(page.equals(STICKER_PAGE)){
			this.isShowTips = isStickerPageShowTips(context);
		}else if(page.equals(CHOOSER_PAGE)){
			this.isShowTips = isChooserPageShowTips(context);
		}else if(page.equals(MAIN_EDITOR_PAGE)){
			this.isShowTips = isMainEditorPageShowTips(context);
		}
	}

	/**
	 * Example with interval 3: after a click clears the first-click flag, three calls store 1, 2
	 * and 3 and return false. The fourth sees 3 >= 3, resets the count to 0, sets the flag again
	 * and returns true. An interval of 0 takes the reset branch for any count of 0 or more, and a
	 * null MAIN item returns false.
	 */
	private boolean isMaiPageShowTips(final Context mContext) {
		boolean isShowTips = false;
		if(mainActivityShuffle!=null){
		// True once the stored count reaches the interval: interval 3 with count 3 gives 3 - 3 =
		// 0.
		boolean isInterval = mainActivityShuffle.getInterval_time()-getLocalOnclickCount(mContext, MAIN_PAGE)<=0;
	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		if(isInterval){
			mainOnClickTotal = 0;
			isShowTips = true;
			isMainActivityFristClick = true;//点击次数计数到达间隔次数重新归一
			VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_main", mainOnClickTotal);
		}else{
			// Reached when the in-memory flag is true, as in a new instance, while the persisted
			// count is above zero: the tip stays hidden and the count is not written.
			if(getLocalOnclickCount(mContext, MAIN_PAGE)!=0&&isMainActivityFristClick){
				isShowTips = false;
				mainOnClickTotal = getLocalOnclickCount(mContext,MAIN_PAGE);
			}else if(getLocalOnclickCount(mContext,MAIN_PAGE)==0&&isMainActivityFristClick){
				isShowTips = true;//保证进来就提示
				mainOnClickTotal = getLocalOnclickCount(mContext,MAIN_PAGE);
			}
			else{
				isShowTips = false;
				mainOnClickTotal = getLocalOnclickCount(mContext,MAIN_PAGE);
				mainOnClickTotal++;
				VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_main", mainOnClickTotal);
			}
			
		}
		}
		return isShowTips;
	}

	/**
	 * Same rules as isMaiPageShowTips, applied to the SHARE item and the xvideoshoweditor_share
	 * counter.
	 */
	private boolean isSharePageShowTips(final Context mContext) {
		boolean isShowTips = false;
		if(shareActivityShuffle!=null){
		boolean isInterval = shareActivityShuffle.getInterval_time()-getLocalOnclickCount(mContext, SHARE_PAGE)<=0;
	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		if(isInterval){
			shareOnClickTotal = 0;
			isShowTips = true;
			isShareActivityFristClick = true;//点击次数计数到达间隔次数重新归一
			VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_share", shareOnClickTotal);
		}else{
			if(getLocalOnclickCount(mContext, SHARE_PAGE)!=0&&isShareActivityFristClick){
				isShowTips = false;
				shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
			}else if(getLocalOnclickCount(mContext, SHARE_PAGE)==0&&isShareActivityFristClick){
				isShowTips = true;//保证进来就提示
				shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
			}
			else{
				isShowTips = false;
				shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
				shareOnClickTotal++;
				VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_share", shareOnClickTotal);		
			}
			
		}
		}
		return isShowTips;
	}
	
	/**
	 * Same rules as isMaiPageShowTips, applied to the STICKER item and the
	 * xvideoshoweditor_sticker counter.
	 */
	private boolean isStickerPageShowTips(final Context mContext) {
		boolean isShowTips = false;
		if(dowmLoadstickActivityShuffle!=null){
		boolean isInterval = dowmLoadstickActivityShuffle.getInterval_time()-getLocalOnclickCount(mContext, STICKER_PAGE)<=0;
	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		if(isInterval){
			stickerOnClickTotal = 0;
			isShowTips = true;
			isStickerActivityFristClick = true;//点击次数计数到达间隔次数重新归一
			VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_sticker", stickerOnClickTotal);
		}else{
			if(getLocalOnclickCount(mContext, STICKER_PAGE)!=0&&isStickerActivityFristClick){
				isShowTips = false;
				stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
			}else if(getLocalOnclickCount(mContext,STICKER_PAGE)==0&&isStickerActivityFristClick){
				isShowTips = true;//保证进来就提示
				stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
			}
			else{
				isShowTips = false;
				stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
				stickerOnClickTotal++;
				VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_sticker", stickerOnClickTotal);			
			}
			
		}
		}
		return isShowTips;
	}
	
	/**
	 * Same rules as isMaiPageShowTips, applied to the CHOOSER item and the
	 * xvideoshoweditor_chooser counter.
	 */
	private boolean isChooserPageShowTips(final Context mContext) {
		boolean isShowTips = false;
		if(chooserActivityShuffle!=null){
		boolean isInterval = chooserActivityShuffle.getInterval_time()-getLocalOnclickCount(mContext, CHOOSER_PAGE)<=0;
	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		if(isInterval){
			
			chooserOnClickTotal = 0;
			isShowTips = true;
			isChooserActivityFristClick = true;//点击次数计数到达间隔次数重新归一
			VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_chooser", chooserOnClickTotal);
		}else{
			if(getLocalOnclickCount(mContext, CHOOSER_PAGE)!=0&&isChooserActivityFristClick){
				
				isShowTips = false;
				chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
			}else if(getLocalOnclickCount(mContext, CHOOSER_PAGE)==0&&isChooserActivityFristClick){
					
				isShowTips = true;//保证进来就提示
				chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
			}
			else{
				
				isShowTips = false;
				chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
				chooserOnClickTotal++;
				VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_chooser", chooserOnClickTotal);
				
								
			}
			
		}
		}
		return isShowTips;
	}
	
	
	/**
	 * Same rules as isMaiPageShowTips, applied to the MAIN_EDITOR item and the
	 * xvideoshoweditor_maineditor counter.
	 */
	private boolean isMainEditorPageShowTips(final Context mContext) {
		boolean isShowTips = false;
		if(mainEditorActivityShuffle!=null){
		boolean isInterval = mainEditorActivityShuffle.getInterval_time()-getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE)<=0;
	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		if(isInterval){
			
			mainEditorOnClickTotal = 0;
			isShowTips = true;
			isMainEditorActivityFristClick = true;//点击次数计数到达间隔次数重新归一
			VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_maineditor", mainEditorOnClickTotal);
		}else{
			if(getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE)!=0&&isMainEditorActivityFristClick){
				
				isShowTips = false;
				mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
			}else if(getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE)==0&&isMainEditorActivityFristClick){
					
				isShowTips = true;//保证进来就提示
				mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
			}
			else{
				
				isShowTips = false;
				mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
				mainEditorOnClickTotal++;
				VsCommunityKeySharedPreferences.put(mContext,"xvideoshoweditor_maineditor", mainEditorOnClickTotal);
				
								
			}
			
		}
		}
		return isShowTips;
	}
	
	
	
	/**
	 * Reads the persisted tip counters, which are separate from the pending offline-click counters
	 * read by getLocalOnclickAndClearCount; STICKERSELECT and unknown pages give 0.
	 */
	private int getLocalOnclickCount(Context context, String pageName) {
		int count = 0;
		if(pageName.equals(MAIN_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_main");
        }else if(pageName.equals(SHARE_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_share");
        }else if(pageName.equals(STICKER_PAGE)){
            		count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_sticker");
        }
		else if(pageName.equals(CHOOSER_PAGE)){
			count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_chooser");
		}
		else if(pageName.equals(MAIN_EDITOR_PAGE)){
			count = VsCommunityKeySharedPreferences.getInt(context, "xvideoshoweditor_maineditor");
		}
		return count;
	}



	
	/**
	 * Holds the MAIN count last read or written by isMaiPageShowTips; the decisions themselves use
	 * the persisted value.
	 */
	private int mainOnClickTotal = 0;
	public ShuffleItem getMainActivityShuffle() {
		return mainActivityShuffle;
	}

	/**
	 * Setting a slot directly bypasses setmShuffleAdResponse; the tip and click methods use
	 * whatever item the slot holds.
	 */
	public void setMainActivityShuffle(ShuffleItem mainActivityShuffle) {
		this.mainActivityShuffle = mainActivityShuffle;
	}

	public ShuffleItem getShareActivityShuffle() {
		return shareActivityShuffle;
	}

	public void setShareActivityShuffle(ShuffleItem shareActivityShuffle) {
		this.shareActivityShuffle = shareActivityShuffle;
	}

	public ShuffleItem getDowmLoadstickActivityShuffle() {
		return dowmLoadstickActivityShuffle;
	}
	public ShuffleItem getStickerSelectActivityShuffle() {
		return stickerSelectActivityShuffle;
	}

	public void setDowmLoadstickActivityShuffle(
			ShuffleItem dowmLoadstickActivityShuffle) {
		this.dowmLoadstickActivityShuffle = dowmLoadstickActivityShuffle;
	}
	public void setStickerSelectActivityShuffle(
			ShuffleItem stickerSelectActivityShuffle) {
		this.stickerSelectActivityShuffle = stickerSelectActivityShuffle;
	}

	/**
	 * One configuration item per page, filled by setmShuffleAdResponse and null until a response
	 * contains that page. Methods that read a null slot return early or fall back to a default
	 * result.
	 */
	private ShuffleItem mainActivityShuffle;
	private ShuffleItem shareActivityShuffle;	
	private ShuffleItem dowmLoadstickActivityShuffle;
	private ShuffleItem stickerSelectActivityShuffle;
	private ShuffleItem chooserActivityShuffle;
    private ShuffleItem mainEditorActivityShuffle;
	
	/**
	 * Kept in memory only, so a new instance starts with them true while the counters they work
	 * with persist in preferences. onClickAd clears them, and the interval reset in the
	 * is...ShowTips methods sets them again.
	 */
	private boolean isMainActivityFristClick = true;//判断第一次是否出现该广告标志位
	private boolean isShareActivityFristClick = true;//判断第一次是否出现该广告标志位
	private boolean isStickerActivityFristClick = true;//判断第一次是否出现该广告标志位
	private boolean isChooserActivityFristClick = true;//判断第一次是否出现该广告标志位
	private boolean isMainEditorActivityFristClick = true;//判断第一次是否出现该广告标志位

	/**
	 * Like mainOnClickTotal, these hold the last count each page's tip method read or wrote.
	 */
	private int shareOnClickTotal = 0;
	private int stickerOnClickTotal = 0;
	private int chooserOnClickTotal = 0;
    private int mainEditorOnClickTotal = 0;
	
	
	private boolean shareResultAdsInit = false;
	
	public boolean isShareResultAdsInit() {
		return shareResultAdsInit;
	}

	public void setShareResultAdsInit(boolean shareResultAdsInit) {
		this.shareResultAdsInit = shareResultAdsInit;
	}
	
}
