package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options; see GoogleSignIn. Every account gets a server auth code.
 */
public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder
    {
        public Builder(GoogleSignInOptions options)
        {
        }

        public Builder requestServerAuthCode(String serverClientId)
        {
            // The client id is ignored and unchecked, unlike Google Sign-In.
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions();
        }
    }
}
