/*
 * Tests how AnalyticsCenter routes data to ThinkingData, Facebook app events, Firebase analytics
 * and Adjust. Tracker statics outlive a single test, so launch clears ThinkingTracker's init flag
 * and pending events and AdjustTracker's attribution flag before the normal launch. relaunch
 * resets only the ThinkingData SDK before launching again, so tracker statics set during a test
 * carry over into it. debuggable is read in beforeLaunch, so a test sets it and then relaunches to
 * start a debug build.
 */
package hct.color.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import hct.color.AppTestBase;
import hct.color.module.prefs.PrefsHelper;
import hct.color.tracking.adjust.AdjustTracker;
import hct.color.tracking.thinking.ThinkingTracker;
import hct.color.tracking.thinking.TrackEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends AppTestBase {

    /**
     * Set by a test before relaunch; beforeLaunch adds the debuggable flag when it is true.
     */
    private boolean debuggable;

    @Override
    @Before
    public void launch() throws Exception {
        // Reset before super.launch, so each test starts with ThinkingTracker uninitialized, no
        // queued events, and Adjust attribution not yet reported.
        setStatic(ThinkingTracker.class, "initialized", false);
        setStatic(ThinkingTracker.class, "pendingEvents", new ArrayList<TrackEvent>());
        setStatic(AdjustTracker.class, "attributionReported", false);
        super.launch();
    }

    @Override
    protected void beforeLaunch() {
        if (debuggable) {
            // Must be set before launch, because tracker setup reads it then;
            // debugBuildsUseTheAdjustSandbox shows it selects the Adjust sandbox.
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    private void relaunch() throws Exception {
        // Unlike launch, this leaves the tracker statics as the test left them.
        ThinkingAnalyticsSDK.reset();
        super.launch();
    }

    @Test
    public void sendEventGoesToTheFlaggedChannels() {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // The last argument is a bit mask: 1 goes to ThinkingData, 2 to Facebook, 4 to Firebase
        // and 0 to none; ad_impression with 1 also produces one Adjust event with its own token.
        sdk.SendEvent("level_up", "{\"level\":3}", 1);
        sdk.SendEvent("shop_open", "{\"tab\":\"coins\"}", 2);
        sdk.SendEvent("hint_used", "{\"count\":2}", 4);
        sdk.SendEvent("silent", "{}", 0);
        sdk.SendEvent("ad_impression", "{}", 1);

        List<String> tga = thinkingData().getTrackedEvents();
        assertTrue(tga.contains("level_up"));
        assertFalse(tga.contains("shop_open") || tga.contains("hint_used") || tga.contains("silent"));
        assertEquals("[shop_open]", AppEventsLogger.getLoggedEvents().toString());
        assertEquals("coins", AppEventsLogger.getLastParams("shop_open").getString("tab"));
        assertTrue(firebase.getLoggedEvents().contains("hint_used"));
        assertEquals(2, firebase.getLastParams("hint_used").getLong("count"));
        assertFalse(firebase.getLoggedEvents().contains("silent"));
        assertEquals(1, Adjust.getTrackedEvents().size());
        assertEquals("nngo49", Adjust.getTrackedEvents().get(0).getEventToken());
    }

    @Test
    public void recordsBeforeInitAreReplayedAfterTheStartEvents() throws Exception {
        // With gPlayer removed the launch tracks new_device, and records made while
        // ThinkingTracker is uninitialized are queued until it starts.
        activity.getSharedPreferences("hct_default_data", 0).edit().remove("gPlayer").commit();
        setStatic(ThinkingTracker.class, "initialized", false);
        AnalyticsCenter.recordTga("early_event", "{\"step\":1}", TrackEvent.EventType.Event);
        AnalyticsCenter.recordTga("early_level", "5", TrackEvent.EventType.PropertySet);
        relaunch();

        List<String> events = thinkingData().getTrackedEvents();
        // Queued records are replayed after new_device and new_session, and the queued property
        // set becomes a user property along with u_project.
        assertTrue(events.indexOf("new_device") < events.indexOf("new_session"));
        assertTrue(events.indexOf("new_session") < events.indexOf("early_event"));
        JSONObject user = thinkingData().getUserProperties();
        assertEquals("5", user.getString("early_level"));
        assertEquals("hcp", user.getString("u_project"));

        // After init, records are sent at once; a second relaunch tracks no new_device and sets no
        // u_project, so both happen only on the first launch.
        AnalyticsCenter.recordTga("later_event", "{}", TrackEvent.EventType.Event);
        assertTrue(thinkingData().getTrackedEvents().contains("later_event"));
        relaunch();
        assertFalse(thinkingData().getTrackedEvents().contains("new_device"));
        assertFalse(thinkingData().getUserProperties().has("u_project"));
    }

    @Test
    public void userPropertiesAreSetAddedAndSetOnce() throws Exception {
        // A center that was never set up reports the distinct id as empty, while the SDK's center
        // returns ThinkingData's id.
        assertEquals("empty", new AnalyticsCenter().getDistinctId());
        assertEquals(thinkingData().getDistinctId(), sdk.getAnalyticsCenter().getDistinctId());

        AnalyticsCenter center = sdk.getAnalyticsCenter();
        // The last argument selects the operation: 0 sets, 1 adds (10 + 5 = 15), and 2 sets once,
        // so the second first_level is ignored.
        center.setUserProperty("coins", "10", 0);
        center.setUserProperty("coins", "5", 1);
        center.setUserProperty("first_level", "3", 2);
        center.setUserProperty("first_level", "9", 2);
        JSONObject user = thinkingData().getUserProperties();
        assertEquals(15, user.getLong("coins"));
        assertEquals("3", user.getString("first_level"));
    }

    @Test
    public void firebaseIdsBecomeUserProperties() throws Exception {
        JSONObject user = thinkingData().getUserProperties();
        // Both Firebase ids are already ThinkingData user properties right after launch.
        assertEquals(FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult(), user.getString("FAID"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.getString("u_firebase_regis_token"));
    }

    @Test
    public void adjustAttributionIsReportedOnceAndKept() throws Exception {
        AdjustConfig config = Adjust.getConfig();
        assertEquals("YOUR_ADJUST_APP_TOKEN", config.getAppToken());
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, config.getEnvironment());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = "spring";
        attribution.network = "Organic";
        // Attribution arrives twice with different campaigns; only the first is sent to Unity,
        // stored as install properties and saved in adjust_info.
        Adjust.setAttribution(attribution);
        attribution.campaign = "summer";
        Adjust.setAttribution(attribution);

        assertEquals("spring", awaitUnity("OnAdjustReceive"));
        assertEquals(1, unity().size());
        JSONObject user = thinkingData().getUserProperties();
        assertEquals("spring", user.getString("install_campaign"));
        assertEquals("Organic", user.getString("install_network"));
        assertFalse("empty".equals(PrefsHelper.getPreference(activity, "adjust_info")));

        // After a relaunch, with attribution already reported, the Adjust config has no
        // attribution listener.
        relaunch();
        assertNull(Adjust.getConfig().getOnAttributionChangedListener());
    }

    @Test
    public void adjustCampaignComesFromTheFacebookReferrer() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        // The referrer is JSON with escaped quotes; its campaign_group_name becomes the campaign
        // sent to Unity.
        attribution.fbInstallReferrer = "{\\\"campaign_group_name\\\":\\\"fb_group\\\"}";
        Adjust.setAttribution(attribution);
        assertEquals("fb_group", awaitUnity("OnAdjustReceive"));

        // trackAdjust tracks an Adjust event with exactly the token it is given.
        AnalyticsCenter.trackAdjust("abc123");
        assertEquals("abc123", Adjust.getTrackedEvents().get(0).getEventToken());
    }

    @Test
    public void debugBuildsUseTheAdjustSandbox() throws Exception {
        // debuggable takes effect only at launch, hence the relaunch.
        debuggable = true;
        relaunch();
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().getEnvironment());
        assertNotNull(thinkingData());
    }
}
