package com.midadex.videoslide.umengpush;

import android.app.IntentService;
import android.content.Intent;

import com.midadex.videoslide.tool.LogUtil;

/**
 * The service that push messages are handed to (MainActivity2 registers it with
 * PushAgent.setPushIntentServiceClass). The messages carry nothing that the app acts on; each is
 * logged.
 */
public class MyPushIntentService extends IntentService {

    public MyPushIntentService() {
        super("MyPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.info("MyPushIntentService", "push message:" + intent);
    }
}
