// Stand-in for the AppLovin SDK's settings object: keeps the extra parameters it is given
// (verbose logging and muted are accepted and not kept).
package com.applovin.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {

    private final Map<String, String> extraParameters = new HashMap<>();

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
    }

    public void setMuted(boolean muted) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return Collections.unmodifiableMap(extraParameters);
    }
}
