/*
 * Starts the Adjust SDK, captures install attribution once, and measures foreground session time.
 * When no attribution is stored under "adjust_info", initAdjust asks for it through both a change
 * listener and a background poll. Whichever reaches handleAttribution first writes it as set-once
 * ThinkingData user properties and marks it reported. The lifecycle callbacks pause and resume
 * Adjust and count started activities to spot moves between foreground and background. On entering
 * the background they send sessionTime through AnalyticsCenter, and registerLifecycle must run for
 * the counter and the timer to move at all.
 */
package hct.color.tracking.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.alibaba.fastjson.JSON;

import hct.color.SDKManager;
import hct.color.tracking.AnalyticsCenter;
import hct.color.tracking.thinking.TrackEvent;
import hct.color.module.prefs.PrefsHelper;
import hct.color.common.util.AppUtil;
import hct.color.common.util.CallbackRegistry;
import hct.color.common.util.ResourceUtils;
import hct.color.log.Logger;
import hct.color.task.BackgroundTask;
import hct.color.task.StringCallback;

public class AdjustTracker
{
    /**
     * Seconds since the app came to the foreground: each registered callback result adds 1, going
     * to the foreground resets it to 0, and reportSessionTime sends it and then clears it.
     */
    private static long sessionTime = 0;
    /**
     * Set once attribution has been stored and sent; after that, handleAttribution ignores later
     * attributions.
     */
    private static boolean attributionReported = false;
    /**
     * Copy of the attribution text that was saved to preferences.
     */
    private static String attributionJson;

    /**
     * Number of activities started and not yet stopped; reaching 0 marks the app leaving the
     * foreground.
     */
    public static int activeCount = 0;
    /**
     * Keeps the first foreground entry after a start from reporting a hot start, since initSdk
     * already logs the cold start.
     */
    private static boolean firstStart = true; //启动后是否首次前后台切换

    public static void reportSessionTime()
    {
        // Sends the count gathered since the last foreground entry, then zeroes it so the next
        // session starts from 0.
        SDKManager.getInstance().getAnalyticsCenter().trackSessionTime(sessionTime);
        sessionTime = 0;
    }

    /**
     * Synchronized because the listener and the polling task can both deliver an attribution, and
     * the flag check inside the lock keeps the properties from being written twice. Returns true
     * once attribution is reported, which stops the polling loop.
     */
    private static synchronized boolean handleAttribution(AdjustAttribution attribution, Context context)
    {
        if (!attributionReported && attribution != null)
        {
            String attributionInfo = attribution.toString();
            if (!TextUtils.isEmpty(attributionInfo))
            {
                attributionJson = attributionInfo;
                PrefsHelper.putPreference(context, "adjust_info", attributionInfo);
                AnalyticsCenter.recordTga("install_adgroup", attribution.adgroup, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_adid", attribution.adid, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_clickLabel", attribution.clickLabel, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_costCurrency", attribution.costCurrency, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_costType", attribution.costType, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_creative", attribution.creative, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_fbInstallReferrer", attribution.fbInstallReferrer, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_network", attribution.network, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_trackerName", attribution.trackerName, TrackEvent.EventType.PropertySerOnce);
                AnalyticsCenter.recordTga("install_trackerToken", attribution.trackerToken, TrackEvent.EventType.PropertySerOnce);
                // costAmount can be null, so it is sent as null instead of calling toString on it.
                AnalyticsCenter.recordTga("install_costAmount",attribution.costAmount == null ? null : attribution.costAmount.toString(),TrackEvent.EventType.PropertySerOnce);
                attributionReported = true;

                // A non-empty campaign is sent as is; otherwise the campaign_group_name field is
                // read from fbInstallReferrer as JSON.
                if (!TextUtils.isEmpty(attribution.campaign))
                {
                    AnalyticsCenter.recordTga("install_campaign", attribution.campaign, TrackEvent.EventType.PropertySerOnce);
                    SDKManager.getInstance().send2Unity("OnAdjustReceive", attribution.campaign);
                }
                else
                {
                    try
                    {
                        // Escaped quotes are unescaped before parsing. A null referrer or
                        // unparsable text throws and lands in the catch, so no campaign is sent.
                        String campaignName = JSON.parseObject(attribution.fbInstallReferrer.replace("\\\"","\"")).getString("campaign_group_name");
                        if (!TextUtils.isEmpty(campaignName))
                        {
                            Logger.logError("parse fbInstallReferrer success, campaign = " + campaignName);
                            AnalyticsCenter.recordTga("install_campaign", campaignName, TrackEvent.EventType.PropertySerOnce);
                            SDKManager.getInstance().send2Unity("OnAdjustReceive", campaignName);
                        }
                    }
                    catch (Exception ex)
                    {
                        Logger.logError("parse fbInstallReferrer failed");
                    }
                }
            }
        }

        return attributionReported;
    }

    private static void queryAttribution(final Context context)
    {
        BackgroundTask<Context, String> task = new BackgroundTask<Context, String>()
        {
            @Override
            public String doInBackground(Context[] params)
            {
                Context context = params[0];

                // Polls up to 7 times and sleeps 5 seconds after each null result, so it waits
                // about 35 seconds at most before giving up without attribution.
                for (int i = 0; i < 7; i++)
                {
                    Logger.logError("尝试获取adjust attribution: " + i);
                    AdjustAttribution attribution = Adjust.getAttribution();
                    if (attribution == null)
                    {
                        try
                        {
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // A non-null attribution with empty text leaves the flag false, so the
                        // loop keeps trying.
                        boolean success = handleAttribution(attribution, context);
                        if (success)
                            return null;
                    }
                }
                return null;
            }
        };
        task.execute(new Context[]{context});
    }

    public static void initAdjust(final Context context)
    {
        String adjustToken = context.getResources().getString(ResourceUtils.getStringId(context,"adjust_token"));
        // Sandbox builds report to the Adjust sandbox environment, and all others to production.
        String environment = AppUtil.isSandbox() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, adjustToken, environment);
        config.sendInBackground = true;
        config.needsCost = true;
        Adjust.onCreate(config);

        String adjustInfo = PrefsHelper.getPreference(context, "adjust_info");
        // The listener and poll run only while the stored "adjust_info" value reads "empty", so
        // once handleAttribution has saved attribution, later launches skip them.
        if (adjustInfo.equals("empty"))
        {
            OnAttributionChangedListener listener = new OnAttributionChangedListener()
            {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution)
                {
                    handleAttribution(adjustAttribution, context);
                }
            };
            config.setOnAttributionChangedListener(listener);
            queryAttribution(context);
        }
    }

    public static void resetFirstStart(){
        // Called from AnalyticsCenter.onSessionEnd; after this, the next foreground entry again
        // skips the hot-start report.
        firstStart = true;
    }

    public static void registerLifecycle(final Application application)
    {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());

        CallbackRegistry.register(new StringCallback()
        {
            @Override
            public void onResult(String info)
            {
                // Each callback result adds one to the running session time, whatever info it
                // carries.
                sessionTime = sessionTime + 1;
            }
        });
    }

    public static void trackEvent(String eventToken)
    {
        // Wraps the bare token in a new AdjustEvent with no extra parameters.
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public static void trackAdjustEvent(AdjustEvent event)
    {
        Adjust.trackEvent(event);
    }

    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle)
        {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle)
        {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity)
        {
            // Only the first activity started from a count of 0 counts as entering the foreground;
            // switching between activities inside the app keeps the count above 0.
            if (activeCount == 0) //需要判断是否退入后台产生的session
            {
                sessionTime = 0;
                // After the first foreground entry, each return from the background logs a hot
                // start.
                if (!firstStart){
                    SDKManager.getInstance().getAnalyticsCenter().setColdStart(false);
                }
                firstStart = false;
            }
            activeCount = activeCount + 1;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity)
        {
            activeCount = activeCount - 1;
            // When the last activity stops, the app has left the foreground, so the session time
            // is sent and cleared here.
            if (activeCount == 0)
                reportSessionTime();

        }
    }

}
