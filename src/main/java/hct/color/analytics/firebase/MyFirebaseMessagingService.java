package hct.color.analytics.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Does no work; each run reports success at once, so WorkManager never retries it.
 */
public class MyFirebaseMessagingService$MyWorker extends Worker {
    public MyFirebaseMessagingService$MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork() {
        return Result.success();
    }
}
