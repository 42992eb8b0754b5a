package hct.color.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask<Params, Result> {

    public void onPreExecute() {
    }

    // Runs doInBackground on a worker thread and delivers the result on the main thread.
    @SafeVarargs
    public final BackgroundTask<Params, Result> execute(final Params... params) {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // The task already handed in still runs; the worker thread ends after it.
        backgroundExecutor.shutdown();

        return this;
    }

    public void onPostExecute(Result result) {
    }

    public abstract Result doInBackground(Params[] params);

}
