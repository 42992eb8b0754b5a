// Stand-in for the ThinkingData Android SDK's TDConfig: one config per app id holding the
// context. Nothing is sent anywhere; the server URL and mode are only logged.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {

    public enum ModeEnum { DEBUG }

    static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    private final Context context;
    private final String appId;

    private TDConfig(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = INSTANCES.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId);
            INSTANCES.put(appId, config);
            Log.i("ThinkingData", "config appId=" + appId + " serverUrl=" + serverUrl);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        Log.i("ThinkingData", "mode " + mode + " for appId=" + appId);
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }
}
