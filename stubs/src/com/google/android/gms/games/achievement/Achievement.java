package com.google.android.gms.games.achievement;

/**
 * Stand-in for one of Play Games' achievements; see Games. All of them are standard ones.
 */
public class Achievement
{
    public static final int TYPE_STANDARD = 0;

    private final String mId;

    public Achievement(String id)
    {
        mId = id;
    }

    public int getType()
    {
        // Always standard; Play Games also has incremental achievements.
        return TYPE_STANDARD;
    }

    @Override
    public String toString()
    {
        return mId;
    }
}
