/*
 * Shows the community web pages in a WebView. On create and on restart it reads the shared static
 * VSCommunityConfig.currentWebViewLoadingType, builds a signed URL into currentUrl, sets the title
 * and loads that URL. Pages reach back through a JavaScript bridge object that holds
 * messageHandler; its cases load other pages, show dialogs, or call page functions through
 * "javascript:" URLs. The hardware back key and the title return button both go through
 * handleBack, which reads and rewrites shared config flags to decide whether to switch pages in
 * place or finish. pendingOperation is static, so an action interrupted by a login prompt survives
 * the trip to the login activity and is replayed in onResume.
 */
package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DialogUtil;
import com.midadex.videoslide.util.EncodeUtil;
import com.midadex.videoslide.util.RequestIdUtil;
import com.midadex.videoslide.util.StringUtil;
import security.digest.util.hash.UrlSigner;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityConfig;
import com.obsavel.VsCommunity.Api.VSCommunityConfig.LoadingType;
import com.obsavel.VsCommunity.Api.VSCommunityJavaScript;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.CheckVideoUrlResultParam;
import com.obsavel.VsCommunity.entity.ResetOperationParam;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面加载界面
 * 
 * 跳转之前必须要先设置 
 * 
 * {@link VSCommunityConfig#currentWebViewLoadingType} 加载的是社区中的哪个界面
 * 
 * 如果是加载视频列表需要保证 
 * {@link VSCommunityConfig#videoListTitle}
 * {@link VSCommunityConfig#tagId} 与你传入的保持一致
 * 
 * 如果是 加载视频详情需要保证 
 * {@link VSCommunityConfig#videodetilsID}
 * 
 * 如果是 加载好友的列表 {@link LoadingType#LoadingType_MyAttention}
 * {@link LoadingType#LoadingType_MYFains}
 * {@link LoadingType#LoadingType_SystemMessageList}
 * {@link LoadingType#LoadingType_FindFriend}
 * 不需要任何条件,url地址在本界面中计算
 */
public class VsCommunityWebViewLoading extends BaseActivity implements View.OnClickListener,VSApiInterFace{
    private VsCommunityWebView webView;
    private LinearLayout titleReturnButton;
    private TextView titleText;
    private EditText searchEdit;
    private LinearLayout controlLayout;
    private ImageView searchIcon;
    private Button completeButton;
    /**
     * Written by every loader before loadUrlInWebView reads it; shouldOverrideUrlLoading also
     * compares link hosts against it.
     */
    private String currentUrl;
    //是否全屏
    private boolean fullscreen=false;
    //切换视频列表的大类
    private boolean tagChanged = false;
    //是否进入过详情
    private boolean resumedFromDetail = false;
    //facebook code
    public static String fbCode = "";
    public static int  selectedId = -1;
    //等待用户操作
    public static ResetOperationParam pendingOperation;
    private WebSettings mWebSettings;
    private ProgressBar mLoadProgressBar;
    /**
     * The same client instance is handed to the JavaScript bridge in initViews.
     */
    private VsCommunityVideoWebChromeClient mChromeClient;
    
    //sign method 
    private String signString(String str ){
    	// Signs str followed by the salt after StringUtil.transform; hw is recomputed on every
    	// call, and the concatenation order is part of what gets signed.
    	String hw = "YOUR_SIGN_SALT";
        hw= StringUtil.transform(hw, 3, "UTF-8");
        return   UrlSigner.sign(str+hw,"UTF-8");
    }
    /**
     * The int is turned into decimal text by string concatenation, so id 42 with requestId "r1"
     * signs "42r1" followed by the transformed salt.
     */
    private String signIdAndString(int id,String str ){
    	String hw = "YOUR_SIGN_SALT";
    	hw= StringUtil.transform(hw, 3, "UTF-8");
    	return   UrlSigner.sign(id+str+hw,"UTF-8");
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	try {
			// Calling onResume by reflection means a WebView without that method only prints a
			// NoSuchMethodException, and the activity keeps running.
			webView.getClass().getMethod("onResume").invoke(webView,(Object[])null);	
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
			
        // A non-empty name replays the stored action. An empty name, which applyPendingOperation
        // leaves after a replay, calls backShare in the page on later resumes. A null operation or
        // a null name does nothing.
        if (pendingOperation!=null&&pendingOperation.getOperationName()!=null&&!pendingOperation.getOperationName().equals("")) {
        	
        	applyPendingOperation();
			
		}else if(pendingOperation!=null&&pendingOperation.getOperationName()!=null&&pendingOperation.getOperationName().equals("")){
			webView.loadUrl("javascript:backShare()");
		}
    	
    }
    
    
    @Override
	protected void onRestart() {
       	// Returning from any other activity rebuilds the URL with a fresh requestId and reloads
       	// the page; on a detail page it also sets resumedFromDetail, so back can later return to
       	// the list.
       	super.onRestart();
       	if (VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_videoDetails) {
       		resumedFromDetail = true;
		}
       	loadByType(VSCommunityConfig.currentWebViewLoadingType);
		LogUtil.d("============onRestart() do here 2================", currentUrl);
		loadUrlInWebView(currentUrl);
	}

    /**
     * Matches the name against the first five entries of JavaScriptMethodNameArray and calls the
     * matching page function. The share URL is passed through escapeJs because it sits inside a
     * quoted JS literal. A name that matches nothing calls nothing but is still cleared. Callers
     * must ensure the operation and its name are non-null.
     */
    private void applyPendingOperation() {
    	if (pendingOperation.getOperationName().equals(VSCommunityConfig.JavaScriptMethodNameArray[0])) {
			  webView.loadUrl("javascript:like("+pendingOperation.getVideoId()+","+pendingOperation.isLike()+")");
		}else if (pendingOperation.getOperationName().equals(VSCommunityConfig.JavaScriptMethodNameArray[1])) {
			  webView.loadUrl("javascript:share('"+escapeJs(pendingOperation.getUrl())+"',"+pendingOperation.getVideoId()+")");
		  }else if (pendingOperation.getOperationName().equals(VSCommunityConfig.JavaScriptMethodNameArray[2])) {
			  webView.loadUrl("javascript:badReviewVideo()");
		  }else if (pendingOperation.getOperationName().equals(VSCommunityConfig.JavaScriptMethodNameArray[3])) {
			  webView.loadUrl("javascript:comment()");
		  }else if (pendingOperation.getOperationName().equals(VSCommunityConfig.JavaScriptMethodNameArray[4])) {
			  webView.loadUrl("javascript:focusUser("+pendingOperation.getFocusedUserId()+")");
		 }
    	// Clearing to an empty string rather than null keeps the object, which sends onResume into
    	// its backShare branch from then on.
    	pendingOperation.setOperationName("");
		
	}
  
	@Override
	protected void onPause() {
		 super.onPause();
		    try {
				// Mirrors onResume, pausing the WebView through reflection so a missing method is
				// only logged.
				webView.getClass().getMethod("onPause").invoke(webView,(Object[])null);	
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   	    setContentView(R.layout.vsc_webview_loading_final);
        // initViews must run first because every loader writes titleText, completeButton or
        // searchIcon.
        this.initViews();
        loadByType(VSCommunityConfig.currentWebViewLoadingType);
        LogUtil.d("============do here 1================", currentUrl);
        loadUrlInWebView(currentUrl);
	}
    
    /**
     * Most branches only set currentUrl and the title, so the caller must load currentUrl
     * afterwards. The search branch builds its URL without loading it, while the message-detail
     * branch loads its page itself. The final else tests the shared config type rather than the
     * parameter; every caller passes that same value.
     */
    private void loadByType(LoadingType type){
		if (type == LoadingType.LoadingType_VideoList) {
			loadVideoListPage();
		}else if(type == LoadingType.LoadingType_MyAttention){
			UserListParams ulp = new UserListParams();
			ulp.loginId= VscUserinfoSession.getLoginRequestId();
			ulp.userId=VscUserinfoSession.getUserID();
			ulp.requestId=RequestIdUtil.create();
			// Arguments follow the template's placeholder order: loginId, userId, requestId, then
			// the signature.
			currentUrl= String.format(VSCommunityConfig.Loading_webView_url_videoOperation,ulp.loginId,ulp.userId,ulp.requestId,ulp.sign());
			titleText.setText(R.string.vsc_MyAttention);
		}else if(type == LoadingType.LoadingType_MYFains){
			UserListParams ulp = new UserListParams();
			ulp.loginId= VscUserinfoSession.getLoginRequestId();
			ulp.userId=VscUserinfoSession.getUserID();
			ulp.requestId=RequestIdUtil.create();
			currentUrl= String.format(VSCommunityConfig.Loading_webView_url_MobileFans,ulp.loginId,ulp.userId,ulp.requestId,ulp.sign());
			titleText.setText(R.string.vsc_myfans);
		}else if (type ==LoadingType.LoadingType_SystemMessageList) {
			// The message list is signed by VSCommunityConfig.getSignUrl over a parameter map
			// rather than by a sign() helper class.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("loginId",VscUserinfoSession.getLoginRequestId());
			params.put("userId", VscUserinfoSession.getUserID());
			params.put("requestId", RequestIdUtil.create());
			currentUrl = VSCommunityConfig.Loading_webView_url_SystemMessage;
			currentUrl = VSCommunityConfig.getSignUrl(currentUrl, params);
    		titleText.setText(R.string.navigation_menu_message);
		}else if (type==LoadingType.LoadingType_FindFriend) {
			loadFindFriendPage();
		}else if (type==LoadingType.LoadingType_videoDetails) {
				// VSCommunityConfig.videodetilsID must already hold the video to show; it is
				// signed together with the fresh requestId.
				String requestId= RequestIdUtil.create();
	    		currentUrl = String.format(VSCommunityConfig.Loading_webView_url_videoDetail, VSCommunityConfig.videodetilsID,requestId,
								signIdAndString(VSCommunityConfig.videodetilsID, requestId));
	    		titleText.setText(R.string.vsc_myVideo_Detail);
		}else if(type== LoadingType.LoadingType_facebookFriend){
			FacebookFriendParams fp = new FacebookFriendParams();
			fp.loginId=VscUserinfoSession.getLoginRequestId();
			fp.userId=VscUserinfoSession.getUserID();
			fp.provider="facebook";
			// Takes the static fbCode, which must be set before this type is loaded.
			fp.fbToken=fbCode;
			fp.requestId = RequestIdUtil.create();
			currentUrl= String.format(VSCommunityConfig.Loading_webView_url_Connect_FB_friend,
					fp.loginId,fp.userId,fp.provider,fp.fbToken,fp.requestId,fp.sign());
    			titleText.setText(R.string.vsc_findFriend);
		}else if (type==LoadingType.LoadingType_Instagram) {
				// The control bar is hidden and the title is left unchanged; only the requestId is
				// signed.
				controlLayout.setVisibility(View.GONE);
				String requestId= RequestIdUtil.create();
	    		currentUrl= String.format(VSCommunityConfig.Loading_webView_url_Connect_Instagram,
	    				                             requestId,signString(requestId));
	    		
		}else if (type==LoadingType.LoadingType_AppStore) {
    			
		}else {
			if (VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_doSearchFriend) {
				openSearchFriendView("", true, false);
			}else if (VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_SystemMessagDetails) {
				loadSystemMessageDetail();
			}
		}
    }
    /*
    *网页视频列表页
    *VSCommunityConfig.tagId
    *VSCommunityConfig.videoListTitle
    */
    private void loadVideoListPage(){
    	// The shared tagId is both placed in the URL and signed with the requestId; the complete
    	// button is hidden on list pages.
    	String requestId = RequestIdUtil.create();
    	currentUrl = String.format(VSCommunityConfig.Loading_webView_url_VideoList, VSCommunityConfig.tagId,requestId,
    			                              signIdAndString(VSCommunityConfig.tagId, requestId));
   		titleText.setText(VSCommunityConfig.videoListTitle);
   		completeButton.setVisibility(View.INVISIBLE);
    }
    
    private void loadFindFriendPage(){
    	// Also turns on the search icon and routes its clicks to onClick, which starts search
    	// mode.
    	UserListParams ulp = new UserListParams();
		ulp.loginId= VscUserinfoSession.getLoginRequestId();
		ulp.userId=VscUserinfoSession.getUserID();
		ulp.requestId=RequestIdUtil.create();
		currentUrl= String.format(VSCommunityConfig.Loading_webView_url_FindFriend,ulp.loginId,ulp.userId,ulp.requestId,ulp.sign());
		titleText.setText(R.string.vsc_findFriend);
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
    }
    
    private void addProgressBar(Context mContext) {
    	// WebView is an AbsoluteLayout, so these params place a full-width bar 3 pixels high at
    	// 0,0 over the top of the page.
    	mLoadProgressBar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
    	mLoadProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 3,0,0));
    	webView.addView(mLoadProgressBar);	
     }
  
    private void initViews(){
        webView = (VsCommunityWebView) findViewById(R.id.VsCommunityWebView);
        // The bar must exist before the chrome client is set, because onProgressChanged
        // dereferences mLoadProgressBar.
        addProgressBar(this);
        mWebSettings = webView.getSettings();
        mWebSettings.setAllowContentAccess(true);
        // 启用支持javascript
        mWebSettings.setJavaScriptEnabled(true);
        // JavaScript must be on for the bridge and for every "javascript:" URL this class loads.
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        View nonVideoLayout = this.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.vsc_loading_video, null);
        mChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
        	@Override
        	public void onProgressChanged(WebView vw, int p) {
        
        		// At 100 the bar hides. Any lower value shows it again if hidden, so a new
        		// navigation brings it back; for example, 40 shows the bar at 40 of its default
        		// maximum of 100.
        		if(p==100)
        		{
        			mLoadProgressBar.setVisibility(View.GONE);
        		} else {
        			if (mLoadProgressBar.getVisibility() == View.GONE)
        				mLoadProgressBar.setVisibility(View.VISIBLE);
        			mLoadProgressBar.setProgress(p);
        		}
        		super.onProgressChanged(vw, p);
        	}
        };
      
        mChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
			
			@Override
			public void toggledFullscreen(boolean bo) {
				fullscreen = bo;
				// Entering sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON. Leaving clears just those
				// two bits by AND with their complement, so other window flags stay intact. The
				// system UI flags exist only from API 14, hence the version check.
				if (bo) { 
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                         
                    }
					
                } else { 
                    
                	WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &=  ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
				}
			}
		});
        
        webView.setWebChromeClient(mChromeClient);

        webView.setWebViewClient(new WebViewClient(){
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // A link whose host differs from currentUrl's host opens outside the app through
				 // ACTION_VIEW. A null host, a null currentUrl or the same host loads inside this
				 // WebView. Both paths return true, so the WebView never handles the navigation
				 // itself.
				 String host = Uri.parse(url).getHost();
				 if (host != null && currentUrl != null && !host.equals(Uri.parse(currentUrl).getHost())) {
					 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					 return true;
				 }
				 view.loadUrl(url);
				 return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load and calls play() on every video element on the page.
				webView.loadUrl("javascript:(function() { " +
                        "var videos = document.getElementsByTagName('video'); " +
                        "for(var i=0;i<videos.length;i++){videos[i].play();}" +
                        "})()");
			}
			
        });
        
        // Page scripts reach the bridge under the global name "VideoShowByAndroid"; because it
        // holds messageHandler, bridge actions arrive as Messages in dispatchMessage.
        webView.addJavascriptInterface(new VSCommunityJavaScript(messageHandler,this,mChromeClient), "VideoShowByAndroid");
        
        titleReturnButton = (LinearLayout) findViewById(R.id.bt_vsc_title_return);
        titleText = (TextView) findViewById(R.id.tv_vsc_title_context);
        // Shares handleBack with the hardware back key, so both behave the same.
        titleReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
        
        controlLayout= (LinearLayout) findViewById(R.id.vsc_control_rela);
        
        //search mode
        searchIcon = (ImageView) findViewById(R.id.vsc_control_search);
        searchIcon.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.et_search_context);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// White text marks the complete button as active while the box has focus;
				// otherwise it goes almost fully transparent.
				if (hasFocus) {
					completeButton.setTextColor(Color.WHITE);
				}else {
					completeButton.setTextColor(0x020fffff);
				}
			}
		});
        Drawable drawable= getResources().getDrawable(R.drawable.ic_title_search);   
        // setCompoundDrawables draws using the drawable's current bounds, so the 33x33 pixel
        // bounds must be set or the icon takes no space.
        drawable.setBounds(0, 0, 33, 33);  
        //将icon的位置居中靠左
        searchEdit.setCompoundDrawables(drawable,null,null,null);  
        // Looked up last, but it is used only after initViews returns, or later in the focus
        // listener.
        completeButton = (Button) findViewById(R.id.bt_vsc_title_complete);
    }
    
    /**
     * Checks run in order and the first match wins: detail reached from a list with tagId not -1
     * reloads the list in place; a detail opened from a user page finishes; visible search returns
     * to find-friend; list-type pages or a changed tag finish; message detail returns to the
     * message list; anything else uses WebView history, or finishes when there is none.
     */
    private void handleBack(){
    	
    	 if (resumedFromDetail && VSCommunityConfig.tagId!=-1) {	    	//来自详情
 			VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_VideoList;
 			loadByType(VSCommunityConfig.currentWebViewLoadingType);
 			loadUrlInWebView(currentUrl);
 			resumedFromDetail = false;
     	}else if(VSCommunityConfig.isFormUserpage && VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_videoDetails 
     			&& !VSCommunityConfig.isFormVideolist){
		    // Leaves the shared type as the attention or fans list, matching
		    // isFollowingsOrFollowers, for the next page load that reads it.
		    VSCommunityConfig.isFormUserpage= false;
		    if(VSCommunityConfig.isFollowingsOrFollowers)
		    	VSCommunityConfig.currentWebViewLoadingType = VSCommunityConfig.LoadingType.LoadingType_MyAttention;
		    else
		    	VSCommunityConfig.currentWebViewLoadingType= VSCommunityConfig.LoadingType.LoadingType_MYFains;
		    finish();
	    }else if(searchEdit.getVisibility() != View.GONE){
	    	setSearchMode(false);
	    	loadFindFriendPage();
	    	VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_FindFriend;
    		loadUrlInWebView(currentUrl);
	    }else if (VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_MyAttention 
	    		|| VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_MYFains
	    		|| VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_FindFriend
	    		||tagChanged
	    		||VSCommunityConfig.currentWebViewLoadingType ==LoadingType.LoadingType_VideoList
	    		||(LoadingType.LoadingType_facebookFriend == VSCommunityConfig.currentWebViewLoadingType)
	    		||(LoadingType.LoadingType_SystemMessageList == VSCommunityConfig.currentWebViewLoadingType)
	    		) {
			finish();
		}else{
			if (VSCommunityConfig.currentWebViewLoadingType == LoadingType.LoadingType_SystemMessagDetails ) {
				VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_SystemMessageList;
				loadByType(VSCommunityConfig.currentWebViewLoadingType);
				loadUrlInWebView(currentUrl);
			}else {
				// Used only for types not listed above, such as video details reached without the
				// detail flags.
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		}
    }
    
    /**
     * 加载URL
     * @param url
     */
    private void loadUrlInWebView(String url){
    	// Every page load in this class passes through here.
    	webView.loadUrl(url);
    }
    
    private static String escapeJs(Object value){
    	String s = String.valueOf(value);
    	StringBuilder sb = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
    			sb.append(c);
    		} else {
    			sb.append(String.format("\\u%04x", (int) c));
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * OK calls cancelFocus and Cancel calls activeUnfollow. Both act only when the operation name
     * is "unFollow", and that name must be non-null because equals is called on it.
     */
    private void showConfirmDialog(final ResetOperationParam param){
    	DialogUtil.showConfirm(this, param.getMsg(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_dialog_ok:
					 cancelFocusOnPage(param);
					break;
                case R.id.bt_dialog_cancel:
                	activeUnfollowOnPage(param);
					break;
				}
			}
		});
    }
    
    private void cancelFocusOnPage(ResetOperationParam param){
    	 // The focus id goes in unquoted; the nickname is escaped and wrapped in single quotes.
    	 if (param!=null&&param.getOperationName().equals("unFollow"))
 			webView.loadUrl("javascript:cancelFocus("+param.getFocusId()+",'"+escapeJs(param.getNickname())+"')");
    }
    
    private void activeUnfollowOnPage(ResetOperationParam param){
    	if (param!=null&&param.getOperationName().equals("unFollow"))
 			webView.loadUrl("javascript:activeUnfollow("+param.getFocusId()+",'"+escapeJs(param.getNickname())+"')");
    }
    
    private void reloadTagList(int newTagId){
    	// Setting tagChanged makes handleBack finish rather than go back in history; the new tag
    	// is also written to the shared config that onRestart uses.
    	tagChanged= true;
    	VSCommunityConfig.tagId = newTagId;
	    loadVideoListPage();
		loadUrlInWebView(currentUrl);
    }
    
    private void showToast(String msg){
    	DialogUtil.showMessage(this, msg);
    }
   
    private void showLoginPrompt(String msg){
    	// OK opens login and keeps pendingOperation for onResume to replay; Cancel drops it, so
    	// nothing is replayed.
    	DialogUtil.showConfirm(this, msg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_dialog_ok:
					openLoginActivity();
					break;
                case R.id.bt_dialog_cancel:
                	pendingOperation = null;
					break;
				}
			}
		});
    }
    
    private void loadVideoDetail(int videodetilsID){
    	String requestId= RequestIdUtil.create();
		// Storing the id in the shared config lets onRestart rebuild the same page; unlike
		// loadVideoDetailFromMessage, it leaves the current loading type unchanged.
		VSCommunityConfig.videodetilsID= videodetilsID;
		currentUrl = String.format(VSCommunityConfig.Loading_webView_url_videoDetail, VSCommunityConfig.videodetilsID,requestId,signIdAndString(VSCommunityConfig.videodetilsID, requestId));
		titleText.setText(R.string.vsc_myVideo_Detail);
		loadUrlInWebView(currentUrl);
    }
    
    private void checkVideoUrl(CheckVideoUrlResultParam param){
    	String url =param.getLatestPlayUrl();
        LogUtil.d("VsCommunityWebViewLoading " +" ChekVideoUrlResult=============>",
           String.format("lastestPlayUrl = %s,OriginId = %s,SourceFrom =%s,isNeedDelete()=%s",
           url,param.getOriginId(),param.getSourceFrom(),String.valueOf(param.isNeedDelete())));
        if (url!=null && !url.equals("")) {
			try {
				url = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
        webView.loadUrl("javascript:checkPlayUrl('"+escapeJs(url)+"','"+escapeJs(param.getOriginId())+"','"+escapeJs(param.getSourceFrom())+"',"+param.isNeedDelete()+")");
    }
    
    private void loadSystemMessageDetail(){

    	// Sets the type itself, so back from here returns to the message list; the message id must
    	// already be in VSCommunityConfig.MessageId.
    	VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_SystemMessagDetails;
		SystemMessageDetailParams smd = new SystemMessageDetailParams();
		smd.loginId= VscUserinfoSession.getLoginRequestId();
		smd.userId=VscUserinfoSession.getUserID();
		smd.requestId=RequestIdUtil.create();
		smd.messageId = VSCommunityConfig.MessageId;
		currentUrl= String.format(VSCommunityConfig.Loading_webView_url_SystemMessageDetail,
				 smd.loginId,smd.userId,smd.messageId,smd.requestId,smd.sign());
		titleText.setText(R.string.vsc_system_message_detail);
		loadUrlInWebView(currentUrl);
    }
    
    private void openLoginActivity(){
    	Intent intent = new Intent(this, VsCommunityLoginActivity.class);
    	startActivity(intent);
    }
    
    private void loadVideoDetailFromMessage(){
    	String requestId= RequestIdUtil.create();
		// Sets the type to video details, so onRestart and handleBack treat the page as a detail
		// page.
		VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_videoDetails;
		currentUrl = String.format(VSCommunityConfig.Loading_webView_url_videoDetail, VSCommunityConfig.videodetilsID,requestId,signIdAndString(VSCommunityConfig.videodetilsID, requestId));
		titleText.setText(R.string.vsc_myVideo_Detail);
		loadUrlInWebView(currentUrl);
    }
    
    private void handleUserpageResult(Message msg){
    	 // Acts only when the user page was opened from here: from a video list it finishes;
    	 // otherwise it sets the shared type to the attention or fans list, then finishes.
    	 if (VSCommunityConfig.isFormUserpage) {
			    VSCommunityConfig.isFormUserpage= false;
			    if (VSCommunityConfig.isFormVideolist) {  //来自视频列表
			    	VSCommunityConfig.isFormVideolist = false;
			    	finish();
				}else {    // 来自好友列表
					if(VSCommunityConfig.isFollowingsOrFollowers)
				    	VSCommunityConfig.currentWebViewLoadingType = VSCommunityConfig.LoadingType.LoadingType_MyAttention;
				    else
				    	VSCommunityConfig.currentWebViewLoadingType= VSCommunityConfig.LoadingType.LoadingType_MYFains;
					finish();
				}
		   } else {
			  int userId = msg.arg1;
		  }	
    }
    
    private void handleNoopMessage(Message msg){
    }
    
    /**
     * Created with the looper of the thread that constructs the activity. super.dispatchMessage
     * runs first, so a message carrying a Runnable runs it and then still passes through this
     * switch, usually reaching default.
     */
    public Handler messageHandler = new Handler(){
    	    @Override
            public void dispatchMessage(Message msg) {
            	super.dispatchMessage(msg);
               switch (msg.what) {
			case 1000: //open video detail from video list
				// Marks the detail as opened from the video list and clears the user-page flag
				// before loading, for handleBack and handleUserpageResult.
				VSCommunityConfig.videodetilsID=msg.arg1;
				VSCommunityConfig.isFormVideolist=true;
				VSCommunityConfig.isFormUserpage = false;
				loadVideoDetailFromMessage();
			break;
			case 1001: //go back from user page
				handleUserpageResult(msg);
			break;
			case 1003:
				handleNoopMessage(msg);
			break;
			case 1005: //show login prompt information
				// A non-null operation is kept for replay after login; a null obj opens the login
				// screen straight away.
				pendingOperation = (ResetOperationParam)msg.obj;
				if (pendingOperation!=null) {
					showLoginPrompt(pendingOperation.getMsg());
					break;
				}
				openLoginActivity();
			break;
			case 1006: //open system message detail
				VSCommunityConfig.MessageId=msg.arg1;
				loadSystemMessageDetail();
			break;
			case 1008: //finish  Activity
				 finish();
			break;
			case 1009: //pass 视频资源地址检测结果
				 checkVideoUrl((CheckVideoUrlResultParam)msg.obj);
			break;
			case 1010: //加载视频详情
    		 loadVideoDetail(msg.arg1);	
			break;
			case 1011: //show toast 
				// obj must be non-null, since toString is called on it.
				showToast(msg.obj.toString());
			break;
			case 1012: //change tag id video list page 
				 reloadTagList(msg.arg1);
			break;
			case 1013: //show confirm dialog
				showConfirmDialog((ResetOperationParam)msg.obj);
			break;
			default:
			break;
    }    
    }    
    
 };
 
 /**
  * Inner class; sign() concatenates loginId, userId, requestId and the salt, so "L", 7, "R" signs
  * "L7R" plus the transformed salt, and a null loginId signs the text "null".
  */
 public class  UserListParams{
	  String requestId= null;
	  int userId   = 0;
	  String loginId  = null;
	  public String sign(){
		  String hw = "YOUR_SIGN_SALT";
	      hw= StringUtil.transform(hw, 3, "UTF-8");
	      return  UrlSigner.sign(loginId+userId+requestId+hw,"UTF-8");
	  }
 }
   
 /**
  * Signature order is loginId, userId, provider, fbToken, requestId, then the salt, matching the
  * URL's argument order.
  */
 public class FacebookFriendParams{
	 String loginId=null;
	 int userId=0;
	 String provider=null;
	 String fbToken=null;
	 String requestId=null;
	public  String sign(){
		  String hw = "YOUR_SIGN_SALT";
	      hw= StringUtil.transform(hw, 3, "UTF-8");
	      return  UrlSigner.sign(loginId+userId+provider+fbToken+requestId+hw,"UTF-8");
	}
}

 /**
  * The keyword is signed raw, while the URL carries EncodeUtil.encode of it.
  */
 public class SearchFriendParams{
	 String loginId=null;
	 int userId=0;
	 String keyword=null;
	 String requestId=null;
	 public  String sign(){
		  String hw = "YOUR_SIGN_SALT";
	      hw= StringUtil.transform(hw, 3, "UTF-8");
	      return  UrlSigner.sign(loginId+userId+keyword+requestId+hw,"UTF-8");
	}
}
 
 
 /**
  * messageId sits between userId and requestId, both in the signature and in the URL template
  * arguments.
  */
 public class SystemMessageDetailParams{
	 String loginId=null;
	 int userId=0;
	 int messageId=0;
	 String requestId=null;
	 public  String sign(){
		  String hw = "YOUR_SIGN_SALT";
	      hw= StringUtil.transform(hw, 3, "UTF-8");
	      return  UrlSigner.sign(loginId+userId+messageId+requestId+hw,"UTF-8");
	}
 }
 

@Override
public void VideoShowActionApiCallBake(String url,int actionId,String result){
	 // Only logs results for two API paths; url must be non-null because equals is called on it.
	 if (url.equals("/video/videoOperation.htm")) {
		    LogUtil.d("VsCommunityWebViewLoading "+" ACTION_ID_SHARE =============>",result);
		    
		}else if(url.equals("/message/inviteFriend.htm")){ 
		    LogUtil.d("VsCommunityWebViewLoading "+" ACTION_ID_INVITE_FRIEND =============>",result);
		}
}

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back is always consumed, so leaving the activity happens only through the finish calls in
     // handleBack.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
    	    	 handleBack();
        		 return true;
     }
    
     return super.onKeyDown(keyCode, event);
 }
 
 /////////////////////////search code/////////////////////////////////////////////
 
 private void setSearchMode(boolean search){
	 // true hides the title and search icon, shows the edit box and the complete button (with
	 // near-transparent text until focus); false restores the title view.
	 if (search) {
		 searchEdit.setVisibility(View.VISIBLE);
		 titleText.setVisibility(View.GONE);
		 searchIcon.setVisibility(View.GONE);
		 completeButton.setVisibility(View.VISIBLE);
		 completeButton.setText(R.string.vsc_search_firena);
		 completeButton.setTextColor(0x20ffffff);
	 } else {
		 searchEdit.setVisibility(View.GONE);
		 titleText.setVisibility(View.VISIBLE);
		 searchIcon.setVisibility(View.VISIBLE);
		 completeButton.setVisibility(View.GONE);
	 }
}
 
@Override
public void onClick(View v) {
	// The complete button searches the typed text without changing mode; the search icon enters
	// search mode and loads, using the typed text when the box is already showing.
	switch(v.getId()){
	case R.id.bt_vsc_title_complete :
		openSearchFriendView(searchEdit.getText().toString(),false,true);
		 break;
	 case R.id.vsc_control_search://open search view
		 if (searchEdit.getVisibility()==View.GONE) {
			 openSearchFriendView("", true, true);
		 }else{
			 openSearchFriendView(searchEdit.getText().toString(),true,true);
		 }
	 break;
	}
}

private void openSearchFriendView(String key,boolean searchMode,boolean load){
	 LogUtil.d("VsCommunityWebViewLoading "+" openSearchFriendView =============>", key);
	 // Sets the type to search, so handleBack takes its search branch while the box is visible.
	 // The keyword is encoded in the URL, and load false only builds currentUrl. The listener is
	 // registered again on every call.
	 VSCommunityConfig.currentWebViewLoadingType = LoadingType.LoadingType_doSearchFriend;
     SearchFriendParams sf = new SearchFriendParams();
	 sf.loginId= VscUserinfoSession.getLoginRequestId();
	 sf.requestId= RequestIdUtil.create();
	 sf.keyword= key;
	 sf.userId=VscUserinfoSession.getUserID();
	 currentUrl = String.format(VSCommunityConfig.Loading_webView_url_SearchFriend, sf.loginId,sf.userId,EncodeUtil.encode(sf.keyword),sf.requestId,sf.sign());
	 if (load) {
		 loadUrlInWebView(currentUrl);
	 }
	 if (searchMode) {
		 setSearchMode(true);
	 }
	 completeButton.setOnClickListener(this);
}



}
