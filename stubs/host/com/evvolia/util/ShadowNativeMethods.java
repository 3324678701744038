package com.evvolia.util;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library under Robolectric: records each message that native code
 * receives in the log, under the tag "native", in order with the other log lines.
 */
@Implements(NativeMethods.class)
public class ShadowNativeMethods
{
    public static final String TAG = "native";

    @Implementation
    public static void NativeMxPlayGameMessageEnd(String message)
    {
        Log.i(TAG, message);
    }
}
