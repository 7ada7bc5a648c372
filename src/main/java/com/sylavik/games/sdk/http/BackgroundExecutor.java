/*
 * Queues tasks onto one shared background thread, which runs them one at a time in submission
 * order.
 */
package com.sylavik.games.sdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        // Null tasks are silently dropped.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
