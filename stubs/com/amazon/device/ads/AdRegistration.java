// Stand-in for the Amazon Publisher Services SDK's AdRegistration: keeps the app key it is given;
// network info, MRAID versions and MRAID policy are accepted and not kept.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {

    private static AdRegistration instance;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    // A different app key replaces the registration.
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
            Log.d("AmazonAds", "registered app key " + appKey);
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
