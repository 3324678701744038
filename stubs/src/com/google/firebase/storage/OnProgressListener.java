package com.google.firebase.storage;

/**
 * Stand-in for Firebase Cloud Storage's progress listener; see UploadTask.
 */
public interface OnProgressListener<ProgressT>
{
    void onProgress(ProgressT snapshot);
}
