// Stand-in for the Google Play in-app billing helper (com.obsavel.iab.util): the store is not
// rebuilt; this stand-in answers as the store does for a user who has bought nothing.
package com.obsavel.iab.util;

/**
 * Outcome of a billing operation: response 0 is success, any other value a failure.
 */
public class IabResult {
    public static final int RESPONSE_OK = 0;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
