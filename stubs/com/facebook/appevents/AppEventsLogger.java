// Stand-in for the Facebook SDK's AppEventsLogger: offline, logEvent logs each event and records
// it in a list shared by all loggers.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> EVENT_NAMES = new ArrayList<>();
    private static final List<Bundle> EVENT_PARAMS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("FacebookAppEvents", "logEvent " + eventName + " " + parameters);
        synchronized (EVENT_NAMES) {
            EVENT_NAMES.add(eventName);
            EVENT_PARAMS.add(parameters == null ? null : new Bundle(parameters));
        }
    }

    // ---- Test read access ----

    /** Names of the events logged by any logger, in order. */
    public static List<String> getLoggedEvents() {
        synchronized (EVENT_NAMES) {
            return new ArrayList<>(EVENT_NAMES);
        }
    }

    /** A copy of the params of the last event with this name, or null if none (or null params). */
    public static Bundle getLastParams(String eventName) {
        synchronized (EVENT_NAMES) {
            int i = EVENT_NAMES.lastIndexOf(eventName);
            return i < 0 || EVENT_PARAMS.get(i) == null ? null : new Bundle(EVENT_PARAMS.get(i));
        }
    }

    public static void reset() {
        synchronized (EVENT_NAMES) {
            EVENT_NAMES.clear();
            EVENT_PARAMS.clear();
        }
    }
}
