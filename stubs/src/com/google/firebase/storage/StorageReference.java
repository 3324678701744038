package com.google.firebase.storage;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a place in a Firebase Cloud Storage bucket; see FirebaseStorage.
 */
public class StorageReference
{
    private final String mBucketUrl;
    private final String mPath;

    StorageReference(String bucketUrl, String path)
    {
        mBucketUrl = bucketUrl;
        mPath = path;
    }

    public StorageReference child(String pathString)
    {
        // Slashes are joined as given, unlike Firebase, which normalizes the path.
        return new StorageReference(mBucketUrl, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    @Override
    public String toString()
    {
        return mBucketUrl + "/" + mPath;
    }

    public UploadTask putBytes(byte[] bytes)
    {
        // Stored at once in this process and never fails, unlike Firebase.
        FirebaseStorage.sObjects.put(toString(), bytes.clone());
        Log.d(FirebaseStorage.TAG, "stored " + bytes.length + " bytes at " + this);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
    }

    /**
     * The object's bytes; fails with ERROR_OBJECT_NOT_FOUND for a missing object and with
     * ERROR_UNKNOWN for one larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes)
    {
        byte[] bytes = FirebaseStorage.sObjects.get(toString());
        if (bytes == null)
        {
            Log.d(FirebaseStorage.TAG, "no object at " + this);
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist."));
        }
        if (bytes.length > maxDownloadSizeBytes)
        {
            Log.d(FirebaseStorage.TAG, "object at " + this + " is larger than " + maxDownloadSizeBytes + " bytes");
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Object is too large."));
        }
        Log.d(FirebaseStorage.TAG, "loaded " + bytes.length + " bytes from " + this);
        return Tasks.forResult(bytes.clone());
    }
}
