/*
 * Fetches batches of native ads for an app wall from the Glispa endpoint, keeps them in a static
 * in-memory cache and hands them out in order as the user clicks. loadAds posts the device
 * description on a background thread, stamps each returned ad with its load time, appends the ads
 * to the cache and rebuilds the AdAppInfo list behind getAdData. onCliclAdItem advances
 * CurrentPosition through the cache, sends an impression request built from the ad id, replays the
 * click URL in a WebView and opens the store page. It preloads when two or fewer ads remain. Each
 * finished load, whether it worked or not, posts EventBus event 10.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.gsonentity.GlispaAdRequestEntity;
import com.midadex.videoslide.gsonentity.GlispaAdResponseEntity;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.TimeUtil;
import com.midadex.videoslide.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Glispa实现的AppWall管理类
 * Gson库用于JSON和Java Entity对象的相互转换
 */
@Deprecated
public class GlispaAdWall implements AppWallTrafficControl.AdVertisingWallDataListener {
	private final static String TAG = "GlispaAdWall";
	private final static String AD_URL_PRE = "http://rtb.platform.glispa.com/native-ad/";
	private final static String AD_ID = "GLISPA_WALL_AD_ID";
	private final static String AD_URL_LAST = "/app";
	/**
	 * Full request URL made of the prefix, the ad id and /app.
	 */
	private final static String AD_URL = AD_URL_PRE + AD_ID + AD_URL_LAST;
	/**
	 * Base of the impression URL; implCallBackToGlispa appends a slash and the clicked ad's id.
	 */
	public final static String AD_URL_CALLBACK = "http://rtb.platform.glispa.com/imp/"+AD_ID+AD_URL_LAST;

	public static final int STATE_LOAD_IDLE = 0;
	public static final int STATE_LOAD_DOING = 1;
	public static final int STATE_LOAD_SUCCESSFUL = 2;

	/**
	 * Shared by all callers; only STATE_LOAD_DOING makes loadAds return early.
	 */
	private static int loadState = STATE_LOAD_IDLE;
	/**
	 * Ten seconds in milliseconds, used as both the connect and the socket timeout.
	 */
	public static final Object TIME_OUT = 10*1000;
	//已加载广告的内存缓存
	public static ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList = new ArrayList<GlispaAdResponseEntity.Ad>();
	private static GlispaAdWall mGlispaAd;

	private Context mContext;
	/**
	 * Static but assigned in the constructor, so imitateClickAd needs getInstace to have run
	 * first.
	 */
	private static WebView webView;
	private int page = 1;
	private int onePageNumber = 10;
	private String zoneCode;
	private String clientIp;
	private String androidid;
	private long time_clickAds;

	private ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList_new = new ArrayList<GlispaAdResponseEntity.Ad>();
	/**
	 * Index of the next ad to hand out; equal to the cache size once the batch is used up.
	 */
	private int CurrentPosition;

	private ArrayList<AdAppInfo> mAdAppInfos;

	/**
	 * Bound to the Looper of the thread that builds the instance; receives message 1000 after each
	 * successful load.
	 */
	private Handler handler = new Handler();

	/**
	 * Sets up the JavaScript-enabled WebView that follows click URLs and reads the Android ID
	 * added to requests and click URLs.
	 */
	private GlispaAdWall(Context context, String clientIp, String zoneCode) {
		mContext = context;
		this.clientIp = clientIp;
		this.zoneCode = zoneCode;
		webView = new WebView(mContext);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		final WebSettings settings = webView.getSettings();
		settings.setAllowContentAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		androidid = DeviceUtil.getAndroidId(context);
	}


	/**
	 * Returns the shared instance; arguments after the first call are ignored.
	 */
	public static GlispaAdWall getInstace(Context context, String clientIp, String zoneCode) {
		if (mGlispaAd == null) {
			mGlispaAd = new GlispaAdWall(context, clientIp, zoneCode);
		}
		return mGlispaAd;
	}

	/**
	 * Null until a load succeeds; afterwards it holds every cached ad, clicked or not.
	 */
	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	@Override
	public void preAdLoad() {
		loadAds();
	}

	private static void setLoadState(int loadState) {
		GlispaAdWall.loadState = loadState;
	}

	/**
	 * Shares the instance lock with the append in loadAds. Returns true only when an ad was
	 * opened; each false path starts a load.
	 */
	@Override
	public synchronized boolean onCliclAdItem() {
		// A position equal to the size passes this strict check and is handled by the reset below.
		if (nativeAdsList == null || nativeAdsList.size() == 0 || nativeAdsList.size() < getCurrentPosition() ||
				mContext ==null){
			//一项adApp的数据都没有
			//如果没有任何数据，那肯定先加载一次广告
			loadAds();
			//因为没有数据或者数据没有及时赶上，所以并没有进行点击动作
			return false;
		}
		LogUtil.debug(TAG," getCurrentPosition()为"+getCurrentPosition());
		time_clickAds = TimeUtil.currentTime();
		// Anything over 3600000 ms drops the cache: an ad loaded 90 minutes earlier is 5400000 ms
		// old, so all ads are cleared, the position reset and a reload started.
		if(getCurrentPosition()<nativeAdsList.size()&& (time_clickAds- nativeAdsList.get(getCurrentPosition()).getAdTime())>3600000){
			//广告加载超过一小时，清空缓存并重新加载
			nativeAdsList.clear();
			setCurrentPosition(0);
			loadAds();
			return false;
		}
		// All cached ads were clicked, so the cache is emptied and refilled from the start.
		if (getCurrentPosition() == nativeAdsList.size()){
			//因为缓存的一批广告点击完了，所以需要清空缓存等待加载新的广告
			nativeAdsList.clear();
			//并加载新的广告填充缓存
			loadAds();
			setCurrentPosition(0);
			return false;
		}else {
			LogUtil.info(TAG,"点击的广告Curl为"+nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6&m.androidid="+androidid);
			nativeAdsList.get(getCurrentPosition()).setIsClicked(1);
			// Must run before the position is advanced, since it reads the current ad's id.
			implCallBackToGlispa();
			// The click URL gets placement 6 and the Android ID appended before the WebView
			// follows it.
			imitateClickAd(nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6&m.androidid="+androidid );
			Intent it = new Intent();
			if(VideoEditorApplication.isGooglePlayInstalled()){
				it.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			}
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse("market://details?id="+ nativeAdsList.get(getCurrentPosition()).getAppid() ));
			mContext.startActivity(it);
			//视为一次成功的点击
			setCurrentPosition(getCurrentPosition()+1);
			// With 5 cached ads, clicking index 2 moves the position to 3 and leaves 2, so the
			// next batch is requested.
			if(((nativeAdsList.size()-getCurrentPosition())<=2)){
				loadAds();
			}
			return true;
		}
	}

	public static void imitateClickAd(final String googlePlayUrl) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				LogUtil.debug(TAG, "最终url为" + url);
				if (url.startsWith("https://play.google.com/store/apps/") || url.startsWith("market://")) {
					webView.loadUrl(url);
					flag = true;
				} else {
					flag = false;
				}
				return flag;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(googlePlayUrl);

	}

	/**
	 * Sends one GET to the clicked ad's impression URL on a new thread; the status is only logged,
	 * errors are printed and the client is always shut down.
	 */
	private void implCallBackToGlispa(){
		// 在线程启动前取当前被点击广告的id，避免点击后位置已递增
		final String callbackurl = AD_URL_CALLBACK + "/" + nativeAdsList.get(getCurrentPosition()).getId();
		Thread getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT);
					httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
					HttpGet httpGet = new HttpGet(callbackurl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					LogUtil.debug(TAG,"StatusCode"+httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		getThread.start();
	}

	public int getCurrentPosition(){
		return CurrentPosition;
	}

	public void setCurrentPosition(int position){
		this.CurrentPosition = position;
	}

	/**
	 * Skips the call while a fetch is running, otherwise marks the state as running and posts the
	 * request on a new thread. An empty list, a non-200 status or an exception resets the state to
	 * idle, so a later call can retry.
	 */
	public void loadAds(){
		if(loadState == STATE_LOAD_DOING){
			return;
		}else{
			setLoadState(STATE_LOAD_DOING);
		}
		Thread getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				GlispaAdRequestEntity fetchEntity = new GlispaAdRequestEntity();
				GlispaAdRequestEntity.Ad ad = new GlispaAdRequestEntity.Ad();
				ad.setId(AD_ID);
				ad.setCount(onePageNumber);		//一次请求函数参数
				GlispaAdRequestEntity.Device device = new GlispaAdRequestEntity.Device();
				device.setOs("android");
				device.setOsv(Build.VERSION.SDK);    //客户端版本（当前设备版本号）
				device.setAndroidid(androidid);
				fetchEntity.setDevice(device);
				Gson gson = new Gson();
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT);
				httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
				String contxt = gson.toJson(fetchEntity);
				LogUtil.debug(TAG,"contxt为"+contxt);
				HttpPost httpPost = new HttpPost(AD_URL);
				try {
					httpPost.setEntity(new StringEntity(contxt, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					LogUtil.debug(TAG,"httpResponse.getStatusLine().getStatusCode()"+httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						page += 1;
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						LogUtil.debug(TAG, "strResult"+strResult);
						GlispaAdResponseEntity responseEntity = gson.fromJson(strResult, GlispaAdResponseEntity.class);
						nativeAdsList_new = responseEntity.getAds();
						if (nativeAdsList_new != null && nativeAdsList_new.size() > 0) {
							// All ads in a batch share one load time, read by the one-hour check
							// in onCliclAdItem.
							for (int i = 0; i < nativeAdsList_new.size(); i++) {
								nativeAdsList_new.get(i).setAdTime(TimeUtil.currentTime());
							}
							// Holds the instance lock so onCliclAdItem never sees the cache
							// half-appended or the list half-built.
							synchronized (GlispaAdWall.this) {
								nativeAdsList.addAll(nativeAdsList_new);
								setLoadState(STATE_LOAD_SUCCESSFUL);
								parseAdAppInfosFormCampaigns(nativeAdsList);
							}
						} else {
							setLoadState(STATE_LOAD_IDLE);
							// Subscribers hear of a finished attempt even when it brought no ads.
							EventBus.getInstance().post(10, null);
						}
					} else {
						setLoadState(STATE_LOAD_IDLE);
						EventBus.getInstance().post(10, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setLoadState(STATE_LOAD_IDLE);
					EventBus.getInstance().post(10, null);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		getThread.start();
	}

	/**
	 * Nothing is released here.
	 */
	@Override
	public void destoryAd() {

	}

	/**
	 * Builds a fresh list from the whole cache, so earlier getAdData results keep their contents,
	 * then signals the handler with 1000 and posts event 10.
	 */
	private void parseAdAppInfosFormCampaigns(List<GlispaAdResponseEntity.Ad> adApps) {
		mAdAppInfos = new ArrayList<>();
		for (GlispaAdResponseEntity.Ad ad: adApps) {
			mAdAppInfos.add(CampaignToAdAppInfo(ad));
		}

		if (handler!=null){
			handler.obtainMessage(1000).sendToTarget();
		}
		EventBus.getInstance().post(10,null);
	}

	/**
	 * No impression or click URL is copied; implCallBackToGlispa builds the impression URL from
	 * the ad id instead.
	 */
	private AdAppInfo CampaignToAdAppInfo(GlispaAdResponseEntity.Ad ad) {
		AdAppInfo adApp = new AdAppInfo();

		adApp.setAppdis(ad.getData().getDescription());
		adApp.setAppName(ad.getData().getTitle());
		adApp.setAppIconPath(ad.getData().getIcon_256());
		adApp.setReponseId(ad.getId());
		adApp.setReponseId_MobVista(0);
		adApp.setAdObject(ad);
		adApp.setDownUrl(ad.getCurl());
		adApp.setPkgName(ad.getAppid());
		adApp.setChannel("GLISPANEWAPI");
		return adApp;
	}
}
