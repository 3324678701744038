package com.google.android.gms.games;

/**
 * Stand-in for Play Games' result codes; only the one that the listener checks.
 */
public final class GamesActivityResultCodes
{
    /** A Games screen ends with this when the user signed out in it. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
