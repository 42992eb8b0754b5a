// Stand-in for the Amazon Publisher Services SDK's AdError: why a bid request failed.
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        NETWORK_ERROR,
        REQUEST_ERROR
    }

    private final String message;

    public AdError(ErrorCode code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
