package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account; see GoogleSignIn.
 */
public class GoogleSignInAccount
{
    private final String mEmail;

    GoogleSignInAccount(String email)
    {
        mEmail = email;
    }

    public String getEmail()
    {
        return mEmail;
    }

    /**
     * The code that the sign-in service issues for this account, for the game's server.
     */
    public String getServerAuthCode()
    {
        // Never null here, unlike Google Sign-In without requestServerAuthCode.
        return "authcode:" + mEmail;
    }
}
