// Stand-in for the AppLovin SDK's settings object: keeps verbose logging, muted and the extra
// parameters it is given.
package com.applovin.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {

    private boolean verboseLogging;
    private boolean muted;
    private final Map<String, String> extraParameters = new HashMap<>();

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return Collections.unmodifiableMap(extraParameters);
    }
}
