// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit id; loads at once
// with no network and plays the display and reward callbacks on showAd (see AdUnitState).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final AdUnitState state;

    private MaxRewardedAd(String adUnitId) {
        state = new AdUnitState(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    // Test hook: forgets every unit.
    public static synchronized void reset() {
        INSTANCES.clear();
    }

    public void setListener(MaxRewardedAdListener listener) {
        state.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        state.revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        state.localExtras.put(key, value);
    }

    public void loadAd() {
        state.load();
    }

    public boolean isReady() {
        return state.isReady();
    }

    public void showAd() {
        state.show();
    }

    public void destroy() {
        state.destroy();
    }
}
