// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loads at once with no network and plays
// the display callbacks on showAd (see AdUnitState).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullScreenAd {

    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        state.listener = listener;
    }
}
