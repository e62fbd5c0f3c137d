/*
 * Shows one contest video: the VSContestVideoItem arrives either serialized in the intent
 * (fromType 0 or 4) or from a getVideoInfo request, and bindVideoData puts its fields into the
 * views and loads a local player page into the WebView. When that page finishes loading, a script
 * starts its first video element, but only while the screen is in the foreground; otherwise
 * playPending defers it to onResume. Background threads and API callbacks reach the UI through one
 * main-thread Handler with message codes 0 (show as liked), 1 (detail loaded) and 2 (load failed).
 * The like, share, portrait and contest listeners are attached only once bindVideoData has a
 * non-null item, and onStop reports a visit and the time spent since the last onResume.
 */
package com.midadex.videoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.dao.UserLikeDao;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.tool.LoadingDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.TipPopup;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.LoginStateUtil;
import com.midadex.videoslide.util.NetworkUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.midadex.videoslide.view.VsCommunityCircleImageView;
import com.obsavel.VsCommunity.entity.ContestVideoDetailParam;
import com.obsavel.VsCommunity.entity.ReportVideoVisitTimeRequestParam;

import org.json.JSONObject;

public class VSVideoDetailActivity extends BaseActivity implements View.OnClickListener, VSApiInterFace {

	/**
	 * Registered with the WebView under the name errorReport on API 17 and later; it declares no
	 * methods, so page scripts can reach none of it there.
	 */
	final class ErrorReportBridge {}

	private Context context;

	private VsCommunityWebView webView;
	private VsCommunityVideoWebChromeClient webChromeClient;

	private ImageView shareIcon;
	private TextView reportView;//举报
	private RelativeLayout backLayout;
	private TextView titleView;

	private VsCommunityCircleImageView portraitView; // 个人头像
	private TextView contestView; //评选
	private TextView likeCountView;
	private ImageView likeIcon;//喜欢
	private ImageView descToggleIcon;
	private RelativeLayout descZone;
	private VSCommunityRequest request;
	private VSContestVideoItem videoItem; //视频信息实体

	/**
	 * Set by onWindowFocusChanged and cleared in onPause; the delayed share-tip runnable checks
	 * it, so the popup is skipped if focus was lost during the 500 ms delay.
	 */
	private boolean windowFocused;
	/**
	 * Becomes true once the share tip has been shown, so later focus gains in this instance post
	 * no further tip.
	 */
	private boolean shareTipsShown;
	/**
	 * Held per instance, so each screen starts with its own value. 1
	 * means the description is collapsed and 2 means it is expanded. No other value is ever
	 * assigned.
	 */
	private int descState = 1;// 1:收起状态, 2:展开状态
	/**
	 * Together with playPending this defers autoplay: a page that finishes loading while this is
	 * false sets playPending, and onResume then plays and clears it.
	 */
	private boolean inForeground = false;
	private boolean playPending = false;
	private boolean isLoaded = false;
	/**
	 * Mirrors the like icon; message 0 and like clicks change it, and the like-report thread sends
	 * its value as isLiked.
	 */
	private boolean liked = false;
	/**
	 * Options for the portrait image, with vsc_empty_photo as the placeholder.
	 */
	private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(R.drawable.vsc_empty_photo, true, true, true);
	private UserLikeDao videoLikeDao;
	
	private CardView awardTipsCard;//奖项结果提醒
	private ImageView deleteIcon;//删除图标
	/**
	 * Read once from shared preferences in initViews; the iv_delete click persists it as true.
	 */
	private boolean awardTipsDeleted;//是否删除标志
	private boolean isRequesting = false;
	private LoadingDialog loadingDialog;
	/**
	 * Used only as the videoId parameter of loadVideoInfo; a missing extra leaves it 0.
	 */
	private int videoId = 0;
	/**
	 * 0 or 4 means the item comes from the intent, and any other value fetches it; 4 also makes
	 * bindVideoData store a like automatically.
	 */
	private int fromType;// 视频的来源标识
	/**
	 * Created lazily in onResume; each resume resets its start time, so the duration onStop reads
	 * covers only the last foreground stretch.
	 */
	private UsageTimer usageTimer;
	/**
	 * Created during field initialization, which runs on the main thread, so every message and
	 * posted runnable runs there, whatever thread sent it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				likeIcon.setImageResource(R.drawable.ic_like_vs_videodetail_checked);
				// Adds one to the count currently shown, so "12" becomes 13; likeCountView is
				// assigned in bindVideoData before any code sends message 0.
				likeCountView.setText(""+ (Integer.valueOf(likeCountView.getText().toString().trim() ) +1));
				liked = true;
				break;
			case 1:
				dismissLoading();
				videoLikeDao = new UserLikeDao(VSVideoDetailActivity.this);
				bindVideoData();
				break;
			case 2:
				dismissLoading();
				ToastUtil.showText(getString(R.string.vsc_contest_get_video_detail_fail));
				break;
			default:
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsvideo_detail_new);
		context = this;
		// Back can cancel the loading dialog, but a touch outside it cannot.
		loadingDialog=LoadingDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			videoId = bundle.getInt("video_id", 0);
			fromType = bundle.getInt("contest_video_detail_from_type", 0);
		}
		// Reads the same two extras straight from the intent; a missing extra yields 0, which
		// selects the intent-item path below.
		videoId = getIntent().getIntExtra("video_id", 0);
		fromType = getIntent().getIntExtra("contest_video_detail_from_type", 0);
		// Must run before bindVideoData, which writes into these views and loads the WebView.
		initViews();
		// A null item from the intent leaves bindVideoData wiring only the description toggle, so
		// the screen shows no video data.
		if (fromType == 0 || fromType == 4) { // 获取视频
			videoItem = (VSContestVideoItem) getIntent().getSerializableExtra("vscontestVideoItem");
			bindVideoData();
		} else {
			// Without a network connection no request is made and the dialog is never shown, so
			// the fields stay unbound.
			if (NetworkUtil.isConnected(context)) {
				loadingDialog.show();
				loadVideoInfo();// 加载视频基本信息
			} else {
				dismissLoading();
			}
		}
	}

	@Override
	protected void onResume() {
		if(usageTimer == null) {
			usageTimer = new UsageTimer();
		}
		// Restarting the timer on every resume means onStop measures from the most recent resume,
		// not from onCreate.
		usageTimer.setStartTime(System.currentTimeMillis());
		inForeground = true;
		webView.onResume();
		// Plays a page that finished loading while the screen was paused.
		if (playPending) {
			playPending = false;
			playFirstVideo();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared before the reload below, so if that reload finishes while paused, onPageFinished
		// sets playPending rather than playing.
		inForeground = false;
		// Reloading resets the player page. When the reload finishes while the screen is
		// paused, the play() script waits for onResume.
		webView.reload();
		webView.onPause();
		super.onPause();
		// Stops a share-tip runnable that is already posted from showing the popup after the
		// pause.
		windowFocused = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so each return to this screen followed by another stop reports one
		// more visit.
		reportVisitTime();
		usageTimer.setEndTime(System.currentTimeMillis());
		// The seconds argument of both analytics events is the milliseconds between the last
		// onResume and this stop.
		com.umeng.analytics.MobclickAgent.onEvent(context, "VS_VIDEO_DETAIL", usageTimer.getDuration());
		com.umeng.analytics.MobclickAgent.onEvent(context, "VS_CONTEST_ALL", usageTimer.getDuration());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load in progress before destroying the WebView.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
		// PrefUtil decides whether tips are due at all; the 500 ms delay waits before the popup is
		// anchored to shareIcon, and the runnable checks again that the window still has focus.
		if (!shareTipsShown && PrefUtil.shouldShowShareTips(this)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && windowFocused) {
						shareTipsShown = true;
						TipPopup.show(VSVideoDetailActivity.this, shareIcon, R.string.popup_vsc_video_detail_share_tips, 0, 0, 0);
					}
				}
			},500);
		}
	}

	private void dismissLoading() {
		// Dismisses only a dialog that is showing and whose activity is neither finishing nor
		// destroyed, so the dialog is never touched while its window is being torn down.
		if (loadingDialog != null && loadingDialog.isShowing() &&context!=null&&!((Activity)context).isFinishing()&&!VideoEditorApplication.isActivityDestroyed(((Activity)context))) {
			loadingDialog.dismiss();
		}
	}

	// 加载视频基本信息
	private void loadVideoInfo() {
		// Uses the same action id for the parameter, the callback filter and sendRequest, because
		// the callback matches results to requests by that string.
		ContestVideoDetailParam	param = new ContestVideoDetailParam();
		param.setActionId("/contest/getVideoInfo.htm");
		param.setParam_type(1);
		param.setLang(VideoEditorApplication.languageCode);
		param.setVersionName(VideoEditorApplication.versionName);
		param.setVideoId(videoId);
		request = VSCommunityRequest.getInstance();
		// The callback only parses the JSON and sends a message, so all view binding happens on
		// the main thread, whatever thread it runs on.
		request.putParam(param, context, new VSApiInterFace() {
			@Override
			public void VideoShowActionApiCallBake(String strAction, int nRet, String strResult) {
				if (strAction.equals("/contest/getVideoInfo.htm")) {
					if (nRet == 1) {
						Gson gson = new Gson();
						videoItem = gson.fromJson(strResult, VSContestVideoItem.class);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			}
		});
		// putParam must come before sendRequest, because both go to the shared VSCommunityRequest
		// instance.
		request.sendRequest("/contest/getVideoInfo.htm"); // 请求 api
	}

	private void initViews() {
		titleView=(TextView) findViewById(R.id.tv_title);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		// 通用头部处理
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		descToggleIcon = (ImageView) findViewById(R.id.iv_show_des);
		portraitView = (VsCommunityCircleImageView) findViewById(R.id.iv_portrait);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		reportView = (TextView) findViewById(R.id.tv_user_report);
		reportView.setOnClickListener(this);
		descZone = (RelativeLayout) findViewById(R.id.rl_des_zone);
		awardTipsCard = (CardView)findViewById(R.id.cv_contest_award_tips);
		deleteIcon = (ImageView)findViewById(R.id.iv_delete);
		deleteIcon.setOnClickListener(this);
		// The award tips card is shown unless an earlier iv_delete click stored the flag as true.
		awardTipsDeleted = VsCommunityKeySharedPreferences.getBoolean(context, "xvideoshoweditor_videodetail_award_tips_is_delete");
		if (!awardTipsDeleted) {
			awardTipsCard.setVisibility(View.VISIBLE);
		}
		View nonVideoView = findViewById(R.id.nonVideoLayout);
		webView = (VsCommunityWebView) this.findViewById(R.id.webview_vsvideo_detail);
		// 获取屏幕宽度
		int screenWidth = VideoEditorApplication.getScreenWidth(context, true);
		// Sizes both the placeholder and the WebView to 16:9 at full screen width; for example, a
		// width of 1080 gives 1080 * 9 / 16 = 607 after integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
		nonVideoView.setLayoutParams(params);
		webView.setLayoutParams(params);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= 17) {
			// Lets media play without a user gesture, which the play() script in playFirstVideo
			// relies on.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new ErrorReportBridge(), "errorReport");
		}
		
		webView.setVerticalScrollBarEnabled(false);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
		// The chrome client swaps video views between nonVideoView and videoLayout and shows
		// loadingView meanwhile; the empty onProgressChanged ignores progress events.
		webChromeClient = new VsCommunityVideoWebChromeClient(nonVideoView, videoLayout, loadingView, webView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};
		webChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering fullscreen hides the status bar, keeps the screen on, dims system UI
				// and forces landscape; leaving it undoes each of these and forces portrait.
				if (fullscreen) {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					// An orientation is requested only when it differs from the current request.
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
		});
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new VideoWebViewClient());
	}

	/**
	 * Loads every navigation inside the same WebView and returns true, so the system never opens
	 * an external browser for it.
	 */
	private class VideoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Plays now if the screen is in the foreground; otherwise it defers playback to
			// onResume.
			if (inForeground) {
				playFirstVideo();
			} else {
				playPending = true;
			}
		}
	}

	private void playFirstVideo() {
		// The script calls play() on the first video element of the page.
		webView.loadUrl("javascript:(function(){" +
				"var videos = document.getElementsByTagName('video');" +
				"videos[0].play();" +
				"})()");
	}

	@Override
	public void onBackPressed() {
		// The chrome client handles back first when it returns true; otherwise back walks the
		// WebView history, and only with no history does it close the activity.
		if (!webChromeClient.onBackPressed()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	// 绑定显示视频信息
	private void bindVideoData() {
		// Attached before the null check, so the description can be toggled even when no item was
		// bound.
		descToggleIcon.setOnClickListener(this);
		if (videoItem != null) {
			VideoEditorApplication.getImageLoader().displayImage(videoItem.getUser_icon_url(), portraitView, imageOptions);
			portraitView.setOnClickListener(this);
			shareIcon.setOnClickListener(this);
			titleView.setText(videoItem.getTitle());//设置头部标题
			((TextView) findViewById(R.id.tv_video_title)).setText(videoItem.getTitle());
			((TextView) findViewById(R.id.tv_video_visit_count)).setText(videoItem.getVisit_time()+""); //观看人数。
			((TextView) findViewById(R.id.tv_video_description)).setText(videoItem.getDescription());
			contestView = ((TextView) findViewById(R.id.tv_video_contest));
			// Only the exact code "zh-CN" uses the Chinese category name; every other language
			// code uses the English one.
			if ( VideoEditorApplication.languageCode.equals("zh-CN") ) {
				contestView.setText(videoItem.getCategory_name_cn());
			} else {
				contestView.setText(videoItem.getCategory_name_en());
			}
			likeCountView = (TextView) findViewById(R.id.tv_video_like_count);
			likeCountView.setText(""+videoItem.getLike_count()); //喜欢人数。
			((TextView) findViewById(R.id.tv_video_author)).setText(videoItem.getNickname()); //视频作者
			contestView.setOnClickListener(this);
			likeIcon = (ImageView) findViewById(R.id.iv_like);
			likeIcon.setOnClickListener(this);
			videoLikeDao = new UserLikeDao(this);
			// Queries the like store off the main thread and reports a found like with message 0;
			// with fromType 4 and no stored like it first saves one, then sends the same message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (videoLikeDao.queryUserLike(videoItem.getId(), VscUserinfoSession.getUserID()) != null) {
						handler.sendEmptyMessage(0);
					} else {
						if(fromType == 4) {
							videoLikeDao.saveUserLike(videoItem.getId(), videoItem.getOrigin_id(), VscUserinfoSession.getUserID(), System.currentTimeMillis());
							handler.sendEmptyMessage(0);
						}
					}
				}
			}).start();
			// The origin id goes to the local player page as its videoId query parameter; when
			// this load finishes, onPageFinished starts playback.
			webView.loadUrl("file:///android_asset/help/youtubeJS.html?videoId="+ videoItem.getOrigin_id()); //视频播放
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.iv_show_des:// 显示描述信息
			// Toggles between 2 (expanded, shows descZone with the up icon) and 1 (collapsed,
			// hides it with the down icon).
			if (descState == 2) {
				descToggleIcon.setImageResource(R.drawable.ic_down_vs);
				descZone.setVisibility(View.GONE);
				descState = 1;
			} else if (descState == 1) {
				descToggleIcon.setImageResource(R.drawable.ic_up_vs);
				descZone.setVisibility(View.VISIBLE);
				descState = 2;
			}
			break;

		case R.id.tv_video_contest: // 竞赛位置 跳转到 竞赛视频列表页面
			// Opens the contest video list with from type 3, the item's category id and the
			// category name shown on screen.
			Intent validIntent = new Intent(this, VSContestVideoListActivity.class);
			validIntent.putExtra("contest_detail_from_type", 3);
			validIntent.putExtra("contest_id", videoItem.getCategory_id()); // 竞赛id
			validIntent.putExtra("contest_title", contestView.getText().toString()); // 竞赛标题
			startActivity(validIntent);
			break;

		case R.id.iv_like:// 喜欢
			// Login state 0 means not logged in; the user gets a toast and the login screen
			// instead of a like.
			if (LoginStateUtil.getLoginState() == 0) { // 未登录
				ToastUtil.showText(getString(R.string.vsc_bound_to_google));
				Intent intent = new Intent(context, VsCommunityLoginActivity.class);
				context.startActivity(intent);
			} else {
				// The icon, count and local record change at once, before the server reply; the
				// count is parsed from the shown text, so "13" becomes 12 on unlike.
				if (liked) {
					com.umeng.analytics.MobclickAgent.onEvent(context, "VSC_VIDEO_DETAIL_CLICK_CANCEL_LIKE");
					ToastUtil.showText(getString(R.string.vsc_like_cancel));
					likeIcon.setImageResource(R.drawable.ic_like_vs_videodetail);
					likeCountView.setText(""+ (Integer.valueOf(likeCountView.getText().toString().trim()) - 1));
					liked = false;
					videoLikeDao.deleteUserLike(videoItem.getId());
				} else {
					com.umeng.analytics.MobclickAgent.onEvent(context, "VSC_VIDEO_DETAIL_CLICK_LIKE");
					ToastUtil.showText(getString(R.string.vsc_like_success));
					likeIcon.setImageResource(R.drawable.ic_like_vs_videodetail_checked);
					likeCountView.setText(""+ (Integer.valueOf(likeCountView.getText().toString().trim()) + 1));
					liked = true;
					videoLikeDao.saveUserLike(videoItem.getId(), videoItem.getOrigin_id(), VscUserinfoSession.getUserID(), System.currentTimeMillis());
				}
				// 上报服务器
				new Thread(new Runnable() {
					@Override
					public void run() {
						String param = "";
						try {
							JSONObject json = new JSONObject();
							json.put("userId", VscUserinfoSession.getUserID());
							json.put("videoId", videoItem.getId());
							// Sends the value of liked at the moment this thread runs, which the
							// click above has already updated.
							json.put("isLiked", liked);
							json.put("sourceFromType", 3);
							json.put("lang", VideoEditorApplication.languageCode);
							json.put("actionId", "/video/videoOperation.htm");
							json.put("requestId", VSCommunityUtils.getRequestID(getApplicationContext()));
							param = json.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ApiClient.request("/video/videoOperation.htm", param,
								new VSApiInterFace() {
									@Override
									public void VideoShowActionApiCallBake(String strAction, int nRet, String strResult) {
										// The server result is only logged; it changes neither the
										// UI nor the local like record.
										if (nRet == 1) {
											LogUtil.debug("VSVideoDetailActivity","点赞或取消点赞操作上报失败");
											handler.post(new Runnable() {
												@Override
												public void run() {
													
												}
											});
										} else {
											LogUtil.debug("VSVideoDetailActivity","点赞或取消点赞操作上报失败");
											handler.post(new Runnable() {
												@Override
												public void run() {
													
												}
											});
										}
									}
								});

					}
				}).start();
			}
			break;
		case R.id.iv_share:// 分享
			com.umeng.analytics.MobclickAgent.onEvent(context, "CLICK_VSC_VIDEO_DETAIL_SHARE");
			// The share text is the localized prefix followed by the video's share URL.
			String title = getResources().getString(R.string.share);
			String appName = getResources().getString(R.string.app_name);
			String shareText = getResources().getString(R.string.share_contest_video_pre_text) + videoItem.getVideo_share_url();
			shareText(title, appName, shareText, null);
			break;
		case R.id.tv_user_report: // 判断是否登录
			// Reporting requires login; the dialog's confirm button runs reportClickListener.
			if (LoginStateUtil.getLoginState() == 0) {
				ToastUtil.showTextRes(R.string.vsc_bound_to_google);
				Intent intent1 = new Intent(context, VsCommunityLoginActivity.class);
				context.startActivity(intent1);
			} else {
				DialogHelper.showTwoButtonTipsDialog(this,getString(R.string.vsc_contest_video_report),getString(R.string.vsc_contest_video_report_description), true, reportClickListener, null);
			}
			break;
		case R.id.iv_portrait: // 进入个人主页
			Intent intent2 = new Intent();
			// A logged-out user is sent to the login screen instead of the uploader's page.
			if (LoginStateUtil.getLoginState() == 0) { // 未登录 不可以看个人信息
				intent2.setClass(this,VsCommunityLoginActivity.class);
			} else { // 已经登录 查看其他用户的信息，传入参数
				intent2.setClass(this, VsCommunityUserpageActivity.class);
				intent2.putExtra("OtherUserId",videoItem.getUser_id()); // 被查看用户的Id
				intent2.putExtra("channelId",videoItem.getUser_from_channel_id());// 被查看用户的频道Id
			}
			startActivity(intent2);
			break;
		case R.id.tv_user_youtube:
			Uri uri;
			// Opens a web channel page built from the uploader's channel id with a VIEW intent.
			Intent youtubeIntent = new Intent("android.intent.action.VIEW");
			uri = Uri.parse("http://www.youtube.com/channel/" + videoItem.getUser_from_channel_id());
			youtubeIntent.setData(uri);
			startActivity(youtubeIntent);
			break;
		case R.id.iv_delete:
			// Hides the award tips card and persists the flag, so initViews keeps it hidden on
			// later visits.
			awardTipsCard.setVisibility(View.GONE);
			VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_videodetail_award_tips_is_delete", true);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts a bad review for the current video on a background thread, using the report
	 * description text as its content, and shows the success or failure toast through the handler
	 * on the main thread.
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String param = "";
					try {
						JSONObject json = new JSONObject();
						json.put("userId", VscUserinfoSession.getUserID()); // 用户的Id
						json.put("videoId", videoItem.getId()); // 发表差评得视频Id
						json.put("badReviewContent", getString(R.string.vsc_contest_video_report_description)); // 发表差评内容
						json.put("sourceFromType", 3);
						json.put("lang", VideoEditorApplication.languageCode);
						json.put("actionId", "/video/badReview.htm");
						json.put("requestId", VSCommunityUtils.getRequestID(getApplicationContext()));
						param = json.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ApiClient.request("/video/badReview.htm", param, new VSApiInterFace() {
						@Override
						public void VideoShowActionApiCallBake(String strAction, int nRet, String strResult) {
							if (nRet == 1) {
								LogUtil.debug("VSVideoDetailActivity", "举报成功");
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showText(getString(R.string.vsc_report_success));
									}
								});
							} else {
								LogUtil.debug("VSVideoDetailActivity", "举报失败");
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showText(getString(R.string.vsc_report_fail));
									}
								});
							}
						}
					});
				}
			}).start();
		}
	};

	/**
	 * Does nothing while no item is bound; otherwise it reports one visit per call, with visitTime
	 * fixed at 1.
	 */
	private void reportVisitTime() {
		if (videoItem != null) {
			ReportVideoVisitTimeRequestParam param = new ReportVideoVisitTimeRequestParam();
			param.setActionId("/video/reportVideoVisitTime.htm");
			param.setUserId(VscUserinfoSession.getUserID());
			param.setVideoId(videoItem.getId());
			param.setLang(VideoEditorApplication.languageCode);
			param.setVersionName(VideoEditorApplication.versionName);
			param.setVisitTime(1); // 每次 观看 人数 加1
			param.setParam_type(1);

			request = VSCommunityRequest.getInstance();
			// This activity is the callback, so the reply arrives in VideoShowActionApiCallBake
			// below, matched by action string.
			request.putParam(param, this, this);
			request.sendRequest("/video/reportVideoVisitTime.htm");
		}
	}

	@Override
	public void VideoShowActionApiCallBake(String strAction, int nRet, String strResult) {
		if (strAction.equals("/video/reportVideoVisitTime.htm")) {// 视频观看上报
			if (nRet == 1) {
				try {
					LogUtil.debug("VSVideoDetailActivity", "上报观看成功......");
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.debug("VSVideoDetailActivity", "上报观看失败......");
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}
			} else {
				LogUtil.debug("VSVideoDetailActivity", "上报观看失败......");
				handler.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
		} else if (strAction.equals("/video/reportVideoCheckFailure.htm")) {// 视频的错误上报
			if (nRet == 1) {
				try {
					LogUtil.debug("VSVideoDetailActivity", "上报视频错误成功......");
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.debug("VSVideoDetailActivity", "上报视频错误失败......");
					handler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}
			} else {
				LogUtil.debug("VSVideoDetailActivity", "上报视频错误失败......");
				handler.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
		}
	}

	/**
	 * 分享
	 */
	private void shareText(String title, String subject, String text, String imagePath) {
		// The subject carries the app name and the text carries the share message; the title
		// argument is only the chooser's heading.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share = Intent.createChooser(share, title);
		startActivity(share);
	}

}
