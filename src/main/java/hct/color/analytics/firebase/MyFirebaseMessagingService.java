package hct.color.analytics.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Holds MyWorker, whose class name MyFirebaseMessagingService$MyWorker is what WorkManager stores
 * and creates it by.
 */
public class MyFirebaseMessagingService {

    /**
     * Does no work; each run reports success at once, so WorkManager never retries it.
     */
    public static class MyWorker extends Worker {
        public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        @NonNull
        public Result doWork() {
            return Result.success();
        }
    }
}
