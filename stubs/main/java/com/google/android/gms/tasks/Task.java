// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): a finished task; its listeners run on
// the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) {
            // The library throws RuntimeExecutionException here, wrapping the failure the same
            // way.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** The listener is dropped if the activity is finishing by then. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The library drops the listener when the activity stops, not only once it is finishing.
        return addOnCompleteListener(task -> {
            if (!activity.isFinishing()) {
                listener.onComplete(task);
            }
        });
    }
}
