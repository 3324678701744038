/*
 * Hosts the game: onCreate gives JniMethods its context before it creates the
 * MxPlayGameMultiListener, and each later lifecycle step and activity result is forwarded to that
 * listener.
 */
package com.evvolia.towerking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.util.JniMethods;

/**
 * The launcher activity around the native game: it creates the Play Games listener and forwards
 * its lifecycle and activity results to it.
 */
public class MainActivity extends Activity
{
    public MxPlayGameMultiListener mPlayGameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // JniMethods' network checks read the stored context, so the context is set before
        // anything else runs.
        JniMethods.setContext(this);
        mPlayGameListener = new MxPlayGameMultiListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mPlayGameListener.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mPlayGameListener.onResume();
    }

    @Override
    protected void onPause()
    {
        // The listener pauses and stops before the activity does, while on start and resume the
        // activity goes first.
        mPlayGameListener.onPause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        mPlayGameListener.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens that the listener opened reach it here, such as sign-in with request
        // code 9001 and the Games screens with 5001 in the tests.
        mPlayGameListener.onActivityResult(requestCode, resultCode, data);
    }
}
