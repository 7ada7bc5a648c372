/*
 * Wraps one task in a Runnable whose run only delegates to it, on whatever thread calls run.
 */
package com.sylavik.games.sdk.http;

/**
 * The Runnable that the SDK's executors run: wraps one request task.
 */
public class RequestRunnable implements Runnable {

    private final Runnable task;

    public RequestRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
