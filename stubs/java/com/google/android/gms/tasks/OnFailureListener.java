package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnFailureListener (play-services-tasks), which can't be had here.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
