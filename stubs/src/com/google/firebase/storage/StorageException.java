package com.google.firebase.storage;

/**
 * Stand-in for a Firebase Cloud Storage failure; see FirebaseStorage.
 */
public class StorageException extends Exception
{
    /**
     * This stub defines only two of Firebase Storage's error codes, while the real class has more.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int mErrorCode;

    StorageException(int errorCode, String message)
    {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
}
