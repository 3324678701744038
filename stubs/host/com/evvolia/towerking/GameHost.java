/*
 * Drives MainActivity under Robolectric. launch signs out, registers store as the service for
 * BILLING_INTENT and opens the activity. play treats the first word as a host action: pick, back
 * and games-signout answer the open screen; offline and online swap the network; reopen recreates
 * the activity and reinstall does the same after clearing the cloud preferences; item fills the
 * catalog. Any other line goes to mxPlayGameMessage. settle idles the main looper and joins
 * threads named IabHelper until nothing is queued. It then reports only new logs, dialogs and
 * toasts, and a newly opened screen, which pauses and stops the activity until it is answered.
 */
package com.evvolia.towerking;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.evvolia.util.ShadowNativeMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: stands in for the native game, the user and the device around MainActivity, under
 * Robolectric. Run it with mvn test -Dtest=GameHost -Dcommands=FILE. Each line of FILE is a JSON
 * command handed to mxPlayGameMessage, as native code does, or a host action (README.md). After
 * each line the app runs until it is quiet and what happened is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost
{
    public static final Intent BILLING_INTENT =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    private static final List<String> LOG_TAGS = Arrays.asList(MxPlayGameMultiListener.TAG,
            "PlayGames", "FirebaseAuth", "FirebaseStorage", "IabHelper");

    public final StoreBillingService store = new StoreBillingService();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private ShadowActivity.IntentForResult openScreen;
    private NetworkInfo network;
    private int logsSeen, dialogsSeen, toastsSeen;

    @Test
    public void run() throws Exception
    {
        print(launch());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands"))))
        {
            if (!line.trim().isEmpty())
            {
                print(play(line.trim()));
            }
        }
    }

    private static void print(List<String> lines)
    {
        for (String line : lines)
        {
            System.out.println(line);
        }
    }

    /**
     * Puts Google Play's billing service on the device and opens the app as the launcher does.
     */
    public List<String> launch()
    {
        // A new device: no account is signed in.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        Application app = RuntimeEnvironment.getApplication();
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING_INTENT,
                new ComponentName("com.android.vending", "BillingService"), store);
        List<String> out = new ArrayList<String>();
        out.add("> (launch)");
        open(out);
        return out;
    }

    /**
     * One line of a commands file; returns what it printed.
     */
    public List<String> play(String line)
    {
        List<String> out = new ArrayList<String>();
        out.add("> " + line);
        String[] words = line.split(" ", 3);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (words[0])
        {
            case "pick":
                answerScreen(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, words[1]), out);
                break;
            case "back":
                answerScreen(Activity.RESULT_CANCELED, null, out);
                break;
            case "games-signout":
                answerScreen(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null, out);
                break;
            case "offline":
                shadowOf(cm).setActiveNetworkInfo(null);
                break;
            case "online":
                shadowOf(cm).setActiveNetworkInfo(network);
                break;
            case "reopen":
                close();
                open(out);
                break;
            case "reinstall":
                close();
                activity.getSharedPreferences("cloud", Context.MODE_PRIVATE).edit().clear().commit();
                open(out);
                break;
            case "item":
                store.catalog.put(words[1], words[2]);
                break;
            default:
                out.add("= " + activity.mPlayGameListener.mxPlayGameMessage(line));
                settle(out);
        }
        return out;
    }

    private void open(List<String> out)
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(out);
    }

    private void close()
    {
        if (openScreen == null)
        {
            controller.pause().stop();
        }
        controller.destroy();
        openScreen = null;
    }

    /**
     * The screen that the app opened closes with this result, and the app comes back to the front.
     */
    private void answerScreen(int resultCode, Intent data, List<String> out)
    {
        if (openScreen == null)
        {
            out.add("(no screen is open)");
            return;
        }
        controller.restart();
        shadowOf(activity).receiveResult(openScreen.intent, resultCode, data);
        openScreen = null;
        controller.resume();
        settle(out);
    }

    /**
     * Runs the main looper and waits for IabHelper's queries until the app is quiet, then reports
     * what happened. A screen that the app opens puts it in the background.
     */
    private void settle(List<String> out)
    {
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread.getName().equals("IabHelper"))
                {
                    try
                    {
                        thread.join();
                    }
                    catch (InterruptedException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        while (!shadowOf(Looper.getMainLooper()).isIdle());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++)
        {
            ShadowLog.LogItem log = logs.get(logsSeen);
            if (log.tag.equals(ShadowNativeMethods.TAG))
            {
                out.add("native: " + log.msg);
            }
            else if (LOG_TAGS.contains(log.tag))
            {
                out.add("log: " + log.tag + ": " + log.msg);
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++)
        {
            out.add("dialog: " + shadowOf((AlertDialog) dialogs.get(dialogsSeen)).getMessage());
        }
        if (toastsSeen < ShadowToast.shownToastCount())
        {
            toastsSeen = ShadowToast.shownToastCount();
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen != null)
        {
            out.add("screen: " + screen.intent.getAction() + " " + screen.requestCode);
            openScreen = screen;
            controller.pause().stop();
        }
    }
}
