package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnSuccessListener (play-services-tasks), which can't be had here.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
