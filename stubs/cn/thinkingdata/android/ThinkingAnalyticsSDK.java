// Stand-in for the ThinkingData Android SDK's ThinkingAnalyticsSDK: offline, it logs each event and
// user-property call and records them in memory; ids are generated once and kept in SharedPreferences.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one SDK object per app id and rebinds it to the newest config on each sharedInstance call.
 * Each tracked event is recorded with a copy of its properties, and user properties are merged
 * into one JSON object. Every read method hands back copies, so callers never reach the recorded
 * data.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingData";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog = false;

    private TDConfig config;
    private final List<String> eventNames = new ArrayList<>();
    private final List<JSONObject> eventProperties = new ArrayList<>();
    private final JSONObject userProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.getAppId());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.getAppId(), sdk);
        }
        sdk.config = config;
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return storedId("distinct_id_" + config.getAppId());
    }

    public String getDeviceId() {
        return storedId("device_id");
    }

    private String storedId(String key) {
        SharedPreferences prefs = config.getContext().getSharedPreferences("thinkingdata_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
        eventNames.add(eventName);
        eventProperties.add(copy(properties));
    }

    public synchronized void user_set(JSONObject properties) {
        log("user_set " + properties);
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            put(key, properties.opt(key));
        }
    }

    public synchronized void user_setOnce(JSONObject properties) {
        log("user_setOnce " + properties);
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!userProperties.has(key)) {
                put(key, properties.opt(key));
            }
        }
    }

    public synchronized void user_add(JSONObject properties) {
        log("user_add " + properties);
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                double sum = Double.parseDouble(String.valueOf(properties.opt(key)));
                if (userProperties.has(key)) {
                    sum += Double.parseDouble(String.valueOf(userProperties.opt(key)));
                }
                // Whole sums are kept as integers so "1" + "2" reads back as 3, not 3.0.
                put(key, sum == Math.rint(sum) && Math.abs(sum) < 1e15 ? (Object) (long) sum : sum);
            } catch (NumberFormatException e) {
                Log.w(TAG, "user_add skipped non-numeric " + key);
            }
        }
    }

    private void put(String key, Object value) {
        try {
            userProperties.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "bad value for " + key, e);
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return source == null ? new JSONObject() : new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void log(String message) {
        Log.println(trackLog ? Log.INFO : Log.DEBUG, TAG, message);
    }

    // ---- Test read access ----

    /** Names of the tracked events, in order; getTrackedProperties() holds their properties at the same index. */
    public synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(eventNames);
    }

    public synchronized List<JSONObject> getTrackedProperties() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject properties : eventProperties) {
            copies.add(copy(properties));
        }
        return copies;
    }

    public synchronized JSONObject getUserProperties() {
        return copy(userProperties);
    }

    /** Forgets all SDK and config instances (stored ids stay in SharedPreferences). */
    public static synchronized void reset() {
        INSTANCES.clear();
        synchronized (TDConfig.class) {
            TDConfig.INSTANCES.clear();
        }
        trackLog = false;
    }
}
