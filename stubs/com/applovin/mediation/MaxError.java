// Stand-in for the AppLovin MAX SDK's MaxError: the error given to failure callbacks.
package com.applovin.mediation;

public interface MaxError {
}
