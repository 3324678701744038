package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Firebase Cloud Storage upload; see FirebaseStorage. The bytes are stored at
 * once, so the upload is never paused and reports its progress once, when done.
 */
public class UploadTask
{
    private final Task<TaskSnapshot> mTask;

    UploadTask(Task<TaskSnapshot> task)
    {
        mTask = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener)
    {
        return mTask.addOnFailureListener(listener);
    }

    public UploadTask addOnProgressListener(final OnProgressListener<TaskSnapshot> listener)
    {
        mTask.addOnSuccessListener(new OnSuccessListener<TaskSnapshot>()
        {
            @Override
            public void onSuccess(TaskSnapshot snapshot)
            {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }

    public UploadTask addOnPausedListener(OnPausedListener<TaskSnapshot> listener)
    {
        // The listener is dropped, since nothing here pauses; Firebase calls it when the upload is
        // paused.
        return this;
    }

    public static class TaskSnapshot
    {
        private final long mTotalByteCount;

        TaskSnapshot(long totalByteCount)
        {
            mTotalByteCount = totalByteCount;
        }

        public long getTotalByteCount()
        {
            return mTotalByteCount;
        }
    }
}
