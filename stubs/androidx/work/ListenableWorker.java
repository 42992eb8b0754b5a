// Stand-in for AndroidX WorkManager's ListenableWorker: holds the context, and the
// Result type that a worker's run returns.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        Context app = appContext.getApplicationContext();
        return app != null ? app : appContext;
    }

    // One shared instance per kind, so results compare equal by identity.
    public abstract static class Result {

        private static final Result SUCCESS = new Success();
        private static final Result FAILURE = new Failure();
        private static final Result RETRY = new Retry();

        Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }

        public static Result retry() {
            return RETRY;
        }

        public static final class Success extends Result {
            private Success() {
            }

            @Override
            public String toString() {
                return "Success";
            }
        }

        public static final class Failure extends Result {
            private Failure() {
            }

            @Override
            public String toString() {
                return "Failure";
            }
        }

        public static final class Retry extends Result {
            private Retry() {
            }

            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
