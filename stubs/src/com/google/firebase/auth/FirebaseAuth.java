package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, a sign-in service. A credential made from a server auth
 * code signs in the user whose uid comes from that code; an empty code, or a device with no network,
 * fails.
 */
public class FirebaseAuth
{
    static final String TAG = "FirebaseAuth";

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance()
    {
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential)
    {
        String code = credential.mServerAuthCode;
        if (code == null || code.isEmpty())
        {
            Log.d(TAG, "sign-in refused: no server auth code");
            return Tasks.forException(new IllegalArgumentException("The server auth code is empty."));
        }
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null)
        {
            Log.d(TAG, "sign-in failed: no network");
            return Tasks.forException(new IOException("The server cannot be reached."));
        }
        // The same code always yields the same uid and may be used again, unlike Firebase, where a
        // server auth code works only once.
        mCurrentUser = new FirebaseUser(UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString());
        Log.d(TAG, "signed in uid " + mCurrentUser.getUid());
        return Tasks.forResult(new AuthResult());
    }

    public FirebaseUser getCurrentUser()
    {
        return mCurrentUser;
    }

    public void signOut()
    {
        mCurrentUser = null;
    }
}
