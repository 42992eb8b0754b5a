// Stand-in for the AppLovin MAX SDK's MaxAdView banner: a plain FrameLayout; each loadAd reports
// onAdLoaded and then one paid impression to the revenue listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdView extends FrameLayout {

    private final AdUnitState state;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        state = new AdUnitState(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        state.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        state.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        state.extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        state.localExtras.put(key, value);
    }

    public void loadAd() {
        MaxAd ad = state.load();
        state.paid(ad);
    }

    // No refresh timer runs here; the calls are only logged.
    public void startAutoRefresh() {
        Log.d("MaxAd", "banner " + state.adUnitId + " auto-refresh on");
    }

    public void stopAutoRefresh() {
        Log.d("MaxAd", "banner " + state.adUnitId + " auto-refresh off");
    }
}
