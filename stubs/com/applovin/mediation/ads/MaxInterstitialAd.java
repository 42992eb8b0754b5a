// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loads at once with no network and plays
// the display callbacks on showAd (see AdUnitState).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {

    private final AdUnitState state;

    public MaxInterstitialAd(String adUnitId, Context context) {
        state = new AdUnitState(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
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
