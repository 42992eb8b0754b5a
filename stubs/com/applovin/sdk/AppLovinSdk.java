// Stand-in for the AppLovin SDK entry point: one shared instance holding settings and the
// mediation provider; initializeSdk completes at once on the calling thread.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    // Same shared instance; non-null settings replace the ones it holds.
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = getInstance(context);
        if (settings != null) {
            sdk.settings = settings;
        }
        return sdk;
    }

    // Test hook: forgets the shared instance and its settings.
    public static synchronized void reset() {
        instance = null;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        sdk.initialized = true;
        Log.d(TAG, "initialized, provider=" + sdk.mediationProvider + ", extras=" + sdk.settings.getExtraParameters());
        if (listener != null) {
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "mediation debugger requested (initialized=" + initialized + ")");
    }
}
