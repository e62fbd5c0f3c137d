/*
 * Bridges a WebView page to native code: each @JavascriptInterface method is called from page
 * script, off the UI thread, and most of them turn their arguments into an android.os.Message with
 * a numeric what code sent to mWebHandler, so the handler's owner does the real work on its own
 * thread. A few calls act directly instead: they clear or fill VscUserinfoSession, start the
 * login, SMS or email activity, copy to the clipboard or show a toast. Video link checks run
 * through VsCommunityCheckVideoPlayUrl, whose callback reports back as message 1009 carrying a
 * CheckVideoUrlResultParam. mWebHandler must be non-null before any message-sending call, since
 * none of them checks it.
 */
package com.obsavel.VsCommunity.Api;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.midadex.videoslide.R;
import com.midadex.videoslide.activity.VsCommunityLoginActivity;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.obsavel.VsCommunity.entity.CheckVideoUrlResultParam;
import com.obsavel.VsCommunity.entity.ResetOperationParam;

import org.json.JSONException;
import org.json.JSONObject;

public class VSCommunityJavaScript {

    /**
     * Receives every message this class sends, using the codes from 1000 up to 1013 seen below;
     * what each code does is decided by the handler's owner.
     */
    private Handler mWebHandler = null;
    private  Context mContext = null;
    /**
     * Optional; when it is null, notifyVideoEnd leaves fullscreen handling alone.
     */
    private  VsCommunityVideoWebChromeClient videoEnabledWebChromeClient;
    public final static int Fail = 0;
    public final static int sccess = 1;

    public VSCommunityJavaScript(Handler handler, Context context,VsCommunityVideoWebChromeClient mVideoEnabledWebChromeClient)
    {
        this.mContext = context;
        this.mWebHandler = handler;
        this.videoEnabledWebChromeClient = mVideoEnabledWebChromeClient;
    }


    @JavascriptInterface
    public void notifyVideoEnd()
    {
        Log.d("___", "GOT IT");
        // We need to run this code when the video has ended in order to
        // bring the app out of fullscreen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Posted to the main looper because bridge calls arrive on a background thread while
            // onHideCustomView changes views; the null check happens when the posted task runs,
            // not when the call arrives.
            public void run() {
                if(videoEnabledWebChromeClient != null)
                {
                    videoEnabledWebChromeClient.onHideCustomView();
                }
            }
        });
    }

    @JavascriptInterface
    public void getVideoID(int videoId)
    {
        LogUtil.d("VSCommunityJavaScript ============>VideoId=", String.valueOf(videoId));
        // The id travels as arg1 of code 1000; getSystemMessageId and getUserId below follow the
        // same shape with codes 1006 and 1001.
        Message msg = new Message();
        msg.what = 1000;
        msg.arg1 = videoId;
        mWebHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getSystemMessageId(int messageId) {
        LogUtil.d("VSCommunityJavaScript ============>getSystemMessageId=", String.valueOf(messageId));
        Message msg = new Message();
        msg.what = 1006;
        msg.arg1 = messageId;
        mWebHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getUserId(int userId)
    {
        LogUtil.d("VSCommunityJavaScript ============>userID=",String.valueOf(userId));
        Message msg = new Message();
        msg.what = 1001;
        msg.arg1 = userId;
        mWebHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void doShare(String videoUrl, int videoID)
    {
        LogUtil.d("VSCommunityJavaScript ============>doShare", String.format("videoUrl = %s ,videoID = %d", videoUrl, videoID));
        // Unlike the id-only calls, the video id goes in arg2 and the URL in obj, so the code 1003
        // handler has to read arg2; for example doShare(url, 7) gives arg1 0 and arg2 7.
        Message msg = new Message();
        msg.what = 1003;
        msg.obj = videoUrl;
        msg.arg2 = videoID;
        mWebHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void resetLoging()
    {
        // The stored user session is cleared before code 1005 is sent, and this form sends no obj,
        // so the handler must accept a null obj for 1005.
        VscUserinfoSession.clearCurrentUserSession();
        Message message = new Message();
        message.what = 1005;
        mWebHandler.sendMessage(message);

    }

    @JavascriptInterface
    public void resetLoging(String msg)
    {
        // Same as the no-argument form, but the message carries a ResetOperationParam holding only
        // msg.
        VscUserinfoSession.clearCurrentUserSession();
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setMsg(msg);
        Message message = new Message();
        message.what = 1005;
        message.obj = resetOperationParam;
        mWebHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void resetLoging(String msg, String OperationName)
    {
        // This overload and the ones after it send code 1005 without clearing VscUserinfoSession;
        // only the zero- and one-argument forms clear it.
        LogUtil.d("VSCommunityJavaScript ============>resetLoging=",String.format("OperationName=%s" , OperationName));
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setOperationName(OperationName);
        resetOperationParam.setMsg(msg);
        Message message = new Message();
        message.obj = resetOperationParam;
        message.what = 1005;
        mWebHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void resetLoging(String msg,String OperationName,int focusedUserId)
    {
        LogUtil.d("VSCommunityJavaScript ============>resetLoging=",String.format("OperationName=%s,focusedUserId=%d" , OperationName,focusedUserId));
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setOperationName(OperationName);
        resetOperationParam.setFocusedUserId(focusedUserId);
        resetOperationParam.setMsg(msg);
        Message message = new Message();
        message.obj = resetOperationParam;
        message.what = 1005;
        mWebHandler.sendMessage(message);
    }

    public void resetLoging(String msg,String OperationName,int videoId,boolean isLike)
    {
        LogUtil.d("VSCommunityJavaScript ============>resetLoging=",String.format("OperationName=%s,videoId=%d,isLike=%s" , OperationName,videoId,String.valueOf(isLike)));
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setOperationName(OperationName);
        resetOperationParam.setVideoId(videoId);
        resetOperationParam.setLike(isLike);
        resetOperationParam.setMsg(msg);
        Message message = new Message();
        message.obj = resetOperationParam;
        message.what = 1005;
        mWebHandler.sendMessage(message);
    }

    public void resetLoging(String msg,String OperationName,int videoId,String url)
    {

        LogUtil.d("VSCommunityJavaScript ============>resetLoging=",String.format("OperationName=%s,videoId=%d,url=%s" , OperationName,videoId,String.valueOf(url)));
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setOperationName(OperationName);
        resetOperationParam.setVideoId(videoId);
        resetOperationParam.setMsg(msg);
        resetOperationParam.setUrl(url);
        Message message = new Message();
        message.obj = resetOperationParam;
        message.what = 1005;
        mWebHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void useFacebookLoging()
    {
        LogUtil.d("VSCommunityJavaScript ============>useFaceBookLoging=", "useFaceBookLoging");
        Intent mIntent = new Intent(mContext, VsCommunityLoginActivity.class);
        // The login type is set before startActivity, so it already holds webLoging when
        // VsCommunityLoginActivity starts.
        VSCommunityConfig.currentLoginType = VSCommunityConfig.LoginType.webLoging;
        mContext.startActivity(mIntent);

    }

    @JavascriptInterface
    public void sendMessage(int messageType)
    {
        LogUtil.d("VSCommunityJavaScript ============>sendMessage MessageType=", String.valueOf(messageType));

        // Type 1 opens the SMS composer and type 2 an email send intent; any other value is only
        // logged.
        if(messageType == 1)
        {
            sendMessage();
        }
        else if(messageType == 2)
        {
            sendEMail();
        }
    }

    @JavascriptInterface
    public void sendMessageToFacebookFriend(String UserName,String userId,String videoUrl)
    {
        LogUtil.d("VSCommunityJavaScript ============>sendMessageToFacebookFriend", String.format("OriginId=%s，friendName=%s,link=%s", UserName, userId, videoUrl));
        Message message = new Message();
        // The three strings are joined with '&' into one obj, for example ("ann", "42", "u") gives
        // "ann&42&u", so the code 1007 handler has to split it in that order.
        message.obj = UserName+"&"+userId+"&"+videoUrl;
        message.what = 1007;
        mWebHandler.sendMessage(message);
    }

    private void sendMessage()
    {
        // The smsto: URI has no number, so the user picks the recipient; the body text comes from
        // a string resource.
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        mIntent.putExtra("sms_body", mContext.getResources().getString(R.string.vsc_tellMy_friend));
        mContext.startActivity(mIntent);
    }

    private void sendEMail()
    {
        // Builds an ACTION_SEND intent with a fixed recipient list, and takes the subject and body
        // from string resources.
        Intent data=new Intent(Intent.ACTION_SEND);
        data.setAction(Intent.ACTION_SEND);
        data.setType("plain/text");
        String[] tos={"friend@example.com"};
        data.putExtra(Intent.EXTRA_EMAIL, tos);
        data.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.vsc_tellMy_friend_title));
        data.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.vsc_tellMy_friend));
        mContext.startActivity(data);
    }

    @JavascriptInterface
    public void getInstagramMessage(String InstagramUserId,String accessToken,String InstagramUserName)
    {
        LogUtil.d("VSCommunityJavaScript ============>getInstagramMessage", String.format("accesstoken=%s，uid=%s", "***", InstagramUserName));
        // Token, user id and name are stored in VscUserinfoSession before code 1008 is sent, so
        // they are already in the session when the handler runs.
        VscUserinfoSession.setInstagram_accesstoken(accessToken);
        VscUserinfoSession.setInstagram_userId(InstagramUserId);
        VscUserinfoSession.setInstagram_UserName(InstagramUserName);
        Message message = new Message();
        message.what = 1008;
        mWebHandler.sendMessage(message);

    }

    @JavascriptInterface
    public void checkVideoPlayUrl(String originId,String source,String access_token, String latestPlayUrl)
    {
        LogUtil.d("VSCommunityJavaScript ============>checkVideoPlayUrl", String.format("originId=%s ,sourceForm= %s,acces_token=%s",  originId,source,"***"));
        // Only the exact source strings "facebook" and "instagram" are handled; for any other
        // value no 1009 result message is sent.
        if(source.equals("facebook"))// 调用facebook URL
        {
            checkFacebookVideoPlayUrl(originId, access_token, latestPlayUrl);
        }
        else if(source.equals("instagram"))
        {
            checkInstagramVidoePlayUrl(originId, latestPlayUrl);
        }
    }

    private void checkFacebookVideoPlayUrl(final String originId,String access_token,final String latestPlayUrl)
    {

        // Asks the Graph API for the video object by originId, with the access token in the query
        // string; the check runs only once start() is called below.
        final String facebookVideoUrl = String.format("https://graph.facebook.com/v2.2/%s?access_token=%s",originId,access_token);
        VsCommunityCheckVideoPlayUrl vsCommunityCheckVideoPlayUrl = new VsCommunityCheckVideoPlayUrl(facebookVideoUrl, "facebook", new VsCommunityCheckVideoPlayUrl.OnCheckURLListener() {
            @Override
            public void CheckCallBake(String resultcode) {
                LogUtil.d("VSCommunityJavaScript ============>checkVideoPlayUrl", "facebook CheckCallBake");
                CheckVideoUrlResultParam checkVideoUrlResultParam = new CheckVideoUrlResultParam();
                checkVideoUrlResultParam.setSourceFrom("facebook");
                checkVideoUrlResultParam.setOriginId(originId);
                try {
                    // A response with a "source" field counts as still playable: that value
                    // becomes the new play URL and needDelete is false.
                    JSONObject jsonObject = new JSONObject(resultcode);
                    String LatestPlayUrl = jsonObject.getString("source");
                    checkVideoUrlResultParam.setNeedDelete(false);
                    checkVideoUrlResultParam.setLatestPlayUrl(LatestPlayUrl);
                    mWebHandler.obtainMessage(1009,checkVideoUrlResultParam).sendToTarget();
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();

                    try {
                        // Reached when "source" is missing or the body is not JSON; the body is
                        // parsed again for an "error" field, and only if it is present is a
                        // needDelete result sent, otherwise nothing reaches the handler.
                        JSONObject jsonObject = new JSONObject(resultcode);
                        String errorString = jsonObject.getString("error");
                        checkVideoUrlResultParam.setNeedDelete(true);
                        checkVideoUrlResultParam.setSourceFrom(latestPlayUrl);
                        mWebHandler.obtainMessage(1009,checkVideoUrlResultParam).sendToTarget();
                    }
                    catch (Exception ex2)
                    {
                        ex2.printStackTrace();

                    }
                }
            }
        });
        vsCommunityCheckVideoPlayUrl.start();
    }


    private void checkInstagramVidoePlayUrl(final String originId,final String latestPlayUrl)
    {
        // Here the stored play URL itself is checked instead of an API lookup, and a 1009 message
        // is sent for both outcomes.
        VsCommunityCheckVideoPlayUrl vsCommunityCheckVideoPlayUrl = new VsCommunityCheckVideoPlayUrl(latestPlayUrl, "instagram", new VsCommunityCheckVideoPlayUrl.OnCheckURLListener() {
            @Override
            public void CheckCallBake(String resultcode) {
                LogUtil.d("VSCommunityJavaScript ============>checkVideoPlayUrl", "Instagram CheckCallBake" + resultcode);
                CheckVideoUrlResultParam checkVideoUrlResultParam = new CheckVideoUrlResultParam();
                checkVideoUrlResultParam.setSourceFrom("instagram");
                checkVideoUrlResultParam.setLatestPlayUrl(latestPlayUrl);
                checkVideoUrlResultParam.setOriginId(originId);
                // Only a result equal to VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag
                // marks the video for deletion; any other result keeps it with the same
                // latestPlayUrl.
                if(resultcode.equals(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag))
                {
                        checkVideoUrlResultParam.setNeedDelete(true);
                        mWebHandler.obtainMessage(1009,checkVideoUrlResultParam).sendToTarget();
                }
                else
                {
                    checkVideoUrlResultParam.setNeedDelete(false);
                    mWebHandler.obtainMessage(1009,checkVideoUrlResultParam).sendToTarget();

                }
            }
        });
        vsCommunityCheckVideoPlayUrl.start();
    }



    @JavascriptInterface
    public void CopyVideoPlayURL(String webURL)
    {
        LogUtil.d("VSCommunityJavaScript ============>CopyVideoPlayURL ",webURL);
        // With a null context nothing is copied and no toast is shown.
        if(mContext != null) {
			 //步骤一：从Context中获得系统剪切板管理器
            ClipboardManager mManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			 //步骤二：创建一个ClipData对象（Clip:夹子，夹子上可以夹很多样式的数据）
            ClipData mClipData = ClipData.newPlainText("hha", webURL);
			 //步骤三：将ClipData内容放到系统剪贴板中
            mManager.setPrimaryClip(mClipData);

            ToastUtil.showToast(R.string.vsc_copy_succes);
        }
    }

    @JavascriptInterface
    public void showErrorHint(String msg)
    {
        ToastUtil.showToast(msg);
    }

    @JavascriptInterface
    public void reLoadWebViewPage(int mType)
    {
        // A type of 0 is ignored; any other value goes to the handler as arg1 of code 1010.
        if(mType != 0) {
            LogUtil.d("VSCommunityJavaScript ============>reLoadWebViewPage ", String.valueOf(mType));
            Message message = new Message();
            message.arg1 = mType;
            message.what = 1010;
            mWebHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void reLoadVideoListWebViewPage(int videoTag)
    {
        LogUtil.d("VSCommunityJavaScript ============>reLoadVideoListWebViewPage  videoTag",String.valueOf(videoTag));
        // obtainMessage takes a Message from the pool; videoTag goes in arg1 and arg2 is always 0.
        mWebHandler.obtainMessage(1012,videoTag,0).sendToTarget();
    }

    @JavascriptInterface
    public int getVsCommunityUserId()
    {
        LogUtil.d("VSCommunityJavaScript ============>getVsCommunityUserId ", String.valueOf(VscUserinfoSession.getUserID()));
        // Returns synchronously to the calling script, which receives the int as a JavaScript
        // number.
        return VscUserinfoSession.getUserID();
    }

    @JavascriptInterface
    public void showTipsAlter(String url)
    {
        LogUtil.d("VSCommunityJavaScript ============>showTipsAlter ", url);
        // The URL is handed over as obj of code 1011.
        mWebHandler.obtainMessage(1011,url).sendToTarget();
    }

    @JavascriptInterface
    public void showEdToast(String msg)
    {
        ToastUtil.showToast(msg);
    }

    @JavascriptInterface
    public void confirm(String str,String whichClick,int nickId,String attenUser)
    {
        LogUtil.d("VSCommunityJavaScript ============>confirm",String.format("confirmMsg=%s，OperationName=%s,nickname=%s,focusId=%d",str,whichClick,attenUser,nickId));
        // Reuses ResetOperationParam to carry the confirm data: str becomes msg, whichClick the
        // operation name, nickId the focus id and attenUser the nickname, all sent as code 1013.
        ResetOperationParam resetOperationParam = new ResetOperationParam();
        resetOperationParam.setMsg(str);
        resetOperationParam.setOperationName(whichClick);
        resetOperationParam.setFocusId(nickId);
        resetOperationParam.setNickname(attenUser);
        mWebHandler.obtainMessage(1013, resetOperationParam).sendToTarget();
    }

}
