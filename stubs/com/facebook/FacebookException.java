// Stand-in for the Facebook SDK's FacebookException: an error reported by a Facebook flow.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
