// Stand-in for Google's User Messaging Platform FormError: an error code and message.
package com.google.android.ump;

public class FormError {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
