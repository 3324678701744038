/*
 * Tests Google sign-in through googlelogin and googlelogout. At launch, native code hears ret_code
 * 1 when no account is remembered and 0 when one is. Picking an account on the sign-in screen
 * (request code 9001) signs in to Google, then Firebase, then runs the first cloud load. Also
 * covers backing out, being offline, logging out and signing out inside the Games screen.
 */
package com.evvolia.towerking;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * These strings and signIn are shared with CloudSaveTest and PlayGamesTest.
     */
    static final String LOGIN = "{\"cmd\":\"googlelogin\"}";
    static final String LOGIN_OK = "native: {\"cmd\":\"googlelogin\",\"ret_code\":\"0\"}";
    static final String LOGIN_FAIL = "native: {\"cmd\":\"googlelogin\",\"ret_code\":\"1\"}";
    static final String LOGOUT_OK = "native: {\"cmd\":\"googlelogout\",\"ret_code\":\"0\"}";

    private final GameHost host = new GameHost();

    /**
     * Launches on a new device and signs the account in through the sign-in screen.
     */
    static List<String> signIn(GameHost host, String account)
    {
        host.launch();
        assertThat(host.play(LOGIN), hasItem("screen: com.google.android.gms.auth.GOOGLE_SIGN_IN 9001"));
        return host.play("pick " + account);
    }

    @Test
    public void launchReportsWhetherAnAccountIsRemembered()
    {
        // A fresh launch prints only the launch marker and the failure report, with no sign-in
        // screen.
        assertEquals(Arrays.asList("> (launch)", LOGIN_FAIL), host.launch());
        host.play(LOGIN);
        host.play("pick launch@example.com");
        // Reopening restores the remembered account silently: LOGIN_OK and no screen.
        List<String> out = host.play("reopen");
        assertThat(out, hasItem(LOGIN_OK));
        assertThat(out, not(hasItem(startsWith("screen:"))));
    }

    @Test
    public void pickedAccountSignsInThenFirebaseAndFirstCloudLoadFollow()
    {
        List<String> out = signIn(host, "pick@example.com");
        assertThat(out, hasItem(startsWith("log: FirebaseAuth: signed in uid ")));
        // LOGIN_OK is not the echoed line, and the storage lookup comes at or after it, so the
        // cloud load follows the Google login report.
        int login = out.indexOf(LOGIN_OK);
        assertTrue(login > 0);
        assertThat(out.subList(login, out.size()), hasItem(startsWith("log: FirebaseStorage: no object at ")));
    }

    @Test
    public void backingOutReportsFailureAndShowsTheError()
    {
        host.launch();
        host.play(LOGIN);
        List<String> out = host.play("back");
        // Index 1 is the first line after the echo, so the failure report comes before the dialog
        // that shows the status code.
        assertEquals(LOGIN_FAIL, out.get(1));
        assertThat(out, hasItem("dialog: 12501: "));
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
    }

    @Test
    public void offlineLoginOnlyTellsTheUser()
    {
        host.launch();
        host.play("offline");
        // Offline, the command returns {} and only shows a toast, with no screen.
        assertEquals(Arrays.asList("> " + LOGIN, "= {}", "toast: The network is not available."), host.play(LOGIN));
        host.play("online");
        assertThat(host.play(LOGIN), hasItem(startsWith("screen: ")));
    }

    @Test
    public void logoutReportsThenForgetsTheAccount()
    {
        signIn(host, "logout@example.com");
        List<String> out = host.play("{\"cmd\":\"googlelogout\"}");
        // From index 2 on, a logout prints exactly the logout report and then the failure report.
        assertEquals(Arrays.asList(LOGOUT_OK, LOGIN_FAIL), out.subList(2, out.size()));
        assertThat(host.play("reopen"), hasItem(LOGIN_FAIL));
    }

    @Test
    public void signOutInGamesScreenReportsLogout()
    {
        signIn(host, "games@example.com");
        assertThat(host.play("{\"cmd\":\"googleachivement\"}"),
                hasItem("screen: com.google.android.gms.games.VIEW_ACHIEVEMENTS 5001"));
        // games-signout answers the Games screen with RESULT_RECONNECT_REQUIRED; the app reports a
        // logout first and forgets the account.
        List<String> out = host.play("games-signout");
        assertEquals(LOGOUT_OK, out.get(1));
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
    }
}
