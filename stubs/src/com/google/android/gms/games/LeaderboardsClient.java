package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

/**
 * Stand-in for Play Games' leaderboards for one account; see Games.
 */
public class LeaderboardsClient
{
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(Context context, GoogleSignInAccount account)
    {
        mContext = context;
        mAccount = account;
    }

    /**
     * Keeps the account's best score on that leaderboard.
     */
    public void submitScore(String leaderboardId, long score)
    {
        if (!Games.isSignedIn(mContext, mAccount))
        {
            Log.d(Games.TAG, "score for " + leaderboardId + " refused: " + mAccount.getEmail() + " is not signed in");
            return;
        }
        // Always keeps the higher score, so 5 then 3 leaves 5, unlike Play Games, where a
        // leaderboard may rank lower scores as better.
        long best = Games.sBestScores.computeIfAbsent(mAccount.getEmail(), email -> new HashMap<String, Long>())
                .merge(leaderboardId, score, Math::max);
        Log.d(Games.TAG, "score " + score + " submitted to " + leaderboardId + " for " + mAccount.getEmail()
                + ", best " + best);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        if (!Games.isSignedIn(mContext, mAccount))
        {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }
}
