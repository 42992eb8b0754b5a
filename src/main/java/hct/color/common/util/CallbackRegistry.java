/*
 * Keeps a process-wide list of callbacks. The first register starts a main-thread Handler loop
 * that passes "tick" to each of them every 1000 ms for as long as the process lives.
 */
package hct.color.common.util;

import android.os.Handler;
import android.os.Looper;

import hct.color.task.StringCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls every registered callback once a second on the main thread, from the first register on.
 */
public class CallbackRegistry {

    private static final List<StringCallback> callbacks = new ArrayList<>();
    private static Handler handler;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Loops over a copy, so a callback that registers another during a tick causes no
            // ConcurrentModificationException.
            for (StringCallback callback : new ArrayList<>(callbacks)) {
                callback.onResult("tick");
            }
            // The runnable reposts itself, so the loop never stops once started.
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized void register(StringCallback callback) {
        callbacks.add(callback);
        // Only the first register creates the handler and schedules the first tick; later calls
        // just join the list.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(tick, 1000);
        }
    }
}
