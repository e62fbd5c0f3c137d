package com.obsavel.VsCommunity.Api;

import com.google.gson.Gson;
import com.midadex.videoslide.network.ApiClient;
import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;

/**
 * Sends one community request: the request bean as JSON (Gson) POSTed to the server base address
 * plus its actionId (ApiClient). The listener gets the reply body on this thread, or "" when the
 * server cannot be reached or does not answer 200.
 */
public class VsCommunityHttpRequestThread extends Thread {
    private final VsCommunityRequestParam param;
    private final VSAsyncRequestEntity.ResponseListener listener;

    public VsCommunityHttpRequestThread(VsCommunityRequestParam param,
                                        VSAsyncRequestEntity.ResponseListener listener) {
        this.param = param;
        this.listener = listener;
    }

    public VsCommunityHttpRequestThread(VsCommunityRequestParam param, VSCommunityUI communityUI,
                                        VSAsyncRequestEntity.ResponseListener listener) {
        this(param, listener);
    }

    @Override
    public void run() {
        String result = ApiClient.post(param.getActionID(), new Gson().toJson(param));
        if (listener != null) {
            listener.ResponseCallBack(result == null ? "" : result);
        }
    }
}
