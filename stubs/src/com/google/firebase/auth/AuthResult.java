package com.google.firebase.auth;

/**
 * Stand-in for the result of a Firebase sign-in; see FirebaseAuth. The signed-in user is
 * FirebaseAuth.getCurrentUser().
 */
public class AuthResult
{
    AuthResult()
    {
    }
}
