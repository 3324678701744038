package com.google.firebase.auth;

/**
 * Stand-in for Firebase's Play Games sign-in provider; see FirebaseAuth.
 */
public class PlayGamesAuthProvider
{
    public static AuthCredential getCredential(String serverAuthCode)
    {
        return new AuthCredential(serverAuthCode);
    }
}
