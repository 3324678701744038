/*
 * Tests Play Games commands through GameHost. The leaderboard and achievement screens open with
 * request code 5001 only when signed in, and a refused screen shows a status dialog instead.
 * changeleaderboard_1 and _2 submit scores to two leaderboards named by string resources.
 * unlockachivement maps each of thirteen keys to the achievement id held in the string resource of
 * the same name.
 */
package com.evvolia.towerking;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    private static final String LEADERBOARD = "{\"cmd\":\"googleleaderboard\"}";
    private static final String ACHIEVEMENTS = "{\"cmd\":\"googleachivement\"}";
    /**
     * Each key is also the name of a string resource, resolved at run time, so a key added here
     * needs a string resource of that name.
     */
    private static final List<String> KEYS = Arrays.asList("achievement_1_waveskip", "achievement_2_manygold",
            "achievement_3_manymanygold", "achievement_4_25star", "achievement_5_75star", "achievement_6_125star",
            "achievement_7_300buildtower", "achievement_8_150selltower", "achievement_9_500skill",
            "achievement_10_100upgrade", "achievement_11_200manarefill", "achievement_12_100continue",
            "achievement_13_25stage");

    private final GameHost host = new GameHost();

    /**
     * Sends subvalue 1; a command without subvalue unlocks nothing, as the last test shows.
     */
    private static String unlock(String key)
    {
        return "{\"cmd\":\"unlockachivement\",\"value\":\"" + key + "\",\"subvalue\":1}";
    }

    @Test
    public void gamesScreensOpenOnlyWhenSignedIn()
    {
        host.launch();
        // When signed out, the command returns {} and opens no screen.
        assertEquals(Arrays.asList("> " + LEADERBOARD, "= {}"), host.play(LEADERBOARD));
        SignInTest.signIn(host, "screens@example.com");
        assertThat(host.play(LEADERBOARD), hasItem("screen: com.google.android.gms.games.VIEW_LEADERBOARDS 5001"));
        // Closes the leaderboard screen so that the achievements screen can open.
        host.play("back");
        assertThat(host.play(ACHIEVEMENTS), hasItem("screen: com.google.android.gms.games.VIEW_ACHIEVEMENTS 5001"));
    }

    @Test
    public void refusedScreenShowsTheStatusDialog()
    {
        SignInTest.signIn(host, "refused@example.com");
        // Signing the Google client out behind the app makes the Games calls fail, and each dialog
        // shows a fixed text, the status number and the exception.
        GoogleSignIn.getClient(host.activity, null).signOut();
        String refused = " (status 4). com.google.android.gms.common.api.ApiException: 4: ";
        assertThat(host.play(LEADERBOARD), hasItem("dialog: Leaderboards could not be shown." + refused));
        assertThat(host.play(ACHIEVEMENTS), hasItem("dialog: Achievements could not be shown." + refused));
    }

    @Test
    public void scoresGoToTheirLeaderboards()
    {
        SignInTest.signIn(host, "scores@example.com");
        // Score 1200 goes to the monster-kill leaderboard and is also the best, as it is the
        // account's first score there.
        assertThat(host.play("{\"cmd\":\"changeleaderboard_1\",\"value\":1200}"), hasItem("log: PlayGames: score 1200 submitted to "
                + host.activity.getString(R.string.leaderboard_single_stage_monsterkill) + " for scores@example.com, best 1200"));
        assertThat(host.play("{\"cmd\":\"changeleaderboard_2\",\"value\":35}"), hasItem("log: PlayGames: score 35 submitted to "
                + host.activity.getString(R.string.leaderboard_single_arcade_totalwave) + " for scores@example.com, best 35"));
    }

    @Test
    public void eachKeyUnlocksItsAchievement()
    {
        SignInTest.signIn(host, "keys@example.com");
        for (String key : KEYS)
        {
            // getIdentifier gives 0 for an unknown name, and getString(0) then throws, so a
            // missing resource fails the test here.
            int id = host.activity.getResources().getIdentifier(key, "string", host.activity.getPackageName());
            assertThat(host.play(unlock(key)),
                    hasItem("log: PlayGames: unlocked " + host.activity.getString(id) + " for keys@example.com"));
        }
    }

    @Test
    public void unlockNeedsAKnownKeyASubvalueAndSignIn()
    {
        SignInTest.signIn(host, "nounlock@example.com");
        // Size 2 is only the echo and the return value: an unknown key or a missing subvalue does
        // nothing.
        assertEquals(2, host.play(unlock("achievement_14_unknown")).size());
        assertEquals(2, host.play("{\"cmd\":\"unlockachivement\",\"value\":\"achievement_1_waveskip\"}").size());
        host.play("{\"cmd\":\"googlelogout\"}");
        // After logout, an unlock reaches Play Games not at all.
        assertThat(host.play(unlock("achievement_1_waveskip")), not(hasItem(startsWith("log: PlayGames"))));
    }
}
