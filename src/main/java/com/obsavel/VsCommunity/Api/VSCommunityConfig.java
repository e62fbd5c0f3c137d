package com.obsavel.VsCommunity.Api;

import com.midadex.videoslide.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.xvideo.videoeditor.database.ConfigServer;

import security.digest.util.hash.UrlSigner;

/**
 * Community settings: what the community web page shows next, and the addresses of the community
 * server's pages, all built from the one server setting (ConfigServer.getBaseUrl()).
 */
public class VSCommunityConfig {

    public enum LoadingType {
        LoadingType_VideoList, LoadingType_MyAttention, LoadingType_MYFains,
        LoadingType_SystemMessageList, LoadingType_FindFriend, LoadingType_videoDetails,
        LoadingType_facebookFriend, LoadingType_Instagram, LoadingType_AppStore,
        LoadingType_doSearchFriend, LoadingType_SystemMessagDetails
    }

    public enum LoginType {
        webLoging
    }

    public static LoadingType currentWebViewLoadingType = LoadingType.LoadingType_VideoList;
    public static LoginType currentLoginType;
    public static String videoListTitle = "";
    /** -1 = no video list. */
    public static int tagId = -1;
    public static int videodetilsID;
    public static int MessageId;
    public static boolean isFormUserpage = false;
    public static boolean isFormVideolist = false;
    public static boolean isFollowingsOrFollowers = false;

    /** Page operations replayed after a login: like, share, badReviewVideo, comment, focusUser. */
    public static final String[] JavaScriptMethodNameArray = {
            "like", "share", "badReviewVideo", "comment", "focusUser"};

    private static final String BASE = ConfigServer.getBaseUrl();

    public static final String Loading_webView_url_VideoList =
            BASE + "/web/videoList.htm?tagId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_videoDetail =
            BASE + "/web/videoDetail.htm?videoId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_videoOperation =
            BASE + "/web/myFocus.htm?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_MobileFans =
            BASE + "/web/myFans.htm?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_FindFriend =
            BASE + "/web/findFriend.htm?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_SearchFriend =
            BASE + "/web/searchFriend.htm?loginId=%s&userId=%d&keyword=%s&requestId=%s&sign=%s";
    public static final String Loading_webView_url_SystemMessage =
            BASE + "/web/systemMessage.htm";
    public static final String Loading_webView_url_SystemMessageDetail =
            BASE + "/web/systemMessageDetail.htm?loginId=%s&userId=%d&messageId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_Connect_FB_friend =
            BASE + "/web/facebookFriend.htm?loginId=%s&userId=%d&provider=%s&fbToken=%s&requestId=%s&sign=%s";
    public static final String Loading_webView_url_Connect_Instagram =
            BASE + "/web/instagram.htm?requestId=%s&sign=%s";
    public static final String BOUND_USER_INFO_URL = BASE + "/user/boundUserInfo.htm";
    /** Avatar upload; %d = user id. */
    public static final String photo_URL = BASE + "/user/uploadIcon.htm?userId=%d";

    /** Result of VsCommunityCheckVideoPlayUrl when a play address no longer answers. */
    public static final String CheckInstagramVideoPlayUrlErrorTag = "CheckVideoPlayUrlError";

    /**
     * Appends the parameters in key order as a query, then "sign": the digest of the values in
     * the same order followed by the salt, as the page addresses above are signed.
     */
    public static String getSignUrl(String url, Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            values.append(e.getValue());
        }
        String salt = StringUtil.transform("YOUR_SIGN_SALT", 3, "UTF-8");
        String sign = UrlSigner.sign(values + salt, "UTF-8");
        return url + (url.contains("?") ? "&" : "?") + query + (query.length() == 0 ? "" : "&") + "sign=" + sign;
    }
}
