// Stand-in for the AppLovin SDK's privacy settings: logs the user-consent flag it is given.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean consent, Context context) {
        Log.d("AppLovinSdk", "user consent set: " + consent);
    }
}
