package hct.color;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import hct.color.module.prefs.PrefsHelper;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the Unity player does, on fresh outside services, and reads what reached the
 * game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SDKManager sdk;

    @Before
    public void launch() throws Exception {
        setStatic(SDKManager.class, "instance", null);
        setStatic(PrefsHelper.class, "prefs", null);
        SDKManager.UnityInitFlag = false;
        AppLovinSdk.reset();
        MaxRewardedAd.reset();
        UserMessagingPlatform.reset();
        BillingClient.reset();
        Adjust.reset();
        ThinkingAnalyticsSDK.reset();
        FirebaseAnalytics.reset();
        AppEventsLogger.reset();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        beforeLaunch();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        sdk = SDKManager.getInstance();
    }

    /**
     * Puts the process-wide state that the app keeps back as at a new process.
     */
    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Device or store set-up that must be in place before the app starts.
     */
    protected void beforeLaunch() throws Exception {
    }

    protected ThinkingAnalyticsSDK thinkingData() {
        return ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(activity, "YOUR_THINKINGDATA_APP_ID", "YOUR_THINKINGDATA_SERVER_URL"));
    }

    protected static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Every UnitySendMessage so far, as "method(message)".
     */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.substring("SDKManager.".length()));
        }
        return messages;
    }

    /**
     * Runs the main thread, 10 ms of its clock at a time, until the game has got method, waiting up
     * to 5 s for background work, and returns the last such message's text.
     */
    protected static String awaitUnity(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            List<String> messages = unity();
            for (int j = messages.size() - 1; j >= 0; j--) {
                String message = messages.get(j);
                if (message.startsWith(method + "(")) {
                    return message.substring(method.length() + 1, message.length() - 1);
                }
            }
            Thread.sleep(10);
        }
        fail("the game got no " + method + ": " + unity());
        return null;
    }
}
