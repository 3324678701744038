/*
 * Tests cloud saves through GameHost. After sign-in, a changejavadata command uploads the save to
 * Firebase Storage under user/<uid>/mxsave.dat, once per session and only while writes are
 * allowed. A fresh install loads the stored save back to native code once. The flags "first" and
 * "write" in the "cloud" preferences record the state, and a stored object over 1 MiB keeps writes
 * off.
 */
package com.evvolia.towerking;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
    /**
     * The bucket where uploads are expected; it builds the expected log lines and is written to
     * directly in oversizedSaveBlocksWrites.
     */
    private static final String BUCKET = "gs://evvolia-save-towerking";
    /**
     * Start of the native message that delivers a loaded cloud save.
     */
    private static final String CLOUD_LOAD = "native: {\"cmd\":\"onsetdata\"";

    private final GameHost host = new GameHost();

    /**
     * The value is inserted without escaping, so it must not contain quotes or backslashes.
     */
    private static String save(String value)
    {
        return "{\"cmd\":\"changejavadata\",\"value\":\"" + value + "\"}";
    }

    /**
     * Only valid after a Firebase sign-in, because getCurrentUser gives null when nobody is signed
     * in.
     */
    private static String savePath()
    {
        return "user/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/mxsave.dat";
    }

    private SharedPreferences cloud()
    {
        // The preferences that GameHost's reinstall action clears.
        return host.activity.getSharedPreferences("cloud", Context.MODE_PRIVATE);
    }

    @Test
    public void newAccountAllowsWritesAndUploadsTheSaveOnce()
    {
        SignInTest.signIn(host, "bob@example.com");
        // The first sign-in of a new account leaves "first" false and "write" true.
        assertFalse(cloud().getBoolean("first", true));
        assertTrue(cloud().getBoolean("write", false));
        List<String> out = host.play(save("stage=3;gold=120"));
        // "stage=3;gold=120" is 16 bytes, which both the storage log and the listener's success
        // log report.
        assertThat(out, hasItem("log: FirebaseStorage: stored 16 bytes at " + BUCKET + "/" + savePath()));
        assertThat(out, hasItem("log: MxPlayGameMultiListener: saveFile onSuccess byte :16"));
        // A size of 2 is only the echoed line and the return value, so the second save of the
        // session uploads nothing.
        assertEquals(2, host.play(save("stage=4;gold=200")).size());
    }

    @Test
    public void nothingIsUploadedWhileSignedOut()
    {
        // A save sent before any sign-in is not uploaded when sign-in happens later.
        host.launch();
        host.play(save("stage=1"));
        host.play(SignInTest.LOGIN);
        assertThat(host.play("pick early@example.com"), not(hasItem(startsWith("log: FirebaseStorage: stored"))));
        host.play("{\"cmd\":\"googlelogout\"}");
        // After logout, a save produces nothing beyond the echo and the return value.
        assertEquals(2, host.play(save("stage=2")).size());
    }

    @Test
    public void saveSentBeforeFirebaseSignInDoesNotBlockLaterUploads()
    {
        SignInTest.signIn(host, "erin@example.com");
        host.play("{\"cmd\":\"googlelogout\"}");
        host.play(SignInTest.LOGIN);
        // Going offline makes the Firebase sign-in fail after the Google pick, so the save of
        // "stage=6" is sent while Firebase is signed out.
        host.play("offline");
        assertThat(host.play("pick erin@example.com"), hasItem("log: FirebaseAuth: sign-in failed: no network"));
        host.play(save("stage=6"));
        host.play("online");
        host.play("{\"cmd\":\"googlelogout\"}");
        host.play(SignInTest.LOGIN);
        host.play("pick erin@example.com");
        // The later online sign-in still uploads "stage=7", which is 7 bytes, so the earlier save
        // left nothing stuck.
        assertThat(host.play(save("stage=7")), hasItem("log: MxPlayGameMultiListener: saveFile onSuccess byte :7"));
    }

    @Test
    public void anotherDeviceGetsTheStoredSaveOnce()
    {
        SignInTest.signIn(host, "carol@example.com");
        host.play(save("stage=9;gold=5"));
        // Reinstall clears the cloud preferences, so the next launch hands the stored value to
        // native code with ret_code 0 and loginname "local"; reopen keeps the preferences and
        // loads nothing.
        assertThat(host.play("reinstall"), hasItem(CLOUD_LOAD + ",\"ret_code\":\"0\",\"rmsg\":\"{\\\"setdatacom\\\":"
                + "\\\"checksavedata\\\",\\\"value\\\":\\\"stage=9;gold=5\\\",\\\"loginname\\\":\\\"local\\\"}\"}"));
        assertThat(host.play("reopen"), not(hasItem(startsWith(CLOUD_LOAD))));
    }

    @Test
    public void oversizedSaveBlocksWrites()
    {
        SignInTest.signIn(host, "dave@example.com");
        // Writes 1048577 bytes, one more than 1 MiB, straight into storage: sign-in still succeeds
        // on reinstall, but nothing is loaded and "write" stays false.
        FirebaseStorage.getInstance(BUCKET).getReference().child(savePath()).putBytes(new byte[1024 * 1024 + 1]);
        List<String> out = host.play("reinstall");
        assertThat(out, hasItem(SignInTest.LOGIN_OK));
        assertThat(out, not(hasItem(startsWith(CLOUD_LOAD))));
        assertFalse(cloud().getBoolean("write", false));
        assertEquals(2, host.play(save("stage=5")).size());
    }
}
