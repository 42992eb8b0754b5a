// Stand-in for the Adjust SDK's Adjust entry point: offline, it keeps the config, logs
// foreground changes and logs/records events; attribution only comes from the setAttribution hook.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final List<AdjustEvent> TRACKED = new ArrayList<>();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate " + adjustConfig);
    }

    public static synchronized void onResume() {
        Log.d(TAG, "onResume");
    }

    public static synchronized void onPause() {
        Log.d(TAG, "onPause");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
        TRACKED.add(event);
    }

    /** Null until a test calls setAttribution: there is no attribution server offline. */
    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    // ---- Test hooks ----

    /** Stores the attribution and, if the config given to onCreate has a listener, calls it at once. */
    public static void setAttribution(AdjustAttribution newAttribution) {
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = newAttribution;
            listener = config == null ? null : config.getOnAttributionChangedListener();
        }
        Log.i(TAG, "attribution " + newAttribution);
        if (listener != null) {
            listener.onAttributionChanged(newAttribution);
        }
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(TRACKED);
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    /** Forgets the config, attribution and tracked events. */
    public static synchronized void reset() {
        TRACKED.clear();
        config = null;
        attribution = null;
    }
}
