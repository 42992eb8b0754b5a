/*
 * Wraps one MAX rewarded ad unit and turns its callbacks into play and load states on the
 * AdEventListener passed to init. init must run first, because it obtains the ad for the secondary
 * unit id, registers this object as the ad's listener and stores the event listener. Until then,
 * load, show and destroy do nothing and isReady returns false. A load can start directly or after
 * a one-time DTB video bid whose result is attached to the ad. Failed loads retry with growing
 * delays, and a hidden ad triggers the next load, so a fresh ad is kept queued.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import hct.color.log.Logger;

import java.util.concurrent.TimeUnit;

public class MaxRewardedVideo extends AdUnitBase implements MaxRewardedAdListener {

    private MaxRewardedAd rewardedAd;
    /**
     * Static, so across all instances in the process only the first loadAmazonBid call sends the
     * bid request, and every later call loads straight away.
     */
    private static boolean firstAmazonRequest = true;

    public void setRevenueListener(MaxAdRevenueListener listener) {
        if(rewardedAd != null) {
            rewardedAd.setRevenueListener(listener);
        }
    }

    public void destroy() {
        if(isInitialized())
            rewardedAd.destroy();
    }

    public void init(Activity activity, AdEventListener listener) {
        rewardedAd = MaxRewardedAd.getInstance(AdIds.getSecondaryUnitId(), activity);
        rewardedAd.setListener(this);
        this.listener = listener;
        Logger.logError("init max rv finish");
    }

    protected boolean isInitialized() {
        return rewardedAd != null;
    }

    public boolean isReady() {
        if(isInitialized()) {
            return rewardedAd.isReady();
        } else {
            return false;
        }
    }

    public void loadAd() {
        if(isInitialized())
            rewardedAd.loadAd();
    }

    public void loadAmazonBid(Context context) {
        if (firstAmazonRequest) {
            firstAmazonRequest = false;
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_VIDEO_SLOT_UUID"));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    // Each outcome is attached under its own key before loading, so the MAX load
                    // starts only after the bid has answered, whether or not it succeeded.
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    rewardedAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    rewardedAd.loadAd();
                }
            });
        } else {
            rewardedAd.loadAd();
        }
    }

    public void showAd() {
        if(isInitialized())
            rewardedAd.showAd();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_FAILED, AdEventListener.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_SUCCESS, AdEventListener.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Reloading as soon as the shown ad closes keeps the next ad ready for isReady.
        loadAd();
    }

    /**
     * retryCount comes from the base class and grows with each failure. The first failure waits
     * 2^1 = 2 s and the second 4 s, and from the sixth on the wait stays at 2^6 = 64 s. The
     * listener hears about the failure at once, before the retry runs.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // exponential backoff, capped at 2^6 seconds
        int time = (int) Math.pow(2, (Math.min(6, ++retryCount)));
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis(time));
        listener.onAdLoadState(null, AdEventListener.AdLoadState.AD_LOAD_FAILED, AdEventListener.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Resetting here makes the next run of failures start again at the 2 second delay.
        retryCount = 0;
        listener.onAdLoadState(ad, AdEventListener.AdLoadState.AD_LOAD_SUCCESS, AdEventListener.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_REWARD_GOT, AdEventListener.AdType.AD_REWARD_VIDEO);
    }
}
