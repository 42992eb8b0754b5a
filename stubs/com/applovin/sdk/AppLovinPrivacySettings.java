// Stand-in for the AppLovin SDK's privacy settings: stores the user-consent flag it is given
// and logs it.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.d("AppLovinSdk", "user consent set: " + consent);
    }
}
