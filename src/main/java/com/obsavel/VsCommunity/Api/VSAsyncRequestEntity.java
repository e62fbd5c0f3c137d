package com.obsavel.VsCommunity.Api;

/** Holder of the raw-reply listener of a community request thread. */
public class VSAsyncRequestEntity {

    public interface ResponseListener {
        /** The reply body, or "" when the server could not be reached or answered an error. */
        void ResponseCallBack(String result);
    }
}
