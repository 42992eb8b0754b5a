/*
 * Coordinates consent gathering, SDK start-up and the rewarded, interstitial and banner units, and
 * relays their events and paid revenue to Unity and analytics. requestConsent starts a UMP consent
 * update, and its callbacks call initSdk. initSdk configures the AppLovin SDK; when the SDK
 * finishes initializing, the callback creates the units, attaches revenue listeners and sets
 * sdkReady. A startAd call made before that point is queued in pendingTasks and replayed from the
 * init callback, so callers need not wait for the SDK. The handle*Action methods return false
 * until the matching unit exists, and the units report back through the AdEventListener methods
 * here.
 */
package hct.color.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import hct.color.SDKManager;
import hct.color.tracking.adjust.AdjustTracker;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements AdEventListener {

    public enum AdAction {
        /**
         * 开启广告
         */
        AD_OPEN,
        /**
         * 关闭广告
         */
        AD_HIDE,
        /**
         * 判断广告是否可用
         */
        AD_IS_READY,
    }

    public enum AdTask {
        /**
         * 加载广告
         */
        TASK_LOAD_AD,
    }

    /**
     * Becomes true only inside the SDK initialization callback, after the units and their revenue
     * listeners are in place; initSdk and startAd both check it.
     */
    private boolean sdkReady;
    /**
     * initialized blocks a second initSdk call while initialization is still running; adsStarted
     * makes the load sequence in startAd run once.
     */
    private boolean adsStarted, initialized;

    /**
     * Last value read from the stored tc_b2b key, where 0 means allowed and 1 means disallowed. It
     * stays 0 until initSdk reads the stored value.
     */
    private int b2bState;

    private Bundle extraParams;
    private MaxRewardedVideo rewardedAd;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Requests made before the SDK is ready. The replay only checks whether the list is non-empty,
     * so any number of queued entries leads to a single startAd call.
     */
    private List<AdTask> pendingTasks = new ArrayList<>();

    /**
     * Created by requestConsent and read by the consent callbacks and the status getters; it is
     * null before requestConsent runs.
     */
    ConsentInformation consentInfo;
    /**
     * Reset to false when a consent request starts, and set to true when the consent form is
     * dismissed.
     */
    boolean consentDone;

    /**
     * Reads the persisted flag, caches it in b2bState for setB2bAllowed, and treats only a stored
     * 0 as allowed.
     */
    private boolean isB2bAllowed(Activity activity) {
        b2bState = AppUtil.getInt(activity, "tc_b2b");
        return b2bState == 0;
    }

    /**
     * Both consent callbacks can call this, one on the info update and one after the form closes.
     * The guard turns every call after the first into a no-op.
     */
    final void initSdk(final Activity activity) {
        if (initialized || sdkReady) {
            return;
        }
        // Set before the asynchronous init rather than in its callback, so a call that arrives
        // before sdkReady is set still returns early.
        initialized = true;
        registerAdNetwork(activity);
        setPubMaticAppInfo();

        if (AppUtil.isDebuggable(activity)) {
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        // Turns off the SDK's automatic load retry for all three formats; the banner and
        // interstitial units schedule their own backoff retries in onAdLoadFailed.
        settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel());
        // When b2b is disallowed (any stored value other than 0), the three listed ad unit ids are
        // handed to the SDK's b2b exclusion setting.
        if (!isB2bAllowed(activity)) {
            settings.setExtraParameter("disable_b2b_ad_unit_ids", String.format("%s,%s,%s", AdIds.getPrimaryUnitId(), "YOUR_MAX_BANNER_AD_UNIT_ID", AdIds.getSecondaryUnitId()));
        }
        AppLovinSdk.getInstance(settings, activity).setMediationProvider("max");
        AppLovinSdk.getInstance(settings, activity).getSettings().setMuted(true);
        final AdManager manager = this;
        // Initialization is asynchronous. The units are created inside this callback because
        // everything below needs the SDK to be ready.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Start loading ads
                Logger.logError("init max finish");
                AdjustTracker.initAdjust(activity);
                rewardedAd = new MaxRewardedVideo();
                interstitialAd = new InterstitialAd();
                bannerAd = new BannerAd();
                rewardedAd.init(activity, manager);
                interstitialAd.initInterstitial(activity, manager);
                bannerAd.initBanner(activity, manager);

                // Listeners are attached after each init call. BannerAd and InterstitialAd ignore
                // setRevenueListener while their ad object is null, so setting them earlier would
                // have no effect.
                rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        reportRevenue(ad, AdType.AD_REWARD_VIDEO);
                    }
                });
                bannerAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        reportRevenue(ad, AdType.AD_BANNER);
                    }
                });
                interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        reportRevenue(ad, AdType.AD_INTERSTITIAL);
                    }
                });

                // Set only after the units exist, so startAd never runs its load sequence against
                // a null unit.
                sdkReady = true;
                // Replays a startAd request made before the SDK was ready, on the activity that
                // started initialization.
                if (pendingTasks.size() > 0) {
                    Logger.logError("start ad by native");
                    startAd(activity, "");
                }
            }
        });
    }

    /**
     * Hands back one shared Bundle that is cleared on each call, so its contents last only until
     * the next call.
     */
    private Bundle getExtraParams() {
        if (extraParams == null) {
            extraParams = new Bundle();
        } else {
            extraParams.clear();
        }
        return extraParams;
    }

    /**
     * Registers the Amazon publisher SDK, with MAX as its mediation network and MRAID 1.0 to 3.0
     * under a custom policy. initSdk calls this before AppLovin init, ahead of the bid requests
     * the units send later.
     */
    private void registerAdNetwork(Context context) {
        AdRegistration.getInstance("YOUR_AMAZON_APP_KEY", context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    // Passes the app's store URL to the PubMatic SDK.
    private void setPubMaticAppInfo() {
        POBApplicationInfo appInfo = new POBApplicationInfo();
        // A malformed URL leaves the store URL unset, and the info object is still passed to
        // OpenWrap.
        try {
            appInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=com.example.app"));
        } catch (MalformedURLException ignored) {
        }

        OpenWrapSDK.setApplicationInfo(appInfo);
    }

    /**
     * Records one paid impression. It sends an ad_impression event with the network, format and
     * value to Firebase through the analytics center, and sends a JSON summary to Unity as
     * OnADRevenueMsg. A null ad returns before anything is sent, and the currency is always
     * reported as USD.
     */
    public void reportRevenue(MaxAd ad, AdType adType) {
        if (ad == null) {
            return;
        }
        String adUnitFormat = ad.getFormat().getLabel();
        String adUnitFormatName = ad.getFormat().getDisplayName();
        String networkName = ad.getNetworkName();
        String adUnitId = ad.getAdUnitId();
        Double value = ad.getRevenue();

        Bundle extraParams = getExtraParams();
        extraParams.putString("adunit_format", adUnitFormat);
        extraParams.putString("network_name", networkName);
        extraParams.putString("rit_id", adUnitId);
        extraParams.putDouble("publisher_revenue", value);
        extraParams.putString("currency", "USD");

        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", networkName);
        params.putString("ad_format", adUnitFormatName);
        params.putDouble("value", value);
        params.putString("currency", "USD");
        SDKManager.getInstance().getAnalyticsCenter().trackFirebase("ad_impression", params);
        JSONObject adInfo = new JSONObject();
        // Numeric type code for Unity: rewarded gives 1, interstitial 2, banner 3, and a null or
        // any other type stays 0.
        int unityAdType = 0;
        try {
            if (adType == AdType.AD_REWARD_VIDEO) {
                unityAdType = 1;
            } else if (adType == AdType.AD_INTERSTITIAL) {
                unityAdType = 2;
            } else if (adType == AdType.AD_BANNER) {
                unityAdType = 3;
            }
            adInfo.put("adunit_format", adUnitFormat);
            adInfo.put("publisher_revenue", value);
            adInfo.put("currency", "USD");
            adInfo.put("netWorkName", networkName);
            adInfo.put("adType", unityAdType);
        } catch (JSONException e) {
            Logger.logError("onAdRevenuePaid, msg = " + e.getMessage());
        }

        final String adInfoJson = adInfo.toString();


        Logger.logError("adInfo: " + adInfoJson);
        SDKManager.getInstance().send2Unity("OnADRevenueMsg", adInfoJson);
    }

    /**
     * Returns the readiness only for AD_IS_READY. Opening and hiding always return false, and so
     * does every action before SDK init has created the rewarded unit.
     */
    public boolean handleRewardedAction(AdAction adAction) {
        if (rewardedAd == null) {
            return false;
        }

        switch (adAction) {
            case AD_IS_READY:
                return rewardedAd.isReady();
            case AD_OPEN:
                rewardedAd.showAd();
                break;
            case AD_HIDE:
                rewardedAd.destroy();
                break;
        }
        return false;
    }

    /**
     * Stores 0 for allowed and 1 for disallowed, and skips the write when the value equals
     * b2bState. The SDK only sees the change on the next initSdk, which is where the flag is read.
     */
    public void setB2bAllowed(Activity activity, boolean b2b) {
        int state = b2b ? 0 : 1;
        if (b2bState != state) {
            AppUtil.putInt(activity, "tc_b2b", state);
        }
    }

    public void setUserConsent(boolean hasConsent, Context maxSdkContext) {
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, maxSdkContext);
    }

    public void showMediationDebugger2(Context maxSdkContext) {
        AppLovinSdk.getInstance(maxSdkContext).showMediationDebugger();
    }

    /**
     * After SDK init, this posts the load sequence to the UI thread. Before init, it only queues
     * TASK_LOAD_AD, and the init callback calls back in.
     */
    public void startAd(final Activity activity, String param) {
        if (adsStarted) {
            return;
        }

        if (sdkReady) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner always requests an Amazon bid and loads from the bid's callback.
                    // The interstitial does this only on its first preload and loads directly
                    // after that.
                    rewardedAd.loadAmazonBid(activity);
                    interstitialAd.preloadAd(activity);
                    bannerAd.requestAmazonBid(activity);

                    adsStarted = true;
                }
            });
        } else if (pendingTasks != null) {
            pendingTasks.add(AdTask.TASK_LOAD_AD);
        }
    }

    private void onAdLoaded(MaxAd ad) {
    }

    /**
     * Logs the event when logging is enabled, then passes the ad to onAdLoaded. The ad is null for
     * load failures from the banner and interstitial units.
     */
    @Override
    public void onAdLoadState(MaxAd ad, AdLoadState adLoadState, AdType adType) {
        if (AppUtil.isLogEnabled()) {
            Logger.logWithTag("UnityAppLovinSdk", String.format("AdType: %s, AdLoadState: %s", adType.toString(), adLoadState.toString()));
        }

        onAdLoaded(ad);
    }

    /**
     * Only a granted reward and a failed display reach Unity, as onVideoComplete and
     * DisplayAdFailed; every other state is ignored.
     */
    private void handleRewardEvent(AdPlayState playState) {
        switch (playState) {
            case AD_PLAY_REWARD_GOT:
                SDKManager.getInstance().send2Unity("onVideoComplete");
                break;
            case AD_PLAY_FAILED:
                SDKManager.getInstance().send2Unity("DisplayAdFailed");
            default:
                break;
        }
    }

    /**
     * Only rewarded-video states are forwarded to Unity; banner and interstitial play states are
     * only logged.
     */
    @Override
    public void onAdPlayState(AdPlayState playState, AdType adType) {
        switch (adType) {
            case AD_REWARD_VIDEO:
                handleRewardEvent(playState);
                break;
            default:
                break;
        }

        if (AppUtil.isLogEnabled()) {
            Logger.logWithTag("UnityAppLovinSdk", String.format("AdType: %s, AdPlayState: %s", adType.toString(), playState.toString()));
        }
    }

    /**
     * Returns the UMP consent status constant, or -1 before requestConsent has created
     * consentInfo.
     */
    public int getConsentStatus() {
        if (consentInfo != null) {
            return consentInfo.getConsentStatus();
        }
        return -1;
    }

    /**
     * Returns false until requestConsent has created consentInfo.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInfo != null && consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean isConsentDone() {
        return consentDone;
    }

    /**
     * The UMP form is shown from a runnable posted to the UI thread, and any form error is only
     * logged.
     */
    public void showPrivacyOptions(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                    if (formError != null) {
                        Logger.logError("showPrivacyOptionsForm, error = " + formError.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Show and hide change the view's visibility, so both are posted to the UI thread. The method
     * returns true only for AD_IS_READY once the banner has loaded, and false before SDK init.
     */
    public boolean handleBannerAction(AdAction adAction, Activity activity) {
        if (bannerAd == null) {
            return false;
        }

        switch (adAction) {
            case AD_IS_READY:
                return bannerAd.isLoaded();
            case AD_OPEN:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.showBanner();
                    }
                });
                break;
            case AD_HIDE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.hideBanner();
                    }
                });
                break;
        }
        return false;
    }


    /**
     * Returns 0 before SDK init creates the banner; otherwise returns BannerAd's height in pixels.
     */
    public int getBannerHeight(Activity activity) {
        if (bannerAd == null) {
            return 0;
        }
        return bannerAd.getBannerHeight(activity);
    }

    /**
     * Resets consentDone and asks UMP for a consent update, with the under-age tag off. Success
     * goes to ConsentUpdateCallback. On failure the SDK is initialized anyway, so ads still start
     * without updated consent information.
     */
    public void requestConsent(final Activity activity) throws Exception {
        consentDone = false;
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        if (consentInfo != null) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    // Set tag for under age of consent. Here false means users are not under
                    // age.
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInfo.requestConsentInfoUpdate(
                    activity,
                    params,
                    new ConsentUpdateCallback(this, activity),
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(
                                @NonNull FormError formError) {
                            initSdk(activity);
                        }
                    });
        }
    }

    /**
     * Follows the same contract as the rewarded handler: true only for AD_IS_READY with a ready
     * ad, and false before SDK init or for open and hide.
     */
    public boolean handleInterstitialAction(AdAction adAction) {
        if (interstitialAd == null) {
            return false;
        }

        switch (adAction) {
            case AD_HIDE:
                interstitialAd.destroyAd();
                break;
            case AD_IS_READY:
                return interstitialAd.isReady();
            case AD_OPEN:
                interstitialAd.showAd();
                break;
        }
        return false;
    }
}
