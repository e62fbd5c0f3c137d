// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the SDK is not rebuilt;
// this stand-in never fills an ad.
package com.facebook.ads;

/**
 * Why a load gave no ad.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
