/*
 * Success callback for the UMP consent update, holding the AdManager and activity that
 * ConsentFormDismissCallback reads through it.
 */
package hct.color.ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import hct.color.SDKManager;

class ConsentUpdateCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    final AdManager manager;
    final Activity activity;

    ConsentUpdateCallback(AdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // The consent information state was updated.
        // You are now ready to check if a form is available.
        if (manager.consentInfo.canRequestAds()) {
            manager.initSdk(activity);
        }
        // Checked independently of canRequestAds, so initSdk may be called both here and after the
        // form closes. An action_ump event is sent before the form is loaded and shown if
        // required.
        if (manager.consentInfo.isConsentFormAvailable()) {
            SDKManager.getInstance().SendEvent("action_ump", "{\"ep_action\":\"" + "show_first" + "\"}", 1);
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentFormDismissCallback(this));
        }
    }
}
