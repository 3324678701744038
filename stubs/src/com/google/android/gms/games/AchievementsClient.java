package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Play Games' achievements for one account; see Games.
 */
public class AchievementsClient
{
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    AchievementsClient(Context context, GoogleSignInAccount account)
    {
        mContext = context;
        mAccount = account;
    }

    public void unlock(String id)
    {
        if (!Games.isSignedIn(mContext, mAccount))
        {
            Log.d(Games.TAG, "unlock " + id + " refused: " + mAccount.getEmail() + " is not signed in");
            return;
        }
        if (Games.sUnlocked.computeIfAbsent(mAccount.getEmail(), email -> new TreeSet<String>()).add(id))
        {
            Log.d(Games.TAG, "unlocked " + id + " for " + mAccount.getEmail());
        }
    }

    public Task<Intent> getAchievementsIntent()
    {
        if (!Games.isSignedIn(mContext, mAccount))
        {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    /**
     * The account's unlocked achievements.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        if (!Games.isSignedIn(mContext, mAccount))
        {
            return Games.signInRequired();
        }
        // Only unlocked achievements are listed, unlike Play Games, whose buffer holds every
        // achievement of the game with its state; forceReload is ignored.
        List<Achievement> achievements = new ArrayList<Achievement>();
        Set<String> unlocked = Games.sUnlocked.get(mAccount.getEmail());
        if (unlocked != null)
        {
            for (String id : unlocked)
            {
                achievements.add(new Achievement(id));
            }
        }
        Log.d(Games.TAG, "loaded " + achievements + " for " + mAccount.getEmail());
        return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }
}
