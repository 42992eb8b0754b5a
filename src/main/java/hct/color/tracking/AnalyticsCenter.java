/*
 * Fans analytics calls out to ThinkingData, Firebase, Facebook and Adjust from one instance held
 * by SDKManager. init must run before the instance methods do anything, because each one skips its
 * tracker while that tracker is still null. track picks destinations from a bit mask built from
 * Channel ordinals. A ThinkingData event also becomes an Adjust event when EventTokenMap has a
 * token for its name. The static methods forward straight to ThinkingTracker and AdjustTracker
 * without touching instance state.
 */
package hct.color.tracking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import hct.color.analytics.firebase.AnalyticsHelper;
import hct.color.tracking.adjust.AdjustTracker;
import hct.color.tracking.adjust.EventTokenMap;
import hct.color.tracking.facebook.FacebookTracker;
import hct.color.tracking.thinking.ThinkingTracker;
import hct.color.tracking.thinking.TrackEvent;
import hct.color.common.util.AppUtil;
import hct.color.common.util.ResourceUtils;

public class AnalyticsCenter
{
    private ThinkingTracker thinkingTracker;
    private AnalyticsHelper firebaseTracker;
    private FacebookTracker facebookTracker;

    /**
     * Ordinals give the mask bits: TGA is 1, FaceBook is 2 and Firebase is 4, so reordering the
     * constants changes what callers' flags mean.
     */
    private enum Channel
    {
        TGA,
        FaceBook,
        Firebase
    }

    public static void recordTga(String key,String property,TrackEvent.EventType eventType){
        ThinkingTracker.recordEvent(key,property,eventType);
    }

    public static void startSession(){
        AdjustTracker.reportSessionTime();
    }

    private int channelBit(Channel channel)
    {
        return 1 << channel.ordinal();
    }

    private boolean isChannelEnabled(int channelFlag, Channel channel)
    {
        int channelBit = channelBit(channel);
        // All bits of the channel must be present in the flag; for example, flag 5 enables TGA (1)
        // and Firebase (4) but not FaceBook (2).
        return (channelFlag & channelBit) == channelBit;
    }

    public static void onSessionEnd()
    {
        AdjustTracker.resetFirstStart();
    }

    public static void trackAdjust(String token)
    {
        AdjustTracker.trackEvent(token);
    }

    public String getDistinctId()
    {
        if (thinkingTracker != null)
            return thinkingTracker.getDistinctId();
        // Returns the literal "empty" until init has created the ThinkingData tracker.
        return "empty";
    }

    public void init(Context context)
    {
        // Each tracker is built only once, so calling init again leaves the existing ones in
        // place.
        if (thinkingTracker == null)
        {
            String tgKey = context.getResources().getString(ResourceUtils.getStringId(context,"sdk_thinkingdata_key"));
            String url = context.getResources().getString(ResourceUtils.getStringId(context,"sdk_tga_url"));
            thinkingTracker = new ThinkingTracker();
            thinkingTracker.initSdk(context, tgKey, url);
        }

        if (firebaseTracker == null)
        {
            firebaseTracker = new AnalyticsHelper();
            firebaseTracker.init(context);
        }

        if (facebookTracker == null)
        {
            facebookTracker = new FacebookTracker();
            facebookTracker.initLogger(context);
        }
    }


    public void trackFirebase(String eventName, Bundle params)
    {
        if (firebaseTracker != null)
            firebaseTracker.logEvent(eventName, params);
    }

    public void trackSessionTime(long time)
    {
        if (thinkingTracker != null)
            thinkingTracker.trackSessionClose(time);
    }

    public void track(String eventName, String properties, int channelFlag)
    {
        // The JSON string is converted to a Bundle once and shared by Firebase and Facebook, while
        // ThinkingData receives the raw string.
        Bundle values = AppUtil.toBundle(properties);

        if (isChannelEnabled(channelFlag, Channel.TGA))
        {
            if (thinkingTracker != null)
                thinkingTracker.track(eventName, properties);

            // An Adjust event is sent only when the TGA bit is set and the name is in the token
            // map; a null or empty token means no Adjust call.
            String adjustToken = EventTokenMap.mapEventToken(eventName);
            if (!TextUtils.isEmpty(adjustToken))
            {
                trackAdjust(adjustToken);
            }
        }

        if (isChannelEnabled(channelFlag, Channel.Firebase) && firebaseTracker != null)
        {
            firebaseTracker.logEvent(eventName, values);
        }

        if (isChannelEnabled(channelFlag, Channel.FaceBook) && facebookTracker != null)
        {
            facebookTracker.logEvent(eventName, values);
        }
    }

    public void setColdStart(boolean isColdStart)
    {
        if (thinkingTracker != null)
        {
            thinkingTracker.trackSessionStart(isColdStart);
        }
    }

    public void setUserProperty(String propertyName, String propertyValue, int setType)
    {
        if (thinkingTracker != null)
        {
            thinkingTracker.setUserProperty(propertyName, propertyValue, setType);
        }
    }
}
