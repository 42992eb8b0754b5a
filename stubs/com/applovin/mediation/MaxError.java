// Stand-in for the AppLovin MAX SDK's MaxError: a code and message given to failure callbacks.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
