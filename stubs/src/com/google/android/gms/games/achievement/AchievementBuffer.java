package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Games' list of loaded achievements; see Games.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
    private final List<Achievement> mAchievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return mAchievements.iterator();
    }

    /**
     * Frees the loaded data; the buffer is empty afterwards.
     */
    public void release()
    {
        mAchievements.clear();
    }
}
