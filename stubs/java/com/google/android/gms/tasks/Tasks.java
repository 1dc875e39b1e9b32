// Stand-in for Google Play services' Tasks: finished tasks for the other stand-ins to return.
package com.google.android.gms.tasks;

/**
 * Builds already-finished tasks; getResult on a failed one throws IllegalStateException here,
 * where Play services throws RuntimeExecutionException.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            public boolean isSuccessful() { return true; }
            public TResult getResult() { return result; }
            public Exception getException() { return null; }
        };
    }

    public static <TResult> Task<TResult> forException(final Exception exception) {
        return new Task<TResult>() {
            public boolean isSuccessful() { return false; }
            public TResult getResult() { throw new IllegalStateException(exception); }
            public Exception getException() { return exception; }
        };
    }
}
