package com.obsavel.VsCommunity.Api;

/** Reply of a community server action: its actionId, retCode (1 = success) and the whole body. */
public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionId, int retCode, String body);
}
