/*
 * Owns one adaptive MAX banner view, pinned to the bottom of the activity's content view, that
 * loads after an Amazon bid request and is shown or hidden on demand. initBanner builds the view.
 * requestAmazonBid attaches the bid response or error to the view and then calls loadBanner. The
 * view stays hidden until the first ad loads, and show and hide toggle visibility together with
 * auto-refresh. Load failures retry with exponential backoff through retryCount, and load and
 * display outcomes reach the listener as AD_BANNER events.
 */
package hct.color.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.R;

import hct.color.log.Logger;

import java.util.concurrent.TimeUnit;

public class BannerAd extends AdUnitBase implements MaxAdViewAdListener {

    /**
     * Null until initBanner runs; the show, hide, load and revenue methods check it through
     * isBannerCreated.
     */
    private MaxAdView bannerView;
    /**
     * Becomes true on the first successful load and is never reset; until then, each load keeps
     * the view hidden.
     */
    private boolean loaded;
    /**
     * Set by createBanner; makes getBannerHeight use the adaptive height instead of the fixed
     * banner_height dimen.
     */
    private boolean adaptive;

    private void createBanner(Activity activity) {
        bannerView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
        bannerView.setListener(this);
        // The adaptive banner height comes in dp, so it is converted to pixels for the full-width
        // layout params.
        int height = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, height);

        // Stretch to the width of the screen for banners to be fully functional
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        params.gravity = Gravity.BOTTOM;
        bannerView.setLayoutParams(params);

        bannerView.setExtraParameter("adaptive_banner", "true");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bannerView);
        adaptive = true;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        if (bannerView != null) {
            bannerView.setRevenueListener(listener);
        }
    }

    /**
     * Returns pixels. In adaptive mode the dp height goes through dpToPx, so 50 dp on a density-2
     * screen gives 100 px; otherwise it returns the banner_height dimen.
     */
    public int getBannerHeight(Activity activity) {
        if (adaptive) {
            return AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        }
        return activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
    }

    /**
     * Stops auto-refresh as well as hiding, so a hidden banner does not keep refreshing.
     */
    public void hideBanner() {
        if (isBannerCreated()) {
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
        }
    }

    public void initBanner(Activity activity, AdEventListener listener) {
        this.listener = listener;
        createBanner(activity);
        Logger.logError("init max banner finish");
    }

    protected boolean isBannerCreated() {
        return bannerView != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Hides the view while no ad has loaded yet, so an empty banner area is not shown while the
     * asynchronous load runs.
     */
    public void loadBanner() {
        if (isBannerCreated()) {
            bannerView.loadAd();

            if (!loaded) {
                hideBanner();
            }
        }
    }

    /**
     * Requests an Amazon bid at the standard MAX banner size. Either outcome is stored on the view
     * as a local extra parameter before loadBanner, so MAX receives the bid or the error.
     * bannerView must exist by the time a callback fires.
     */
    public void requestAmazonBid(Context context) {
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
        DTBAdSize adSize = new DTBAdSize(size.getWidth(), size.getHeight(), "YOUR_AMAZON_BANNER_SLOT_ID");

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(adSize);
        adLoader.loadAd(
                new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        bannerView.setLocalExtraParameter("amazon_ad_error", adError);
                        loadBanner();
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        bannerView.setLocalExtraParameter("amazon_ad_response", adResponse);
                        loadBanner();
                    }
                }
        );
    }

    /**
     * Acts only when the view is not already visible, so repeated calls do not restart
     * auto-refresh.
     */
    public void showBanner() {
        if (isBannerCreated() && bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startAutoRefresh();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_FAILED, AdEventListener.AdType.AD_BANNER);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        listener.onAdPlayState(AdEventListener.AdPlayState.AD_PLAY_SUCCESS, AdEventListener.AdType.AD_BANNER);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    /**
     * Retries after 2^n seconds, where n is the incremented retryCount capped at 6: 2, 4, 8, 16,
     * 32 and 64 s, then 64 s on every later failure. The Handler uses the looper of the thread
     * that delivers the callback.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        final Handler retryHandler = new Handler();

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++retryCount))));

        // The failure is reported with a null ad.
        listener.onAdLoadState(null, AdEventListener.AdLoadState.AD_LOAD_FAILED, AdEventListener.AdType.AD_BANNER);
    }

    /**
     * The first load hides the view and leaves revealing it to showBanner; later loads keep the
     * current visibility. Resetting retryCount restarts the backoff at 2 s.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        Logger.logWithTag("UnityAppLovinSdk", "ad channel: " + ad.getNetworkName());

        if (!loaded) {
            hideBanner();
        }

        loaded = true;
        retryCount = 0;

        listener.onAdLoadState(ad, AdEventListener.AdLoadState.AD_LOAD_SUCCESS, AdEventListener.AdType.AD_BANNER);
    }
}
