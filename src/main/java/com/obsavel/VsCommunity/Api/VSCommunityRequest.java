/*
 * Prepares and dispatches community API requests through shared static state. putParam stamps the
 * request with a fresh request id, wraps it in a VsCommunityRequestParam and stores it in
 * RequestParamTable under its action id. initParam then stores the caller's callback in
 * callbackTable under that same id and builds one VsCommunityHttpRequestThread, which sendRequest
 * starts. When a response arrives, its JSON "actionId" and "retCode" pick the callback through
 * doCallBack. Callers must call putParam before sendRequest, and because the thread field holds
 * only the latest build, preparing a second request before sending the first replaces the first
 * one.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.LoadingDialog;
import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 每一次android需要参数化AsyncRequest时，都需要使用该方法进行参数化
public class VSCommunityRequest {
    /**
     * Created on the first getInstance call; the tables and thread it works on are static, so
     * every instance shares them.
     */
    private static VSCommunityRequest _CommunityRequest = null;
    /**
     * Holds one callback per action id; a later request for the same action replaces the earlier
     * callback, so a response still pending for that action reaches the newer one.
     */
    public static HashMap<String,VSApiInterFace> callbackTable = new HashMap<String,VSApiInterFace>();
    private static VSApiInterFace _ApiInterFaceCallBack = null;
    /**
     * Holds only the thread built by the latest initParam call, and that is the thread sendRequest
     * starts.
     */
    private static VsCommunityHttpRequestThread mCommunityHttpRequestThread = null;
    public static HashMap<String,VsCommunityRequestParam> RequestParamTable = new HashMap<String,VsCommunityRequestParam>();
    protected static final String TAG = "VSCommunityRequest";
    /**
     * Set by each putParam and read by sendRequest for its connectivity check.
     */
    public static Context mContext = null;
    private static LoadingDialog progressDialog = null;
    public static final int show_pd = 1000;
    public static final int cancel_pd = 1001;

    public VSCommunityRequest()
    {

    }

    public void putParam(BaseRequestParam param, Context context,
                         VSApiInterFace apiInterFace) {
        if (param == null) {
            try {
                throw new NullPointerException("VSCommunityRequest request param is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext = context;
        LogUtil.d("LoadingDialog call ", "show()" + param.getActionId());
        // The request id comes from VSCommunityUtils and is written onto param itself, so the
        // wrapped data carries it.
        param.setRequestId(VSCommunityUtils.getRequestID(context));
        VsCommunityRequestParam vsc = new VsCommunityRequestParam();
        vsc.setActionID(param.getActionId());
        vsc.setData(param);
        vsc.setParam_type(param.getParam_type());

        // save the request id
        if(vsc.getActionID().equals("/user/login.htm") || vsc.getActionID().equals("/user/register.htm"))
        {
            // For login and register, this overload also saves the id under a shared-preferences
            // key; the UI overload below only sets it in the session.
            VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_LoginID", param.getRequestId());
            VscUserinfoSession.setLoginRequestId(param.getRequestId());
        }

        if(RequestParamTable.get(vsc.getActionID()) != null)
        {
            RequestParamTable.remove(vsc.getActionID());
        }

        // Keying by action id keeps one pending param per action, matching the single callback
        // slot in callbackTable.
        RequestParamTable.put(vsc.getActionID(), vsc);

        initParam(vsc.getActionID(), apiInterFace);
    }


    public void putParam(BaseRequestParam param, Context context, VSCommunityUI communityUI,
                         VSApiInterFace apiInterFace) {
        mContext = context;
        param.setRequestId(VSCommunityUtils.getRequestID(context));
        VsCommunityRequestParam vsc = new VsCommunityRequestParam();
        vsc.setActionID(param.getActionId());
        vsc.setData(param);
        vsc.setParam_type(param.getParam_type());

        // save the request id
        if(vsc.getActionID().equals("/user/login.htm") || vsc.getActionID().equals("/user/register.htm"))
        {
            VscUserinfoSession.setLoginRequestId(param.getRequestId());
        }

        if(RequestParamTable.get(vsc.getActionID()) != null)
        {
            RequestParamTable.remove(vsc.getActionID());
        }

        RequestParamTable.put(vsc.getActionID(), vsc);

        // Passes communityUI on to the request thread; otherwise it follows the same steps as the
        // first overload.
        initParam(vsc.getActionID(), communityUI,apiInterFace);
    }

    private static void addcallbackTable(String actionID,VSApiInterFace apiInterFace)
    {
        if(callbackTable.get(actionID) != null)
        {
            callbackTable.remove(actionID);
        }
        callbackTable.put(actionID,apiInterFace);
    }

    public static VSCommunityRequest getInstance() {
        if (_CommunityRequest == null)
            _CommunityRequest = new VSCommunityRequest();

        return _CommunityRequest;
    }

    public static void initParam(final String actionID,VSApiInterFace apiInterFace) {
        // The callback is registered first so the listener can find it by action id; the thread is
        // only built here and is not started.
        addcallbackTable(actionID, apiInterFace);
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID), new VSAsyncRequestEntity.ResponseListener() {
                    @Override
                    public void ResponseCallBack(final String result) {
                        try {
                            LogUtil.d(TAG, "ResponseCallBack为" + result);

                            // A null or empty body reports ("", 0, "") to the callback registered
                            // for the requesting action.
                            if(result == null || result.length() == 0) {
                                _ApiInterFaceCallBack = callbackTable.get(actionID);
                                _ApiInterFaceCallBack.VideoShowActionApiCallBake("",0, "");
                            }
                            else {
                                JSONObject jb = new JSONObject(result);
                                // A parsed body is routed by the actionId inside the response, not
                                // by the action that sent it; for example
                                // {"actionId":"/user/login.htm","retCode":"0"} goes to the login
                                // callback with retCode 0.
                                doCallBack(jb.getString("actionId"), Integer.valueOf(jb.getString("retCode")), result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or lacks either field, still answers the
                            // requesting action with ("", 0, "") when a callback is registered for
                            // it.
                            _ApiInterFaceCallBack = callbackTable.get(actionID);
                            if(_ApiInterFaceCallBack != null)
                                _ApiInterFaceCallBack.VideoShowActionApiCallBake("",0,"");
                        }
                    }
                });
    }


    public static void initParam(final String actionID,final VSCommunityUI communityUI,VSApiInterFace apiInterFace) {
        addcallbackTable(actionID,apiInterFace);
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID),communityUI,new VSAsyncRequestEntity.ResponseListener() {
                    @Override
                    public void ResponseCallBack(final String result) {
                        try {
                            if(result == null || result.length() == 0)
                            {
                                _ApiInterFaceCallBack = callbackTable.get(actionID);
                                _ApiInterFaceCallBack.VideoShowActionApiCallBake("",0,"");
                            }
                            else {

                                JSONObject jb = new JSONObject(result);
                                doCallBack(jb.getString("actionId"), Integer.valueOf(jb.getString("retCode")), result);
                            }
                        } catch (JSONException e) {
                            // In this overload a parse failure is only logged, and no callback
                            // fires.
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void sendRequest(String ActionID) {

        // With no network the thread is not started, so no callback is ever made for that request.
        if (VSCommunityUtils.isConnectNetWork(mContext, false)) {
            mCommunityHttpRequestThread.start();
        }
    }

    private static void doCallBack(String actionID, int retCode, String result) {

        // A response whose action id has no registered callback is dropped without any notice.
        if (callbackTable.size() != 0) {

            _ApiInterFaceCallBack = callbackTable.get(actionID);
            if(_ApiInterFaceCallBack != null)
                _ApiInterFaceCallBack.VideoShowActionApiCallBake(actionID,retCode,result);
        }
    }
}
