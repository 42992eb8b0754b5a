/*
 * Sends events and user properties to ThinkingData and queues calls that arrive before the SDK is
 * ready. recordEvent either routes a call through the AnalyticsCenter held by SDKManager or,
 * before initialization, appends it to a static list. initSdk replays that list after logging the
 * first-launch data and the cold session start. Event properties travel as JSON strings, and user
 * properties go through user_set, user_add or user_setOnce according to the SetType ordinal.
 */
package hct.color.tracking.thinking;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import hct.color.SDKManager;
import hct.color.module.prefs.PrefsHelper;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingTracker
{
    /**
     * Ordinals 0, 1 and 2 are the setType values callers pass, so keep this order.
     */
    private enum SetType
    {
        SetUserProperty,
        SetAddedProperty,
        SetOnceProperty
    }

    private ThinkingAnalyticsSDK sdk;
    /**
     * Static, so calls recorded before any instance exists are kept for initSdk to replay.
     */
    private static List<TrackEvent> pendingEvents = new ArrayList<>();
    /**
     * Set by initSdk; until then, recordEvent queues calls instead of sending them.
     */
    private static boolean initialized = false;

    public static void recordEvent(String name, String property, TrackEvent.EventType eventType)
    {

        if (initialized)
        {
            if (eventType == TrackEvent.EventType.Event)
            {
                // Flag 1 is the TGA bit in AnalyticsCenter, so the event goes to ThinkingData and,
                // when mapped, to Adjust, but not to Firebase or Facebook.
                SDKManager.getInstance().getAnalyticsCenter().track(name, property, 1);
            }
            else if (eventType == TrackEvent.EventType.PropertySet)
            {
                SDKManager.getInstance().getAnalyticsCenter().setUserProperty(name, property, SetType.SetUserProperty.ordinal());
            }
            else if (eventType == TrackEvent.EventType.PropertyAdd)
            {
                SDKManager.getInstance().getAnalyticsCenter().setUserProperty(name, property, SetType.SetAddedProperty.ordinal());
            }
            else if (eventType == TrackEvent.EventType.PropertySerOnce)
            {
                SDKManager.getInstance().getAnalyticsCenter().setUserProperty(name, property, SetType.SetOnceProperty.ordinal());
            }
        }
        else
        {
            // Empty or null values are queued as the text "empty"; replayed as an Event, that text
            // is not JSON, so track sends an empty property object.
            if (TextUtils.isEmpty(property))
            {
                pendingEvents.add(new TrackEvent(name, "empty", eventType));
            }
            else
                pendingEvents.add(new TrackEvent(name, property, eventType));
        }
    }

    private boolean isFirstLaunch(Context context){
        // Returns true only while the "gPlayer" preference reads "empty", and writes "yes" at
        // once, so later launches get false.
        String firstLaunchMarker = PrefsHelper.getPreference(context,"gPlayer");
        if (firstLaunchMarker.equals("empty"))
        {
            PrefsHelper.putPreference(context,"gPlayer","yes");
            return true;
        }
        return false;
    }

    /**
     * Returns "empty" while the SDK is not set up.
     */
    public String getDistinctId()
    {
        if (sdk != null)
            return sdk.getDistinctId();
        return "empty";
    }

    public void initSdk(@NonNull Context context, @NonNull String appId, @NonNull String serverUrl)
    {
        // Only the first call on an instance sets up the SDK; later calls do nothing.
        if (sdk == null)
        {
            TDConfig config = TDConfig.getInstance(context, appId, serverUrl);
            sdk = ThinkingAnalyticsSDK.sharedInstance(config);
            initialized = true;
            if (AppUtil.isSandbox())
            {
                // Sandbox builds set debug mode on the config, fetch the shared instance again
                // with it, and turn on track logging.
                config.setMode(TDConfig.ModeEnum.DEBUG);
                ThinkingAnalyticsSDK.sharedInstance(config);
                ThinkingAnalyticsSDK.enableTrackLog(true);
                Logger.logError("tga deviceId: " + sdk.getDeviceId());
            }

            if(isFirstLaunch(context)){
                track("new_device","");
                try
                {
                    ContentResolver resolver = context.getApplicationContext().getContentResolver();
                    String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
                    // An empty Android ID is stored as "empty", and any exception here is
                    // swallowed so startup continues.
                    setUserProperty("u_androidid",TextUtils.isEmpty(androidId)?"empty":androidId,SetType.SetOnceProperty.ordinal());
                    setUserProperty("u_project","hcp",SetType.SetOnceProperty.ordinal());
                }
                catch (Exception ex)
                {

                }
            }
            // The cold-start session is logged after the first-launch data and before the queued
            // calls are replayed.
            trackSessionStart(true);

            if (pendingEvents.size() > 0)
            {
                // Queued calls are replayed in the order recorded and mapped to the same set types
                // that recordEvent uses once initialized.
                for (TrackEvent event : pendingEvents)
                {
                    switch (event.type)
                    {
                        case Event:
                            track(event.name, event.value);
                            break;
                        case PropertySet:
                        {
                            setUserProperty(event.name, event.value, SetType.SetUserProperty.ordinal());
                            break;
                        }
                        case PropertyAdd:
                        {
                            setUserProperty(event.name, event.value, SetType.SetAddedProperty.ordinal());
                            break;
                        }
                        case PropertySerOnce:
                        {
                            setUserProperty(event.name, event.value, SetType.SetOnceProperty.ordinal());
                            break;
                        }
                    }

                }
            }
        }
    }

    public void trackSessionClose(long sessionTime)
    {
        try
        {
            JSONObject properties = new JSONObject();
            // A value of 12 produces the property object {"session_time":12}.
            properties.put("session_time", sessionTime);
            track("close_session", properties.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void track(@NonNull String eventName, @NonNull String properties)
    {
        if (sdk == null)
            return;
        try
        {
            // Properties that are not valid JSON, including "", still send the event, with an
            // empty object.
            JSONObject jsonProperties = new JSONObject(properties);
            sdk.track(eventName, jsonProperties);
        }
        catch (JSONException e)
        {
            sdk.track(eventName, new JSONObject());
        }
    }

    public void trackSessionStart(boolean isColdStart)
    {
        // The e_action value is chosen from the flag: cold_start or hot_start.
        String properties = String.format("{\"e_action\": %s}", isColdStart ? "cold_start" : "hot_start");
        track("new_session", properties);
    }

    public void setUserProperty(@NonNull String name, @NonNull String value, int setType)
    {
        if (sdk == null)
        {
            return;
        }
        try
        {
            JSONObject properties = new JSONObject();
            properties.put(name, value);
            // A setType other than 0, 1 or 2 sends nothing.
            if (setType == SetType.SetAddedProperty.ordinal())
                sdk.user_add(properties);
            else if (setType == SetType.SetOnceProperty.ordinal())
                sdk.user_setOnce(properties);
            else if (setType == SetType.SetUserProperty.ordinal())
                sdk.user_set(properties);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
