/*
 * Moves work to the main thread through one Handler bound to the main looper, or to the background
 * through BackgroundExecutor.
 */
package com.sylavik.games.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.sylavik.games.sdk.http.BackgroundExecutor;

public class ThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; posted runnables run
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Runs in the background, one task at a time.
     */
    public static void execute(Runnable runnable) {
        BackgroundExecutor.execute(runnable);
    }
}
