package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In, which signs in only through Google Play services on a device. It
 * remembers the account signed in on the device. The host answers the sign-in screen with the
 * picked account's name in AccountManager.KEY_ACCOUNT_NAME, or with no data when the user backs
 * out.
 */
public final class GoogleSignIn
{
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        // The options are ignored, unlike Google Sign-In, where they decide what the account
        // carries, such as a server auth code.
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null)
        {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        sAccount = new GoogleSignInAccount(name);
        return Tasks.forResult(sAccount);
    }

    static Task<GoogleSignInAccount> silentSignIn()
    {
        if (sAccount == null)
        {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(sAccount);
    }
}
