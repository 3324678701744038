package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Storage, a server that can't be had here. Objects are kept in this
 * process by bucket and path; see StorageReference.
 */
public class FirebaseStorage
{
    static final String TAG = "FirebaseStorage";

    /** Object bytes by "gs://bucket/path". */
    static final Map<String, byte[]> sObjects = new HashMap<String, byte[]>();

    private final String mBucketUrl;

    private FirebaseStorage(String bucketUrl)
    {
        mBucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance(String url)
    {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference()
    {
        return new StorageReference(mBucketUrl, "");
    }
}
