package com.google.android.gms.games;

/**
 * Stand-in for Play Games' loaded data; see Games. Data here is always fresh from the server.
 */
public class AnnotatedData<T>
{
    private final T mData;

    AnnotatedData(T data)
    {
        mData = data;
    }

    public T get()
    {
        return mData;
    }
}
