package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' servers and screens. Keeps each account's unlocked achievements and
 * best scores, logs what it did, and refuses an account that is no longer signed in on the device.
 */
public final class Games
{
    static final String TAG = "PlayGames";

    /** Unlocked achievement ids by account. */
    static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();
    /** Best score by account, then by leaderboard id. */
    static final Map<String, Map<String, Long>> sBestScores = new HashMap<String, Map<String, Long>>();

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(activity, account);
    }

    static boolean isSignedIn(Context context, GoogleSignInAccount account)
    {
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        return current != null && current.getEmail().equals(account.getEmail());
    }

    static <T> Task<T> signInRequired()
    {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
