/*
 * Two static helpers for moving work between threads. Nothing is pooled or queued apart from the
 * main looper's own queue.
 */
package com.velrorex.oversea.sdk.base;

import android.os.Handler;
import android.os.Looper;

/**
 * runInSubThread starts each task on a new daemon thread named "EMASDK-sub"; runInUiThread posts
 * the task to the main looper, whichever thread calls it.
 */
public class ThreadUtil {
    /**
     * Created once when the class loads and bound to the main looper, whichever thread loads the
     * class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInSubThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "EMASDK-sub");
        // A daemon thread does not keep the JVM alive, so a running task can be cut off when the
        // process ends.
        thread.setDaemon(true);
        thread.start();
    }

    public static void runInUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
