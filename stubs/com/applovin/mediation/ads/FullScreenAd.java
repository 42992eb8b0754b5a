// Shared surface of the AppLovin MAX full-screen ad stand-ins (MaxInterstitialAd, MaxRewardedAd):
// each call goes to the unit's AdUnitState.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullScreenAd {

    final AdUnitState state;

    FullScreenAd(String adUnitId, MaxAdFormat format) {
        state = new AdUnitState(adUnitId, format);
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
