// Stand-in for Google Play services' ApiException: a failed API call whose message starts with
// its status code (e.g. 12501 when the user cancels sign-in).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
    }
}
