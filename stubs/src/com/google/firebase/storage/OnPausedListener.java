package com.google.firebase.storage;

/**
 * Stand-in for Firebase Cloud Storage's pause listener; see UploadTask.
 */
public interface OnPausedListener<ProgressT>
{
    void onPaused(ProgressT snapshot);
}
