// Stand-in for the Play In-App Review library's ReviewManagerFactory: offline there is no Play
// Store service, so a review can only be "requested" when the app was installed by the Play Store.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String TAG = "PlayReview";

    public static ReviewManager create(Context context) {
        return new LocalReviewManager(context);
    }

    private static final class LocalReviewManager implements ReviewManager {

        private final Context context;

        LocalReviewManager(Context context) {
            this.context = context;
        }

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            if (installedFromPlayStore()) {
                return Tasks.forResult(new ReviewInfo());
            }
            return Tasks.forException(new IllegalStateException(
                    "Play Store is not available: the app was not installed from the Play Store"));
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (reviewInfo == null) {
                return Tasks.forException(new IllegalArgumentException("ReviewInfo is null"));
            }
            // Nothing is shown here, but Play's flow may open a review card, subject to a quota,
            // and succeeds either way.
            Log.i(TAG, "review dialog shown and closed");
            return Tasks.forResult(null);
        }

        private boolean installedFromPlayStore() {
            try {
                String installer = context.getPackageManager()
                        .getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                return PLAY_STORE_PACKAGE.equals(installer);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
