// Stand-in for the Amazon Publisher Services SDK's AdRegistration: keeps the app key, network
// info, MRAID versions and MRAID policy it is given.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {

    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;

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

    public String getAppKey() {
        return appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static DTBAdNetworkInfo getAdNetworkInfo() {
        return adNetworkInfo;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions == null ? null : versions.clone();
    }

    public static String[] getMRAIDSupportedVersions() {
        return mraidVersions == null ? null : mraidVersions.clone();
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static MRAIDPolicy getMRAIDPolicy() {
        return mraidPolicy;
    }
}
