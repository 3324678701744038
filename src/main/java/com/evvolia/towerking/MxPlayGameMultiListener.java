/*
 * Bridges the native game layer to Google Play Games sign-in, achievements and leaderboards, to
 * Firebase Storage cloud saves and to in-app item price lookups. Native code sends JSON commands
 * to mxPlayGameMessage, which turns each one into a Message on a Handler, so the real work runs on
 * the thread that built this object. Results go back to native as JSON strings through
 * NativeMethods.NativeMxPlayGameMessageEnd. Sign-in drives the save path: a new account leads to
 * Firebase auth, then a one-time cloud load on first run, and after that each save string pushed
 * from native is uploaded at most once per instance. The host activity must forward onResume,
 * onStop and onActivityResult, so that silent sign-in, the screen flag and sign-in or UI results
 * reach this class.
 */
package com.evvolia.towerking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evvolia.payment.google.IabHelper;
import com.evvolia.payment.google.IabResult;
import com.evvolia.payment.google.Inventory;
import com.evvolia.payment.google.SkuDetails;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all connection state for one activity: the sign-in and Games clients, the cloud save
 * string and its flags, and the billing helper used for price queries. Public flags such as
 * bFirstTime, bCloudSaveRight and m_saveString are shared between the handler, the Firebase
 * callbacks and outside callers. Changing one of them changes the gating in saveFile and loadFile.
 */
public class MxPlayGameMultiListener
{

    private static final int OUR_STATE_KEY = 0;

    /**
     * Holds the listener only weakly, so queued messages do not keep it alive, and once it is
     * collected any pending message is dropped silently. It is built with the no-argument Handler
     * constructor, so it delivers on the Looper of the thread that creates the enclosing listener.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<MxPlayGameMultiListener> mListener;

        public MyHandler(MxPlayGameMultiListener listener)
        {
            mListener = new WeakReference<MxPlayGameMultiListener>(listener);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MxPlayGameMultiListener listener = mListener.get();

            if (listener != null)
            {
                listener.handleMessage(msg);
            }
        }
    }

    /**
     * Runs each queued command on the handler's thread. Most branches check the network silently
     * and do nothing when offline. Login instead calls onSignInFailed, and the logout variants
     * always report sign-out. An exception thrown in any branch is caught here, and that message
     * is dropped.
     */
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case MSG_GOOLOGIN:
                {
                    // When offline, onSignInFailed checks the network again and sends nothing, so
                    // in that case only m_bDisconnected and the spinner change.
                    if (JniMethods.checkNet())
                    {
                        beginUserInitiatedSignIn();
                    }
                    else
                    {
                        onSignInFailed();
                    }
                }
                break;
                case MSG_GOOLOGOUT:
                {
                    // signOut only starts an async sign-out, and its completion later runs
                    // onDisconnected, which can also send a login failure. onSignOut runs right
                    // away in both paths, so native hears the logout first.
                    if (JniMethods.checkNetSilent())
                    {
                        signOut();
                        onSignOut();
                    }
                    else
                    {
                        onSignOut();
                    }
                }
                break;
                case MSG_GOOLOGOUT_BACK:
                {
                    // Reports the sign-out before touching the client. This message is posted from
                    // onActivityResult when a Games screen returns RESULT_RECONNECT_REQUIRED.
                    onSignOut();
                    if (JniMethods.checkNetSilent())
                    {
                        signOut();
                    }
                }

                break;
                case MSG_LEADERBOARD:
                {
                    if (JniMethods.checkNetSilent())
                    {
                        onShowLeaderboardsRequested();
                    }
                }
                break;
                case MSG_LEADERBOARD_1:
                {
                    if (JniMethods.checkNetSilent())
                    {
                        // The score is the int stored under "data" by mxPlayGameMessage.
                        // submitScore returns nothing, so a failed submission is never reported
                        // back to native.
                        Bundle b = msg.getData();
                        int value = b.getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_stage_monsterkill),
                                value);
                    }
                }
                break;
                case MSG_LEADERBOARD_2:
                {
                    if (JniMethods.checkNetSilent())
                    {
                        Bundle b = msg.getData();
                        int value = b.getInt("data");
                        mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_arcade_totalwave),
                                value);
                    }
                }
                break;
                case MSG_ACHIEVEMENT:
                {
                    if (JniMethods.checkNetSilent())
                    {
                        onShowAchievementsRequested();
                    }
                }
                break;
                case MSG_ACHIEVEMENT_UNLOCK:
                {
                    if (JniMethods.checkNetSilent())
                    {
                        if (isSignedIn())
                        {
                            // Each known kind string maps to the achievement id held in the string
                            // resource of the same name. A null kind becomes empty and, like any
                            // unknown kind, unlocks nothing.
                            Bundle b = msg.getData();
                            String key = b.getString("kind");
                            if (key == null) key = "";
                            if (key.equals("achievement_1_waveskip"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_1_waveskip));
                            }
                            else if (key.equals("achievement_2_manygold"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_2_manygold));
                            }
                            else if (key.equals("achievement_3_manymanygold"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_3_manymanygold));
                            }
                            else if (key.equals("achievement_4_25star"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_4_25star));
                            }
                            else if (key.equals("achievement_5_75star"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_5_75star));
                            }
                            else if (key.equals("achievement_6_125star"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_6_125star));
                            }
                            else if (key.equals("achievement_7_300buildtower"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_7_300buildtower));
                            }
                            else if (key.equals("achievement_8_150selltower"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_8_150selltower));
                            }
                            else if (key.equals("achievement_9_500skill"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_9_500skill));
                            }
                            else if (key.equals("achievement_10_100upgrade"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_10_100upgrade));
                            }
                            else if (key.equals("achievement_11_200manarefill"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_11_200manarefill));
                            }
                            else if (key.equals("achievement_12_100continue"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_12_100continue));
                            }
                            else if (key.equals("achievement_13_25stage"))
                            {
                                mAchievementsClient.unlock(activity.getString(R.string.achievement_13_25stage));
                            }
                        }
                    }

                }
                break;
                case MSG_CHANGEJAVADATA:
                {
                    // A missing "msg" becomes an empty save string rather than null, so
                    // changeSaveData and the getBytes call in saveFile never receive null.
                    Bundle b = msg.getData();
                    String saveData = b.getString("msg");
                    if (saveData == null) saveData = "";
                    changeSaveData(saveData);

                }
                break;
                case MSG_REQ_ITEMPRICE:
                {
                    Bundle b = msg.getData();
                    // Product ids built from the "pids" array. getItemPriceData ignores them while
                    // an earlier price query still holds the helper.
                    ArrayList<String> itemIds = b.getStringArrayList("data");
                    getItemPriceData(itemIds);
                }
                break;
                case MSG_SET_ITEMPRICE:
                {
                    // Sends a ready-made price JSON string straight to native, the same path the
                    // inventory listener uses.
                    Bundle b = msg.getData();
                    String str = b.getString("data");
                    setItemPriceData(str);
                }
                break;
            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Lives for one price query only. getItemPriceData creates it, and it is disposed and set back
     * to null either on setup failure or by the inventory listener. While it is non-null, new
     * price requests are ignored.
     */
    IabHelper mHelper = null;
    /**
     * Set by the setup callback in getItemPriceData to the outcome of the latest helper setup.
     */
    boolean bIapHelperSetupOk = false;

    /**
     * Turns a finished inventory query into a JSON object that maps each key of the SKU map to its
     * price text, then hands it to native. For example, keys "a" and "b" priced "$0.99" and
     * "$1.99" send {"a":"$0.99","b":"$1.99"} inside a setitemprice payload. A failed query sends
     * nothing to native.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // A failed query sends no prices. The helper is still disposed and cleared, so the
            // next request can start a fresh one.
            if (result.isFailure())
            {
                try
                {
                    if (mHelper != null)
                    {
                        mHelper.dispose();
                    }
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                }
                mHelper = null;
                return;
            }

            try
            {
                Map<String, SkuDetails> skuMap = inventory.mSkuMap;
                JSONObject jObject = new JSONObject();
                Set<String> tKeys = skuMap.keySet();

                Iterator<String> it = tKeys.iterator();
                while (it.hasNext())
                {
                    String key = it.next();
                    SkuDetails tSkuDetails = skuMap.get(key);
                    String price = tSkuDetails.getPrice();
                    jObject.put(key, price);
                }
                setItemPriceData(jObject.toString());
            }
            catch (Exception e)
            {

            }
            finally
            {
                // Disposal runs in finally, so the helper is cleared even if building or sending
                // the JSON throws. An IabAsyncInProgressException from dispose is ignored.
                try
                {
                    if (mHelper != null)
                    {
                        mHelper.dispose();
                    }
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                }

                mHelper = null;
            }
        }
    };

    /*
     * API INTEGRATION SECTION. This section contains the code that integrates
	 * the game with the Google Play game services API.
	 */
    private boolean mIntentInProgress;

    /**
     * Passed as the text "1221", as the second argument of the IabHelper constructor in
     * getItemPriceData.
     */
    public static final int VAR_GAMEID = 1221;

    /**
     * Request code for the interactive sign-in intent. onActivityResult matches it to read the
     * chosen account.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    /**
     * Request code used to open the achievements and leaderboards screens. A
     * RESULT_RECONNECT_REQUIRED result on it queues a forced logout in onActivityResult.
     */
    static final int RC_UNUSED = 5001;

    private String currentSaveName = "mxsaveSnap";

    private AlertDialog mAlertDialog;

    private ProgressDialog mProgressDialog;

    /**
     * Loads the stored cloud flags from the private "cloud" preferences. "first" defaults to true,
     * so a fresh install tries a cloud load. "write" defaults to false, so no upload happens until
     * a load succeeds or finds no file. The sign-in client requests a server auth code for the web
     * client id, which firebaseAuthWithPlayGames needs to build its credential.
     */
    public MxPlayGameMultiListener(Activity activity)
    {
        this.activity = activity;
        m_saveString = new String();
        m_progressData = new AchiveProgressServerData();
        // Starts disconnected, so changeSaveData only stores data until onSignInSucceeded clears
        // this flag.
        m_bDisconnected = true;

        SharedPreferences settings = this.activity.getSharedPreferences("cloud", Activity.MODE_PRIVATE);
        bFirstTime = settings.getBoolean("first", true);
        bCloudSaveRight = settings.getBoolean("write", false);

        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                        .build());
    }

    /**
     * Stays true until a cloud load has either read the file or found that none exists; loadFile
     * does nothing once it is false.
     */
    public boolean bFirstTime;
    /**
     * Set after the first successful upload and never cleared in this class, so saveFile uploads
     * at most once per instance.
     */
    public boolean bCloudSaveCompleteOnce = false;
    /**
     * Permission to upload. It is granted only after loadFile has read the cloud copy or learned
     * there is none, so no upload can run before the cloud copy has been checked.
     */
    public boolean bCloudSaveRight;

    /**
     * Re-entry guards: each is true while its request is in flight, so a second loadFile or
     * saveFile call returns at once.
     */
    public boolean bCloudLoading = false;
    public boolean bCloudSaving = false;

    /**
     * Exchanges the Play Games server auth code for a Firebase credential. Only a successful
     * Firebase sign-in leads to loadFile, because the storage path needs the Firebase uid. A
     * failed Firebase sign-in is silent.
     */
    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct)
    {
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        FirebaseAuth auth = FirebaseAuth.getInstance();

        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(Task<AuthResult> task)
                    {
                        if (task.isSuccessful())
                        {
                            loadFile();
                        }
                    }
                });
    }


    /**
     * The last account passed to onConnected. onConnected compares against it by reference, so
     * passing the same object again does nothing.
     */
    GoogleSignInAccount mSignedInAccount = null;

    boolean mAlreadyLoadedState = false;

    /**
     * Player name sent with the checksavedata payload. onSignInSucceeded sets it to "local" when
     * nothing else has set it.
     */
    public String loginname = null;

    /**
     * Uploads m_saveString as the whole object user/<uid>/mxsave.dat, in a bucket whose name is
     * built from the package name with its prefix removed. The three guards mean an upload needs
     * permission from loadFile, no earlier success in this instance, and no upload in flight.
     * bCloudSaving is cleared in both listeners, so after a failure the next changeSaveData can
     * try again.
     */
    void saveFile()
    {
        if (!bCloudSaveRight) return;
        if (bCloudSaveCompleteOnce) return;
        if (bCloudSaving) return;

        // Needs a Firebase user. getCurrentUser() returns null before firebaseAuthWithPlayGames
        // succeeds, and then nothing is uploaded until a later change.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        bCloudSaving = true;
        final String uid = user.getUid();
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-" + activity.getPackageName().replace("com.evvolia.", ""));

        final StorageReference saveRef = storage.getReference().child("user/" + uid + "/mxsave.dat");
        // Encodes with the platform default charset. loadFile decodes with the same default, so
        // the two must stay matched.
        UploadTask uploadTask = saveRef.putBytes(m_saveString.getBytes());
        uploadTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                int errorCode = ((StorageException) e).getErrorCode();
                bCloudSaving = false;
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                Log.d(TAG, "saveFile onSuccess byte :" + taskSnapshot.getTotalByteCount());
                // Marks the single allowed upload as done; later changes stay only in memory for
                // the rest of this instance.
                bCloudSaveCompleteOnce = true;
                bCloudSaving = false;
            }
        });
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
            {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot)
            {
            }
        });
    }

    /**
     * Latest save data. Native replaces it through changeSaveData, loadFile replaces it with the
     * cloud copy, and saveFile and checkSaveData read it.
     */
    public String m_saveString = null;
    public AchiveProgressServerData m_progressData = null;
    public boolean b_cloudReset = false;

    /**
     * Downloads user/<uid>/mxsave.dat once per install, while the "first" preference is still
     * true. On success it hands the text to native through checkSaveData, then stores first=false
     * and write=true, so later runs skip the load and may upload. The size limit is 1024 * 1024 =
     * 1,048,576 bytes, and a larger object fails the call. It expects a current Firebase user,
     * which the call from firebaseAuthWithPlayGames provides.
     */
    void loadFile()
    {
        if (!bFirstTime) return;
        if (bCloudLoading) return;

        bCloudLoading = true;

        String loadpath = "mxsave.dat";
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String uid = user.getUid();
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://evvolia-save-" + activity.getPackageName().replace("com.evvolia.", ""));

        StorageReference saveRef = storage.getReference().child("user/" + uid + "/" + loadpath);
        saveRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>()
        {
            @Override
            public void onSuccess(byte[] bytes)
            {
                // The cloud text replaces any in-memory save before native is asked to check it.
                m_saveString = new String(bytes);
                checkSaveData();
                bCloudLoading = false;
                bFirstTime = false;
                bCloudSaveRight = true;

                SharedPreferences settings = activity.getSharedPreferences("cloud", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("first", false);
                editor.putBoolean("write", true);
                // commit writes synchronously, so both flags are stored before the callback
                // returns.
                editor.commit();


            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                int errorCode = ((StorageException) e).getErrorCode();
                // Clearing the guard first lets a later call retry after any error. Only a missing
                // object, handled below, counts as a finished first load and grants upload
                // permission; any other error leaves bFirstTime true.
                bCloudLoading = false;
                //새로 생성된경우.
                if (errorCode == StorageException.ERROR_OBJECT_NOT_FOUND)
                {
                    bFirstTime = false;
                    bCloudSaveRight = true;

                    SharedPreferences settings = activity.getSharedPreferences("cloud", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("first", false);
                    editor.putBoolean("write", true);
                    editor.commit();
                }


            }
        });

    }

    /**
     * Checks only the last account cached by GoogleSignIn, without a network call.
     */
    public boolean isSignedIn()
    {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    // Allows the game to sign in the user using the Google Play Games provider.
    public GoogleSignInClient mGoogleSignInClient;

    /**
     * Tries sign-in without any UI on each onResume. Success goes through onConnected, and failure
     * goes through onDisconnected, which reports a login failure to native when online.
     */
    private void signInSilently()
    {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        if (task.isSuccessful())
                        {
                            onConnected(task.getResult());
                        }
                        else
                        {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Shows the interactive sign-in screen. The result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    public void startSignInIntent()
    {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                RC_SIGN_IN);
    }

    /**
     * Skips the call when no account is cached. When sign-out completes, whether it succeeded or
     * not, onDisconnected clears the Games clients and also signs out of Firebase.
     */
    public void signOut()
    {
        if (!isSignedIn())
        {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        onDisconnected();
                    }
                });


    }

    // Open the achievements UI.
    public void onShowAchievementsRequested()
    {
        // Fetches the achievements screen intent and opens it with RC_UNUSED, so onActivityResult
        // can see a reconnect-required result. If the intent cannot be fetched, handleException
        // shows an error dialog.
        mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
                new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        try
                        {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        }
                        catch (Exception e)
                        {
                        }

                    }
                }).addOnFailureListener(
                new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        handleException(e, activity.getString(R.string.achievements_exception));
                    }
                });
    }

    // Open the leaderboards UI.
    public void onShowLeaderboardsRequested()
    {
        // Same flow as the achievements screen, but for the list of all leaderboards, with its own
        // error text.
        mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
        {
            @Override
            public void onSuccess(Intent intent)
            {
                try
                {
                    activity.startActivityForResult(intent, RC_UNUSED);
                }
                catch (Exception e)
                {
                }
            }
        }).addOnFailureListener(
                new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        handleException(e, activity.getString(R.string.leaderboards_exception));
                    }
                });
    }

    /**
     * Builds the dialog text from the status_exception_error format, using the details text, the
     * API status code and the exception. status stays 0 for exceptions that are not ApiException.
     */
    private void handleException(Exception e, String details)
    {

        int status = 0;

        if (e instanceof ApiException)
        {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = activity.getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Built in onConnected for the signed-in account and set to null in onDisconnected, so they
     * exist only between those two calls.
     */
    public AchievementsClient mAchievementsClient;
    public LeaderboardsClient mLeaderboardsClient;

    public void pushAccomplishments(String kind)
    {
        if (!isSignedIn())
        {
            return;
        }
    }

    /**
     * Runs for both silent and interactive sign-in. Only an account object different from the last
     * one rebuilds the two Games clients, starts Firebase auth (and with it the cloud load) and
     * reports success to native.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount)
    {
        if (mSignedInAccount != googleSignInAccount)
        {
            mSignedInAccount = googleSignInAccount;

            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            firebaseAuthWithPlayGames(googleSignInAccount);

            mAchievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
            {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData)
                {
                    AchievementBuffer achievementBuffer = achievementBufferAnnotatedData.get();
                    for (Achievement achievement : achievementBuffer)
                    {
                        int cn = achievement.getType();
                    }
                    // AchievementBuffer holds data that must be released by hand once iteration
                    // ends.
                    achievementBuffer.release();
                }
            });
            onSignInSucceeded();
        }

    }

    private OnFailureListener createFailureListener(final String string)
    {
        return new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                handleException(e, string);
            }
        };
    }

    /**
     * Drops both Games clients and the Firebase session, then reports failure to native. After
     * this, saveFile finds no Firebase user and returns without uploading.
     */
    private void onDisconnected()
    {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        FirebaseAuth.getInstance().signOut();
        onSignInFailed();
    }

    public static final String TAG = "MxPlayGameMultiListener";

    public void beginUserInitiatedSignIn()
    {
        startSignInIntent();
    }

    /**
     * Keys of the JSON messages exchanged with native: the command name, a return code, a value
     * with its sub-value, and a message text.
     */
    public final static String PLAYGAME_KEY_COMMAND = "cmd";
    public final static String PLAYGAME_KEY_RETURN = "ret_code";
    public final static String PLAYGAME_KEY_DATA = "value";
    public final static String PLAYGAME_KEY_MESSAGE = "rmsg";
    public final static String PLAYGAME_KEY_SUB_DATA = "subvalue";

    /**
     * Command names that mxPlayGameMessage matches, and that the callbacks use to tell native
     * which request a result belongs to.
     */
    public final static String PLAYGAME_VALUE_COMMAND_GOO_LOGIN = "googlelogin";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT = "googlelogout";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD = "googleleaderboard";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT = "googleachivement";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT = "unlockachivement";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_INVITE = "googleinvite";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_INVITEED = "googleinviteed";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK = "googleinviteedok";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK = "gcminviteedok";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED = "gcminviteed";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW = "googleinviteview";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH = "startmatch";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH = "leavematch";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE = "sndmsg";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO = "sndmsgto";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE = "sndmsgun";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE = "onmessage";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_ONERROR = "onerror";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART = "gamestart";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_SETDATA = "onsetdata";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA = "changejavadata";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE = "reqitemprice";

    public final static String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1 = "changeleaderboard_1";
    public final static String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2 = "changeleaderboard_2";

    /**
     * Return codes sent as strings: success, failure, and the error code that mxPlayGameMessage
     * also returns when it cannot read the command JSON.
     */
    public final static String PLAYGAME_VALUE_RETURN_SUCCESS = "0";
    public final static String PLAYGAME_VALUE_RETURN_FAIL = "1";
    public final static String PLAYGAME_VALUE_RETURN_ERROR = "50001";


    /**
     * Sub-command key and values carried inside the "rmsg" text of an onsetdata callback;
     * checksavedata and setitemprice are the ones built in this class.
     */
    public final static String PLAYGAME_SETDATA_COMMAND = "setdatacom";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART = "gamestart";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY = "setmy";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP = "setopp";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM = "disconroom";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND = "myoutend";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT = "oppout";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA = "setsavedata";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA = "checksavedata";
    public final static String PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE = "setitemprice";

    public final static String PLAYGAME_SETDATA_SETOPP_KEY_VALUE = "value";
    public final static String PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE = "loginname";
    public final static String PLAYGAME_SETDATA_SETOPP_KEY_ID = "id";
    public final static String PLAYGAME_SETDATA_SETOPP_KEY_NAME = "name";
    public final static String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME = "realname";
    public final static String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID = "parid";

    public final static String PLAYGAME_GAMEMSG_KEY_SAVEDATA = "sendsavedata";
    public final static String PLAYGAME_GAMEMSG_KEY_MYDATA = "sendmydata";
    public final static String PLAYGAME_GAMEMSG_VALUE = "value";

    public final static boolean DEBUG_ON = false;

    public final static String SNAPSHOT_METADATA_LIST = "snapshotmetaList";
    public final static String SNAPSHOT_METADATA = "snapshotmeta";
    public final static String CONFLICT_ID = "conflictId";
    public final static String RETRY_COUNT = "retrycount";

    final static int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Marks the session disconnected, which stops uploads in changeSaveData, and closes any
     * spinner before the network check. Native receives {"cmd":"googlelogin","ret_code":"1"} only
     * when that check passes.
     */
    public void onSignInFailed()
    {
        m_bDisconnected = true;
        dismissSpinner();

        if (!JniMethods.checkNetSilent())
        {
            return;
        }

        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            jObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(jObject.toString());
    }

    /**
     * Clears the disconnected flag that gates uploads in changeSaveData, then sends
     * {"cmd":"googlelogin","ret_code":"0"} when online. The local state changes before the network
     * check, so a success while offline is still recorded.
     */
    public void onSignInSucceeded()
    {
        m_bDisconnected = false;
        dismissSpinner();
        if (loginname == null)
        {
            loginname = "local";
        }

        if (!JniMethods.checkNetSilent())
        {
            return;
        }

        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
            jObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        NativeMethods.NativeMxPlayGameMessageEnd(jObject.toString());

    }

    /**
     * Unlike the sign-in callbacks, this always notifies native, online or not, with
     * {"cmd":"googlelogout","ret_code":"0"}.
     */
    public void onSignOut()
    {
        m_bDisconnected = true;

        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
            jObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(jObject.toString());
    }

    /**
     * Sends the error text to native under "rmsg", with ret_code 50001.
     */
    public void onError(int requestCode, String message)
    {

        dismissSpinner();

        JSONObject jObject = new JSONObject();
        try
        {
            jObject.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
            jObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            jObject.put(PLAYGAME_KEY_MESSAGE, message);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(jObject.toString());
    }


    /**
     * Entry point for commands from native. It reads "cmd", builds the matching handler message
     * with any arguments in a Bundle, and returns at once, while the work runs later on the
     * handler's thread. It returns "{}" for any readable command, including an unknown one or one
     * whose own arguments fail to parse. It returns {"ret_code":"50001"} when the text is not JSON
     * or has no "cmd".
     */
    public String mxPlayGameMessage(String sMessage)
    {
        JSONObject tmpJSONObject = new JSONObject();
        try
        {
            JSONObject jObject = new JSONObject(sMessage);
            String cmdValue = jObject.getString(PLAYGAME_KEY_COMMAND);

            if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GOOLOGIN);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GOOLOGOUT);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_LEADERBOARD);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1))
            {
                try
                {
                    // For example, {"cmd":"changeleaderboard_1","value":420} queues
                    // MSG_LEADERBOARD_1 with data 420, which handleMessage submits to the
                    // leaderboard in leaderboard_single_stage_monsterkill. A missing or
                    // non-integer value throws here, and nothing is queued.
                    int value = jObject.getInt(PLAYGAME_KEY_DATA);

                    Message message = Message.obtain(handler, MSG_LEADERBOARD_1);
                    Bundle b = new Bundle();
                    b.putInt("data", value);
                    message.setData(b);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2))
            {
                try
                {
                    int value = jObject.getInt(PLAYGAME_KEY_DATA);

                    Message message = Message.obtain(handler, MSG_LEADERBOARD_2);
                    Bundle b = new Bundle();
                    b.putInt("data", value);
                    message.setData(b);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_ACHIEVEMENT);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT))
            {
                try
                {
                    // Both "value" and "subvalue" must be present, or the call throws and the
                    // unlock is dropped. The kind string is matched against the achievement names
                    // in handleMessage.
                    String key = jObject.getString(PLAYGAME_KEY_DATA);
                    int step = jObject.getInt(PLAYGAME_KEY_SUB_DATA);

                    Message message = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
                    Bundle b = new Bundle();
                    b.putString("kind", key);
                    b.putInt("step", step);
                    message.setData(b);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_INVITE);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_INVITE_VIEW);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_LOGININVITEOK);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GAMEINVITEOK);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GAMESTART);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GAMEEND);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART))
            {
                try
                {
                    Message message = Message.obtain(handler, MSG_GAMESCENESTART);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA))
            {
                try
                {
                    // The save text arrives under "value". handleMessage stores it and uploads it
                    // when connected and allowed.
                    String value = jObject.getString(PLAYGAME_KEY_DATA);

                    Message message = Message.obtain(handler, MSG_CHANGEJAVADATA);
                    Bundle b = new Bundle();
                    b.putString("msg", value);
                    message.setData(b);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
            else if (cmdValue.equals(PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE))
            {
                try
                {
                    // "pids" is read as text and parsed as a JSON array of objects, each with a
                    // "pid". For example, [{"pid":"a"},{"pid":"b"}] gives the list ["a","b"]. One
                    // malformed entry cancels the whole request.
                    String itemstring = jObject.getString("pids");
                    JSONArray jsons = new JSONArray(itemstring);

                    ArrayList<String> arrayIds = new ArrayList<String>();
                    for (int i = 0; i < jsons.length(); ++i)
                    {
                        JSONObject json = jsons.getJSONObject(i);
                        String id = json.getString("pid");
                        arrayIds.add(id);
                    }

                    Message message = Message.obtain(handler, MSG_REQ_ITEMPRICE);
                    Bundle b = new Bundle();
                    b.putStringArrayList("data", arrayIds);
                    message.setData(b);
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (JSONException e)
        {
            // Reached when the text is not a JSON object or has no "cmd"; the caller finds the
            // error code in the returned string.
            e.printStackTrace();
            try
            {
                tmpJSONObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }

        return tmpJSONObject.toString();
    }

    /**
     * Wraps a payload string as {"cmd":"onsetdata","ret_code":"0","rmsg":<payload>} and sends it
     * to native. The payload stays an escaped string inside that JSON, so native must parse it a
     * second time.
     */
    public void setData(String sData)
    {
        JSONObject tmpJSONObject = new JSONObject();
        try
        {
            tmpJSONObject.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
            tmpJSONObject.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
            tmpJSONObject.put(PLAYGAME_KEY_MESSAGE, sData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NativeMethods.NativeMxPlayGameMessageEnd(tmpJSONObject.toString());
    }

    /**
     * Silent sign-in runs on every resume, so returning from other screens refreshes the account
     * and, for a new account object, the clients.
     */
    public void onResume()
    {
        signInSilently();
    }

    public void onStart()
    {
    }

    public void onPause()
    {
    }

    /**
     * Clears the keep-screen-on flag that keepScreenOn may have set.
     */
    public void onStop()
    {
        stopKeepingScreenOn();
    }

    /**
     * Message codes shared by mxPlayGameMessage and handleMessage. They are final instance fields
     * with constant values, which is what lets them serve as switch labels.
     */
    public final int MSG_GOOLOGIN = 1101;
    public final int MSG_GOOLOGOUT = 1102;
    public final int MSG_GOOLOGOUT_BACK = 1103;

    public final int MSG_GAMESTART = 1301;
    public final int MSG_SENDTOMESSAGE = 1401;
    public final int MSG_SENDBROADMESSAGE = 1402;
    public final int MSG_SENDBROADMESSAGE_UNREACH = 1403;
    public final int MSG_GAMESCENESTART = 1410;

    public final int MSG_REQ_ITEMPRICE = 1420;
    public final int MSG_SET_ITEMPRICE = 1421;

    public final int MSG_PING = 1499;
    public final int MSG_GAMEEND = 1501;
    public final int MSG_CHANGEJAVADATA = 1580;

    public final int MSG_LEADERBOARD = 1610;
    public final int MSG_LEADERBOARD_1 = 1611;
    public final int MSG_LEADERBOARD_2 = 1612;

    public final int MSG_ACHIEVEMENT = 1710;
    public final int MSG_ACHIEVEMENT_UNLOCK = 1711;

    public final int MSG_INVITE = 1810;
    public final int MSG_INVITE_VIEW = 1820;

    public final int MSG_LOGININVITEOK = 1910;
    public final int MSG_GAMEINVITEOK = 1920;

    public int msgsndTotalLen = 0;
    public int msgrcvTotalLen = 0;

    /**
     * Created during field initialization, so the handler binds to the Looper of the thread
     * running the constructor, and that thread must have a Looper.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Sends the current save text and login name to native as a checksavedata payload. For
     * example, with m_saveString "abc" and loginname "local", rmsg holds
     * {"setdatacom":"checksavedata","value":"abc","loginname":"local"}.
     */
    public void checkSaveData()
    {
        JSONObject jPutObject = new JSONObject();
        try
        {
            jPutObject.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
            jPutObject.put(PLAYGAME_KEY_DATA, m_saveString);
            jPutObject.put(PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE, loginname);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        setData(jPutObject.toString());
    }

    /**
     * True from construction and after any sign-in failure or sign-out, until the next successful
     * sign-in. While it is true, changeSaveData stores data but does not upload.
     */
    private boolean m_bDisconnected = true;

    /**
     * Copies the new save text into m_saveString and, only when connected, calls saveFile, whose
     * own guards may still skip the upload.
     */
    public void changeSaveData(String savedata)
    {
        m_saveString = new String(savedata);
        if (m_bDisconnected) return;
        saveFile();
    }

    /**
     * Starts a one-shot billing session: it creates a new helper, sets it up, and asks for details
     * of the given ids, with results going to mGotInventoryListener. When a helper already exists,
     * this call is ignored, and the request is not queued for later.
     */
    public void getItemPriceData(ArrayList<String> itemIds)
    {
        if (mHelper == null)
        {
            mHelper = new IabHelper(activity, VAR_GAMEID + "", "0");

            mHelper.enableDebugLogging(false);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    // A failed setup disposes and clears the helper right away, so no prices are
                    // sent and a later request can try again.
                    if (!result.isSuccess())
                    {
                        bIapHelperSetupOk = false;
                        try
                        {
                            if (mHelper != null)
                            {
                                mHelper.dispose();
                            }
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                        }
                        mHelper = null;
                        return;
                    }
                    bIapHelperSetupOk = true;

                    try
                    {
                        mHelper.queryInventoryAsync(true, itemIds, null, mGotInventoryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                    }
                }
            });
        }
    }

    /**
     * Sends a price JSON string to native as a setitemprice payload; itemPrices is stored as text,
     * not as a nested object.
     */
    public void setItemPriceData(String itemPrices)
    {
        JSONObject jPutObject = new JSONObject();
        try
        {
            jPutObject.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE);
            jPutObject.put(PLAYGAME_KEY_DATA, itemPrices);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        setData(jPutObject.toString());
    }

    /*
     * UI SECTION. Methods that implement the game's UI.
     */
    public void showSpinner()
    {
        // Closes any open spinner first, so mProgressDialog tracks only the newest dialog.
        dismissSpinner();

        mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);
        // Dismiss the spinner automatically after 10 seconds
        TimerTask timerTask = new TimerTask()
        {

            @Override
            public void run()
            {
                dismissSpinner();
            }
        };

        Timer timer = new Timer();
        // 10000 ms is the ten-second limit, and each call creates its own Timer for it.
        timer.schedule(timerTask, 10000);
    }

    /**
     * Does nothing when no spinner was ever shown; the field is not cleared after dismissal.
     */
    public void dismissSpinner()
    {

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    public Activity activity;

    /**
     * Adds FLAG_KEEP_SCREEN_ON to the activity window; onStop clears it again.
     */
    public void keepScreenOn()
    {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn()
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The host activity must pass its results here. For RC_SIGN_IN, the account is read from the
     * returned intent: success goes to onConnected, while an ApiException disconnects, reports
     * failure and shows its message or a fallback string. For RC_UNUSED, results from the Games
     * screens close the spinner, and RESULT_RECONNECT_REQUIRED queues a logout.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try
            {
                // getResult with ApiException.class rethrows a failed sign-in as a checked
                // ApiException, which the catch below handles.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            }
            catch (ApiException apiException)
            {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty())
                {
                    message = activity.getString(R.string.signin_other_error);
                }

                onDisconnected();

                new AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }

        if (requestCode == RC_UNUSED)
        {
            dismissSpinner();
            if (resultCode == Activity.RESULT_OK)
            {

            }
            else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                {
                    try
                    {
                        // Posted rather than called directly, so the logout runs through
                        // handleMessage after this callback returns.
                        Message message = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                        handler.sendMessage(message);
                    }
                    catch (Exception e)
                    {
                    }

                    // Set at once, so changeSaveData stops uploading even before the queued logout
                    // runs.
                    m_bDisconnected = true;


                }
            }
        }

        if (!JniMethods.checkNetSilent()) return;


    }

    public int payid;

}
