// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit id; loads at once
// with no network and plays the display and reward callbacks on showAd (see AdUnitState).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullScreenAd {

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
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
}
