/*
 * Wraps one MAX interstitial whose first load waits on an Amazon video bid. The ad is held in a
 * static field shared by all instances. preloadAd sends the bid only on its first call in the
 * process and attaches the result before loading; later calls load directly. The ad reloads after
 * it is hidden or fails to display, and load failures retry with exponential backoff. Load and
 * display outcomes reach the listener as AD_INTERSTITIAL events.
 */
package hct.color.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import hct.color.log.Logger;

import java.util.concurrent.TimeUnit;

public class InterstitialAd extends AdUnitBase implements MaxAdListener {

    /**
     * Static, so each initInterstitial replaces the ad used by every instance.
     */
    private static MaxInterstitialAd maxInterstitialAd;
    /**
     * Static; once the first preload clears it, later preloads by any instance skip the Amazon
     * bid.
     */
    private static boolean firstLoad = true;

    public void setRevenueListener(MaxAdRevenueListener listener) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setRevenueListener(listener);
        }
    }

    public void destroyAd() {
        if (isCreated()) {
            maxInterstitialAd.destroy();
        }
    }

    /**
     * preloadAd requires this to have run, because it calls maxInterstitialAd directly.
     */
    public void initInterstitial(final Activity activity, AdEventListener listener) {
        maxInterstitialAd = new MaxInterstitialAd(AdIds.getPrimaryUnitId(), activity);
        maxInterstitialAd.setListener(this);
        this.listener = listener;
        Logger.logError("init max iv finish");
    }

    protected boolean isCreated() {
        return maxInterstitialAd != null;
    }

    public boolean isReady() {
        return isCreated() ? maxInterstitialAd.isReady() : false;
    }

    public void loadAd() {
        if (isCreated()) {
            maxInterstitialAd.loadAd();
        }
    }

    /**
     * Both bid outcomes lead to a load, so a failed bid does not block the interstitial; only the
     * attached extra parameter differs.
     */
    public void preloadAd(Context context) {
        if (firstLoad) {
            firstLoad = false;
            DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_INTERSTITIAL_SLOT_ID"));
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    maxInterstitialAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse adResponse) {
                    maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    maxInterstitialAd.loadAd();
                }
            });
        } else {
            maxInterstitialAd.loadAd();
        }
    }

    /**
     * AD_PLAY_TRIGGER is reported right after showAd is called, before any display callback,
     * whether or not an ad was ready.
     */
    public void showAd() {
        if (isCreated()) {
            maxInterstitialAd.showAd();
            listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_TRIGGER, AdEventListener.AdType.AD_INTERSTITIAL);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    /**
     * A failed display starts a reload at once, so a fresh ad can be ready for the next attempt.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        loadAd();

        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_FAILED, AdEventListener.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_SUCCESS, AdEventListener.AdType.AD_INTERSTITIAL);
    }

    /**
     * Reloads after each close so another ad is ready for the next show.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        loadAd();
    }

    /**
     * The backoff delay is 2^min(6, retryCount + 1) seconds: 2 s after the first failure and 64 s
     * from the sixth onward. onAdLoaded resets the count.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        final Handler retryHandler = new Handler();

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++retryCount))));

        listener.onAdLoadState(null, AdEventListener.AdLoadState.AD_LOAD_FAILED, AdEventListener.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        retryCount = 0;
        listener.onAdLoadState(ad, AdEventListener.AdLoadState.AD_LOAD_SUCCESS, AdEventListener.AdType.AD_INTERSTITIAL);
    }
}
