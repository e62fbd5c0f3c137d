package com.midadex.videoslide.network.callback;

/** Result of a load that runs off the main thread; called on the loading thread. */
public interface LoadCallback {
    void onSuccess(Object result);

    void onFailed(String error);
}
