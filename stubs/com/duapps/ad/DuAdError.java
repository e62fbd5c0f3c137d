// Stand-in for the DU Apps ad SDK (com.duapps.ad): the SDK is not rebuilt.
package com.duapps.ad;

/**
 * Why a load gave no ad.
 */
public class DuAdError {
    private final String message;

    public DuAdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
