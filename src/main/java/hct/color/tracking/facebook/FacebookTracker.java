/*
 * Wraps one Facebook AppEventsLogger; initLogger must run before logEvent, and repeated initLogger
 * calls keep the first logger.
 */
package hct.color.tracking.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookTracker
{
    private AppEventsLogger logger;

    public void initLogger(Context context)
    {
        if (logger == null)
            logger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(String eventName, Bundle params)
    {
        logger.logEvent(eventName, params);
    }
}
