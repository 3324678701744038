package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client; see GoogleSignIn.
 */
public class GoogleSignInClient
{
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient()
    {
    }

    /**
     * The account signed in on the device, or ApiException with SIGN_IN_REQUIRED.
     */
    public Task<GoogleSignInAccount> silentSignIn()
    {
        return GoogleSignIn.silentSignIn();
    }

    public Intent getSignInIntent()
    {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Forgets the account signed in on the device.
     */
    public Task<Void> signOut()
    {
        GoogleSignIn.sAccount = null;
        // Completes at once, unlike Google Sign-In, which signs out asynchronously.
        return Tasks.forResult(null);
    }
}
