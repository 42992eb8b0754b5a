// Shared core of the AppLovin MAX ad-unit stand-ins: load makes a local ad at once (no network),
// show plays the display/revenue/reward/hide callbacks in order on the calling thread.
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

final class AdUnitState {

    private static final String TAG = "MaxAd";

    final String adUnitId;
    final MaxAdFormat format;
    final Map<String, Object> localExtras = new HashMap<>();
    final Map<String, String> extras = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    AdUnitState(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    boolean isReady() {
        return loaded != null;
    }

    MaxAd load() {
        // Loads at once with no request and a fixed per-format revenue, whereas the real SDK
        // fetches over the network and later calls onAdLoaded or onAdLoadFailed.
        loaded = new LoadedAd(format, adUnitId, revenueFor(format));
        Log.d(TAG, format.getLabel() + " " + adUnitId + " loaded, extras " + extras
                + ", local extras " + localExtras.keySet());
        if (listener != null) {
            listener.onAdLoaded(loaded);
        }
        return loaded;
    }

    void show() {
        MaxAd ad = loaded;
        if (ad == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(null, new Error());
            }
            return;
        }
        // Consumed before the callbacks, so a reload from onAdHidden makes the unit ready again.
        loaded = null;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        paid(ad);
        // The reward is granted as soon as the ad is shown, without the user watching anything.
        if (format == MaxAdFormat.REWARDED && listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
            rewarded.onRewardedVideoStarted(ad);
            rewarded.onRewardedVideoCompleted(ad);
            rewarded.onUserRewarded(ad, new Reward());
        }
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }

    void paid(MaxAd ad) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    void destroy() {
        loaded = null;
    }

    // USD per impression, i.e. eCPM / 1000: 0.5 banner, 5 interstitial, 10 rewarded.
    private static double revenueFor(MaxAdFormat format) {
        if (format == MaxAdFormat.BANNER) {
            return 0.0005;
        }
        return format == MaxAdFormat.REWARDED ? 0.01 : 0.005;
    }

    private static final class LoadedAd implements MaxAd {
        private final MaxAdFormat format;
        private final String adUnitId;
        private final double revenue;

        LoadedAd(MaxAdFormat format, String adUnitId, double revenue) {
            this.format = format;
            this.adUnitId = adUnitId;
            this.revenue = revenue;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            return "AppLovin";
        }

        @Override
        public double getRevenue() {
            return revenue;
        }
    }

    private static final class Error implements MaxError {
    }

    private static final class Reward implements MaxReward {
    }
}
