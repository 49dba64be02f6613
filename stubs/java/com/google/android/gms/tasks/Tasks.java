package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks (play-services-tasks): makes finished Tasks for the other
 * stand-ins, whose work is done at once on this device.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
