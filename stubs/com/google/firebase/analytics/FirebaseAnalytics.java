// Stand-in for Firebase Analytics: offline, logEvent logs and records each event; the app
// instance id is a UUID generated once and kept in SharedPreferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
        eventNames.add(name);
        eventParams.add(params == null ? null : new Bundle(params));
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    // ---- Test read access ----

    /** Names of the logged events, in order. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(eventNames);
    }

    /** A copy of the params of the last event with this name, or null if none (or null params). */
    public synchronized Bundle getLastParams(String name) {
        int i = eventNames.lastIndexOf(name);
        return i < 0 || eventParams.get(i) == null ? null : new Bundle(eventParams.get(i));
    }

    /** Forgets the instance and its recorded events (the stored id stays). */
    public static synchronized void reset() {
        instance = null;
    }
}
