/*
 * Keeps the application context in a static field and reports whether a network connection is up,
 * optionally telling the user with a toast; setContext must run before either check, since both
 * read sContext.
 */
package com.evvolia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evvolia.towerking.R;

/**
 * Device checks for the Java side. The activity hands over its context with setContext first.
 */
public class JniMethods
{
    private static Context sContext;

    public static void setContext(Context context)
    {
        // Stores the application context, so the static field does not keep a destroyed activity
        // alive.
        sContext = context.getApplicationContext();
    }

    /**
     * Is the network up.
     */
    public static boolean checkNetSilent()
    {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, which is what GameHost's offline action sets, counts as down.
        return info != null && info.isConnected();
    }

    /**
     * Is the network up; tells the user when it is not.
     */
    public static boolean checkNet()
    {
        if (checkNetSilent())
        {
            return true;
        }
        // SignInTest expects this toast to read "The network is not available.".
        Toast.makeText(sContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }
}
