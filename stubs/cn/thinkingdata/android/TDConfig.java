// Stand-in for the ThinkingData Android SDK's TDConfig: one config per app id holding the
// context, server URL and mode. Nothing is sent anywhere; the URL is only kept and logged.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {

    public enum ModeEnum { NORMAL, DEBUG, DEBUG_ONLY }

    static final Map<String, TDConfig> INSTANCES = new HashMap<>();

    private final Context context;
    private final String appId;
    private final String serverUrl;
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = INSTANCES.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId, serverUrl);
            INSTANCES.put(appId, config);
            Log.i("ThinkingData", "config appId=" + appId + " serverUrl=" + serverUrl);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
        Log.i("ThinkingData", "mode " + mode + " for appId=" + appId);
    }

    public ModeEnum getMode() {
        return mode;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Context getContext() {
        return context;
    }
}
