// Stand-in for AndroidX WorkManager's ListenableWorker: the base of a worker, and the
// Result type that a worker's run returns.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
    }

    // One shared instance per kind, so results compare equal by identity.
    public abstract static class Result {

        private static final Result SUCCESS = new Success();

        Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static final class Success extends Result {
            private Success() {
            }

            @Override
            public String toString() {
                return "Success";
            }
        }
    }
}
