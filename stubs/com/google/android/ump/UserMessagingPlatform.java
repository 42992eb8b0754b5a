// Stand-in for Google's User Messaging Platform entry point: one shared ConsentInformation; forms
// are not drawn, they count as shown and dismissed at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UserMessagingPlatform {

    private static final String TAG = "UMP";
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    // Test hook: forgets the consent information.
    public static synchronized void reset() {
        consentInformation = null;
    }

    // A REQUIRED status is resolved by the (instant) form: the user's choice is recorded as OBTAINED.
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            Log.d(TAG, "consent form shown and dismissed");
            info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        }
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.d(TAG, "privacy options form shown and dismissed");
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }
}
