/*
 * Keeps an in-memory cache of native ads fetched from the Glispa ad endpoint and hands them out
 * one at a time as the user clicks through a shuffle page. loadAds posts a JSON request on a
 * background thread and stamps each returned ad with its load time. It then appends the ads to the
 * static cache and rebuilds the AdAppInfo list that getAdData returns. onCliclAdItem walks the
 * cache by CurrentPosition, fires the impression and click callbacks, replays the click URL in the
 * class's WebView and opens the Play Store page. When two or fewer ads remain it asks for more.
 * The cache and load state are static, so every caller shares them through the single instance
 * from getInstace.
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

@Deprecated
public class GlispaAdShufflePage implements AppShufflePageTrafficControl.AdVertisingShufflePageDataListener {
	private final static String TAG = "GlispaAdShufflePage";
	private final static String AD_URL = "http://rt.api.glispa.com/native/v1/ad";			//接口post请求
	private final static String AD_ID = "GLISPA_SHUFFLE_AD_ID";

	public static final int TYPE_AD_GLISPA_SHOW = 0;
	public static final int TYPE_AD_GLISPA_CLICK = 1;

	public static final int STATE_LOAD_IDLE = 0;
	public static final int STATE_LOAD_DOING = 1;
	public static final int STATE_LOAD_SUCCESSFUL = 2;

	/**
	 * Shared by all callers; loadAds returns at once while this is STATE_LOAD_DOING, and
	 * STATE_LOAD_SUCCESSFUL does not block a later load, so the cache can be topped up again.
	 */
	private static int loadState = STATE_LOAD_IDLE;
	/**
	 * Ten seconds in milliseconds, boxed as an Object because HttpParams.setParameter takes one;
	 * used for both the connect and the socket timeout.
	 */
	public static final Object TIME_OUT = 10*1000;
	/**
	 * Created when the class loads, so it binds to the Looper of that thread;
	 * parseAdAppInfosFormCampaigns sends it message 1000 after each successful load.
	 */
	private static Handler handler = new Handler();
	//已加载广告的内存缓存
	public static ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList = new ArrayList<GlispaAdResponseEntity.Ad>();
	/**
	 * The single instance handed out by getInstace; created lazily and never reset here.
	 */
	private static GlispaAdShufflePage mGlispaAd;

	private Context mContext;
	/**
	 * Static but assigned in the constructor, so imitateClickAd works only after getInstace has
	 * built the instance.
	 */
	private static WebView webView;
	private int page = 1;
	/**
	 * Number of ads asked for per request, sent as the count in loadAds.
	 */
	private int onePageNumber = 10;
	private String zoneCode;
	private String clientIp;
	private String androidid;
	/**
	 * Time of the latest click, compared with an ad's load time to find stale entries.
	 */
	private long time_clickAds;

	/**
	 * Holds the ads of the latest response before they are appended to the shared cache; replaced
	 * on every successful request.
	 */
	private ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList_new = new ArrayList<>();
	/**
	 * Index of the next ad to hand out from nativeAdsList; a value equal to the cache size means
	 * the batch is used up.
	 */
	private int CurrentPosition;

	/**
	 * Rebuilt from the whole cache after each successful load; null until the first one finishes.
	 */
	private ArrayList<AdAppInfo> mAdAppInfos;

	/**
	 * Builds the WebView used to follow click URLs, with JavaScript and automatic window opening
	 * enabled, and reads the Android ID sent with every ad request.
	 */
	private GlispaAdShufflePage(Context context, String clientIp, String zoneCode) {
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
	 * Returns the shared instance; the context, IP and zone code are used only on the first call,
	 * and later arguments are ignored.
	 */
	public static GlispaAdShufflePage getInstace(Context context, String clientIp, String zoneCode) {
		if (mGlispaAd == null) {
			mGlispaAd = new GlispaAdShufflePage(context,clientIp,zoneCode);
		}
		return mGlispaAd;
	}

	/**
	 * Returns the list built by the latest successful load, including ads already clicked, or null
	 * if no load has finished yet.
	 */
	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	/**
	 * Starts a background fetch so ads can be cached before the first click.
	 */
	@Override
	public void preAdLoad() {
		loadAds();
	}

	private static void setLoadState(int loadState) {
		GlispaAdShufflePage.loadState = loadState;
	}

	/**
	 * Synchronized on the instance, the same lock loadAds takes while appending. Returns true only
	 * when an ad was opened; every false path also starts a load.
	 */
	@Override
	public synchronized boolean onCliclAdItem() {
		// Covers an empty cache, a position past the end and a missing context; the size check is
		// strict, so a position equal to the size falls through to the reset below.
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
		// Ads older than 3600000 ms, one hour, drop the whole cache: an ad loaded 61 minutes ago
		// is 3660000 ms old, so the cache is cleared, the position reset and a reload started.
		if(getCurrentPosition()<nativeAdsList.size()&& (time_clickAds- nativeAdsList.get(getCurrentPosition()).getAdTime())>3600000){
			//广告加载超过一小时，清空缓存并重新加载
			nativeAdsList.clear();
			setCurrentPosition(0);
			loadAds();
			return false;
		}
		// Reached after the last cached ad was clicked; the stale check above needs a position
		// below the size, so it never handles this case.
		if (getCurrentPosition() == nativeAdsList.size()){
			//因为缓存的一批广告点击完了，所以需要清空缓存等待加载新的广告
			nativeAdsList.clear();
			//并加载新的广告填充缓存
			loadAds();
			setCurrentPosition(0);
			return false;
		}else {
			LogUtil.info(TAG,"点击的广告Curl为"+nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6&m.androidid="+androidid );
			nativeAdsList.get(getCurrentPosition()).setIsClicked(1);
			// Uses only the first impression URL and the first click URL of the ad; both are sent
			// at click time, each on its own thread.
			callBackToGlispa(nativeAdsList.get(getCurrentPosition()).getCallbacks().getImpression().get(0),0);
			callBackToGlispa(nativeAdsList.get(getCurrentPosition()).getCallbacks().getClick().get(0),1);
			// Loads the ad's click URL in the WebView so its redirects are followed, while the
			// intent below opens the store page directly.
			imitateClickAd(nativeAdsList.get(getCurrentPosition()).getCurl());
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			// Targets the Play Store app when it is installed; otherwise the https details link
			// goes to any app that handles it.
			if(VideoEditorApplication.isGooglePlayInstalled()){
				it.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			}
			it.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ nativeAdsList.get(getCurrentPosition()).getAppid() ));
			mContext.startActivity(it);
			//视为一次成功的点击
			setCurrentPosition(getCurrentPosition()+1);
			if(((nativeAdsList.size()-getCurrentPosition())<=2)){
				loadAds();
				LogUtil.debug(TAG, "SHUFFLE_AD_CLICK_GLISPA_ONCLICK_ACTION_BELOW_2ADS");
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
	 * integer：0->imp,1->click
	 * */
	public static void callBackToGlispa(final String backUrl, int integer){
		// Fire-and-forget GET on a new thread; the status is only logged, the body is not read,
		// errors are printed and the client is shut down in every case.
		Thread getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT);
					httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
					LogUtil.debug(TAG, "callBackToGlispaurl为"+backUrl);
					HttpGet httpGet = new HttpGet(backUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					LogUtil.debug(TAG, "StatusCode"+httpResponse.getStatusLine().getStatusCode());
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
	 * Guards against overlapping fetches with the static state, then posts the request on a new
	 * thread. Success sets STATE_LOAD_SUCCESSFUL; an empty list, a non-200 status or any exception
	 * returns the state to idle so the next call can retry.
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
				ad.setCount(onePageNumber);
				fetchEntity.setAd(ad);
				GlispaAdRequestEntity.Device device = new GlispaAdRequestEntity.Device();
				device.setOs("android");
				device.setOsv(Build.VERSION.RELEASE);    //客户端版本（当前设备版本号）
				device.setAndroidid(androidid);
				fetchEntity.setDevice(device);
				Gson gson = new Gson();
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT);
				httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
				String contxt = gson.toJson(fetchEntity);
				LogUtil.debug(TAG, "contxt为" + contxt);
				HttpPost httpPost = new HttpPost(AD_URL);
				httpPost.setHeader("Content-type", "application/json");
				try {
					httpPost.setEntity(new StringEntity(contxt, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					LogUtil.debug(TAG, "httpResponse.getStatusLine().getStatusCode()" + httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						page += 1;
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						LogUtil.debug(TAG, "strResult" + strResult);
						GlispaAdResponseEntity responseEntity = gson.fromJson(strResult, GlispaAdResponseEntity.class);
						nativeAdsList_new = responseEntity.getAds();
						if (nativeAdsList_new != null && nativeAdsList_new.size() > 0) {
							// Every ad in the batch gets the same load time, which the one-hour
							// check in onCliclAdItem reads.
							for (int i = 0; i < nativeAdsList_new.size(); i++) {
								nativeAdsList_new.get(i).setAdTime(TimeUtil.currentTime());
							}
							// Locks the instance so appending and rebuilding cannot interleave
							// with onCliclAdItem reading or clearing the cache.
							synchronized (GlispaAdShufflePage.this) {
								nativeAdsList.addAll(nativeAdsList_new);
								setLoadState(STATE_LOAD_SUCCESSFUL);
								// Passes the whole cache, not just the new batch, so getAdData
								// reflects every cached ad.
								parseAdAppInfosFormCampaigns(nativeAdsList);
							}
						}else {
							setLoadState(STATE_LOAD_IDLE);
						}
					} else {
						setLoadState(STATE_LOAD_IDLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setLoadState(STATE_LOAD_IDLE);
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
	 * Replaces the list instead of editing it, so a list obtained earlier from getAdData keeps its
	 * old contents; then signals the handler with message 1000.
	 */
	private void parseAdAppInfosFormCampaigns(List<GlispaAdResponseEntity.Ad> adApps) {
		mAdAppInfos = new ArrayList<>();
		for (GlispaAdResponseEntity.Ad ad: adApps) {
			mAdAppInfos.add(CampaignToAdAppInfo(ad));
		}

		if (handler!=null){
			handler.obtainMessage(1000).sendToTarget();
		}
	}

	/**
	 * Copies the description, title and 256 icon, the first impression and click URLs, the click
	 * URL as the download URL and the app id as the package name; the channel is fixed to
	 * GLISPANEWAPI.
	 */
	private AdAppInfo CampaignToAdAppInfo(GlispaAdResponseEntity.Ad ad) {
		AdAppInfo adApp = new AdAppInfo();

		adApp.setAppdis(ad.getData().getDescription());
		adApp.setAppName(ad.getData().getTitle());
		adApp.setAppIconPath(ad.getData().getIcon_256());
		adApp.setImpression_glispa(ad.getCallbacks().getImpression().get(0));
		adApp.setClick_glispa(ad.getCallbacks().getClick().get(0));
		adApp.setReponseId(ad.getId());
		adApp.setReponseId_MobVista(0);
		adApp.setAdObject(ad);
		adApp.setDownUrl(ad.getCurl());
		adApp.setPkgName(ad.getAppid());
		adApp.setChannel("GLISPANEWAPI");
		return adApp;
	}

}
