// Stand-in for the Adjust SDK's AdjustConfig: holds the app token, environment, flags and the
// attribution listener for the offline Adjust stand-in.
package com.adjust.sdk;

import android.content.Context;

/**
 * The context argument is ignored, and the token and environment are stored as given, without
 * validation.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public boolean sendInBackground;
    public boolean needsCost;

    private final String appToken;
    private final String environment;
    private OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return attributionListener;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    @Override
    public String toString() {
        return "AdjustConfig{appToken=" + appToken + ", environment=" + environment
                + ", sendInBackground=" + sendInBackground + ", needsCost=" + needsCost + "}";
    }
}
