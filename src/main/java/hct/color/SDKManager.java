/*
 * Keeps one shared set of native modules behind a lazily created singleton. MainActivity.onCreate
 * calls init, which sets up logging, analytics, Adjust lifecycle tracking, billing and auth in
 * that order, then asks for ad consent and finally sets UnityInitFlag. Results go back to the game
 * by method name on the "SDKManager" game object, and runOnUIThread hands work to the main thread.
 */
package hct.color;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import hct.color.ads.AdManager;
import hct.color.billing.BillingController;
import hct.color.log.Logger;
import hct.color.login.AuthManager;
import hct.color.module.ModuleHolder;
import hct.color.tracking.AnalyticsCenter;
import hct.color.tracking.adjust.AdjustTracker;

/**
 * The game's entry to the native side: it holds the modules, sets them going in init, and sends
 * results back to the game object through UnityPlayer.UnitySendMessage.
 */
public class SDKManager {

    /**
     * The game object that receives every message.
     */
    private static final String GAME_OBJECT = "SDKManager";

    /**
     * Set once init has run; purchases found before then wait in BillingManager.
     */
    public static boolean UnityInitFlag = false;

    /**
     * AppTestBase sets this to null by reflection so each test starts as a new process would.
     */
    private static SDKManager instance;

    private final AnalyticsCenter analyticsCenter = new AnalyticsCenter();
    private final AdManager adManager = new AdManager();
    private final BillingController billingController = new BillingController();
    private final ModuleHolder moduleHolder = new ModuleHolder();
    private AuthManager authManager;

    /**
     * synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        Logger.updateEnabled(activity);
        analyticsCenter.init(activity);
        AdjustTracker.registerLifecycle(activity.getApplication());
        billingController.init(activity);
        // Made here rather than at field initialisation because it needs the activity.
        authManager = new AuthManager(activity);
        // A consent failure is logged and swallowed, so UnityInitFlag below is still set.
        try {
            adManager.requestConsent(activity);
        } catch (Exception e) {
            Logger.logError("request consent error: " + e.getMessage());
        }
        UnityInitFlag = true;
    }

    public AnalyticsCenter getAnalyticsCenter() {
        return analyticsCenter;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public BillingController getBillingController() {
        return billingController;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public ModuleHolder getModuleHolder() {
        return moduleHolder;
    }

    public Activity UnityActivity() {
        return UnityPlayer.currentActivity;
    }

    public void send2Unity(String method) {
        // An empty message for methods that take no argument; the tests read these as "method()".
        send2Unity(method, "");
    }

    public void send2Unity(String method, String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg);
    }

    public void SendEvent(String eventName, String properties, int channelFlag) {
        analyticsCenter.track(eventName, properties, channelFlag);
    }

    public void runOnUIThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs later and never
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
