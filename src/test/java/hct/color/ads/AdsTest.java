/*
 * Exercises AdManager and BannerAd against SDKs that AppTestBase resets before each test. Most
 * cases use the launched app's instance, on which MainActivity has already run consent. A bare new
 * AdManager shows the state before consent. Shows are judged by the messages the game receives,
 * the banner by its view's visibility in the content view, and settings by what the ad SDK or
 * shared preferences hold afterwards.
 */
package hct.color.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import hct.color.AppTestBase;
import hct.color.common.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {

    /**
     * Looks only at direct children of the activity's content view and fails the test when no
     * MaxAdView is among them.
     */
    private MaxAdView bannerView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no banner view");
    }

    @Test
    public void startUpAsksConsentThenStartsTheSdkOnce() throws Exception {
        AdManager ads = sdk.getAdManager();
        assertTrue(ads.isConsentDone());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, ads.getConsentStatus());
        assertTrue(ads.isPrivacyOptionsRequired());
        assertEquals("max", AppLovinSdk.getInstance(activity).getMediationProvider());

        // A second consent request after launch must not start the ad SDK again: the "AppLovinSdk"
        // log still holds only the single entry from launch.
        ads.requestConsent(activity);
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
    }

    @Test
    public void beforeTheSdkIsReadyActionsAnswerFalseAndLoadsWait() throws Exception {
        // A fresh AdManager has had neither consent nor startAd. So every readiness check is
        // false, the consent status is -1 and the banner height is 0.
        AdManager ads = new AdManager();
        assertEquals(-1, ads.getConsentStatus());
        assertFalse(ads.handleRewardedAction(AdManager.AdAction.AD_IS_READY));
        assertFalse(ads.handleInterstitialAction(AdManager.AdAction.AD_IS_READY));
        assertFalse(ads.handleBannerAction(AdManager.AdAction.AD_IS_READY, activity));
        assertEquals(0, ads.getBannerHeight(activity));

        // Here startAd comes before consent. The ads are expected ready only after requestConsent
        // and an idle main looper, so the early load must have been held until then.
        ads.startAd(activity, "");
        ads.requestConsent(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.handleRewardedAction(AdManager.AdAction.AD_IS_READY));
        assertTrue(ads.handleInterstitialAction(AdManager.AdAction.AD_IS_READY));
        assertTrue(ads.handleBannerAction(AdManager.AdAction.AD_IS_READY, activity));
    }

    @Test
    public void rewardedShowRewardsThePlayerAndReportsRevenue() throws Exception {
        AdManager ads = sdk.getAdManager();
        // Consent alone loads nothing; the rewarded ad is ready right after startAd, without
        // idling the looper.
        assertFalse(ads.handleRewardedAction(AdManager.AdAction.AD_IS_READY));
        ads.startAd(activity, "");
        assertTrue(ads.handleRewardedAction(AdManager.AdAction.AD_IS_READY));

        ads.handleRewardedAction(AdManager.AdAction.AD_OPEN);
        // onVideoComplete carries an empty message. The revenue message that follows is JSON whose
        // adType is 1 for rewarded and 2 for the interstitial below.
        assertEquals("", awaitUnity("onVideoComplete"));
        JSONObject revenue = new JSONObject(awaitUnity("OnADRevenueMsg"));
        assertEquals(1, revenue.getInt("adType"));
        assertEquals("USD", revenue.getString("currency"));
        assertEquals("AppLovin", revenue.getString("netWorkName"));
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // The ad_impression event sent to Firebase must carry exactly the revenue the game was
        // told, compared with zero tolerance.
        assertEquals(revenue.getDouble("publisher_revenue"), firebase.getLastParams("ad_impression").getDouble("value"), 0);
        assertEquals("appLovin", firebase.getLastParams("ad_impression").getString("ad_platform"));
    }

    @Test
    public void rewardedShowWithNothingLoadedFails() throws Exception {
        AdManager ads = sdk.getAdManager();
        ads.startAd(activity, "");
        // AD_HIDE leaves no rewarded ad loaded, so the open below must fail with DisplayAdFailed
        // and must not reward the player.
        ads.handleRewardedAction(AdManager.AdAction.AD_HIDE);
        assertFalse(ads.handleRewardedAction(AdManager.AdAction.AD_IS_READY));

        ads.handleRewardedAction(AdManager.AdAction.AD_OPEN);
        awaitUnity("DisplayAdFailed");
        // A reward would appear in unity() as "onVideoComplete()", since its message is empty.
        assertFalse(unity().contains("onVideoComplete()"));
    }

    @Test
    public void interstitialAndBannerFollowTheGame() throws Exception {
        AdManager ads = sdk.getAdManager();
        ads.startAd(activity, "");
        assertTrue(ads.handleInterstitialAction(AdManager.AdAction.AD_IS_READY));
        ads.handleInterstitialAction(AdManager.AdAction.AD_OPEN);
        assertEquals(2, new JSONObject(awaitUnity("OnADRevenueMsg")).getInt("adType"));

        // The banner view exists but stays GONE until the game opens it. Visibility changes are
        // posted, so the looper is idled before each check.
        assertEquals(View.GONE, bannerView().getVisibility());
        ads.handleBannerAction(AdManager.AdAction.AD_OPEN, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bannerView().getVisibility());
        ads.handleBannerAction(AdManager.AdAction.AD_HIDE, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bannerView().getVisibility());

        float density = activity.getResources().getDisplayMetrics().density;
        // The expected height is 50 dp times the display density, rounded; at density 1 that is 50
        // px.
        assertEquals(Math.round(50 * density), ads.getBannerHeight(activity));
    }

    @Test
    public void anAmazonBidAfterTheFirstLoadKeepsTheBannerShown() {
        // A BannerAd set up on its own is expected to add its view last among the content view's
        // children, which is the view picked up here.
        BannerAd banner = new BannerAd();
        banner.initBanner(activity, sdk.getAdManager());
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(content.getChildCount() - 1);
        // A bid before the banner has ever been shown must not reveal it. After showBanner, a
        // later bid must not hide it.
        banner.requestAmazonBid(activity);
        assertEquals(View.GONE, view.getVisibility());

        banner.showBanner();
        banner.requestAmazonBid(activity);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void b2bChoiceIsKeptForTheNextStart() {
        AdManager ads = sdk.getAdManager();
        assertFalse(AppLovinSdk.getInstance(activity).getSettings().getExtraParameters().containsKey("disable_b2b_ad_unit_ids"));
        // Turning B2B off is stored as 1 under "tc_b2b". A later initSdk on a freshly reset ad SDK
        // reads it back and sets disable_b2b_ad_unit_ids.
        ads.setB2bAllowed(activity, false);
        assertEquals(1, AppUtil.getInt(activity, "tc_b2b"));

        AppLovinSdk.reset();
        new AdManager().initSdk(activity);
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().getExtraParameters().containsKey("disable_b2b_ad_unit_ids"));
    }

    @Test
    public void consentAndDebugCallsReachTheSdks() {
        AdManager ads = sdk.getAdManager();
        ads.setUserConsent(true, activity);
        ads.showPrivacyOptions(activity);
        ads.showMediationDebugger2(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy-options form must be shown exactly once, while the mediation debugger only
        // needs to appear at least once.
        assertEquals(1, ShadowLog.getLogsForTag("UMP").stream().filter(l -> l.msg.startsWith("privacy options")).count());
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(l -> l.msg.startsWith("mediation debugger")));
    }
}
