/*
 * Handles dismissal of the UMP consent form. It logs any load or show error, marks consent as done
 * on the owning AdManager, and initializes the SDK when ads may now be requested. initSdk's guard
 * makes this a no-op if ConsentUpdateCallback already started it.
 */
package hct.color.ads;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import hct.color.log.Logger;

class ConsentFormDismissCallback implements ConsentForm.OnConsentFormDismissedListener {

    final ConsentUpdateCallback parent;

    ConsentFormDismissCallback(ConsentUpdateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
        // Consent has been gathered.
        if (loadAndShowError != null) {
            Logger.logError("Test loadAndShowError" + String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
        }
        parent.manager.consentDone = true;
        if (parent.manager.consentInfo.canRequestAds()) {
            parent.manager.initSdk(parent.activity);
        }
    }
}
