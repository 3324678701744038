package com.evvolia.util;

/**
 * Calls into the game's native library, which implements these methods.
 */
public class NativeMethods
{
    /**
     * Hands native code the answer to a command, as JSON text.
     */
    public static native void NativeMxPlayGameMessageEnd(String message);
}
