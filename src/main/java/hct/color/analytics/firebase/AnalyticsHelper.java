/*
 * Sets up Firebase Analytics and forwards events to it. On init it also records two user
 * properties through AnalyticsCenter as they arrive: the Firebase app instance id as FAID, and the
 * FCM registration token. Both lookups are asynchronous, so the properties are set some time after
 * init returns. logEvent needs init to have run, since the analytics instance is assigned only
 * there.
 */
package hct.color.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import hct.color.log.Logger;
import hct.color.tracking.AnalyticsCenter;
import hct.color.tracking.thinking.TrackEvent;

public class AnalyticsHelper {
    private FirebaseAnalytics analytics;

    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String instanceId) {
                AnalyticsCenter.recordTga("FAID", instanceId, TrackEvent.EventType.PropertySet);
            }
        });

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is only logged, and an empty token is skipped, so
                        // the property is set only for a non-empty result.
                        if (!task.isSuccessful()) {
                            Logger.logError("Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Logger.logError("FcmToken: " + token);
                        if (!TextUtils.isEmpty(token)) {
                            AnalyticsCenter.recordTga("u_firebase_regis_token", token, TrackEvent.EventType.PropertySet);
                        }
                    }
                });
    }

    public void logEvent(String eventName, Bundle params) {
        analytics.logEvent(eventName, params);
    }
}
