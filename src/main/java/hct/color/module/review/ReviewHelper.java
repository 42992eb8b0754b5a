/*
 * Requests an in-app review through Play Core: requestReviewFlow obtains a ReviewInfo, and
 * launchReviewFlow then uses it with the activity. The callback receives "" only on failure,
 * whether the failure is thrown synchronously or reported by either task. A successful launch is
 * only logged, and the callback is not invoked then.
 */
package hct.color.module.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import hct.color.task.StringCallback;
import hct.color.log.Logger;

import java.util.Objects;

public class ReviewHelper {

    public static void requestReview(final Activity activity, final StringCallback callback) {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);


            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    final ReviewInfo reviewInfo = task.getResult();

                    manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(launchTask -> {
                        if (launchTask.isSuccessful()) {
                            Logger.logError("show review dialog success");
                        } else {
                            Exception exception = launchTask.getException();
                            // If the failed task carries no exception, requireNonNull throws
                            // NullPointerException inside this listener and the callback below
                            // does not run.
                            Objects.requireNonNull(exception);
                            Logger.logError("open review dialog failed: " + exception.getMessage());
                            callback.onResult("");
                        }
                    });
                } else {
                    Exception exception = task.getException();
                    Objects.requireNonNull(exception);
                    Logger.logError("create review failed: " + exception.getMessage());
                    callback.onResult("");
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while creating the manager or registering the first
            // listener; exceptions inside the listeners do not reach here.
            callback.onResult("");
        }
    }
}
