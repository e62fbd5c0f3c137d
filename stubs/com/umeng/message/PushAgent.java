// Stand-in for Umeng push (com.umeng.message): the service is not rebuilt; the agent registers
// nowhere, so no push message ever arrives.
package com.umeng.message;

import android.content.Context;

/**
 * The app's connection to the push service.
 */
public class PushAgent {
    private static PushAgent instance;

    private boolean enabled;
    private Class<?> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        enabled = true;
    }

    /**
     * The service that would receive push messages.
     */
    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }
}
