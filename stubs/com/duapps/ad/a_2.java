// Stand-in for the DU Apps ad SDK (com.duapps.ad, names as the app uses them): the SDK is not
// rebuilt.
package com.duapps.ad;

/**
 * Why a load gave no ad; a() is the error message.
 */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
