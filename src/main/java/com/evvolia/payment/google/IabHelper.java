/*
 * Binds Google Play's billing service, tells a setup listener whether in-app billing version 3 is
 * supported, and then fetches item details on a worker thread named IabHelper, handing an
 * Inventory back on the main thread. queryInventoryAsync relies on the binding made by startSetup,
 * because querySkuDetails calls mService directly. mAsyncOperation lets only one query run at a
 * time and makes dispose refuse while one runs; it is cleared only on the main thread, once the
 * result has been posted. After dispose, a late connection callback is dropped through mDisposed.
 */
package com.evvolia.payment.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3): binds it, checks that in-app billing
 * is supported, and queries item details off the main thread. Results come back on the main
 * thread. Call dispose() when done; it unbinds the service.
 */
public class IabHelper
{
    /**
     * The negative codes are IabHelper's own, so they stay apart from the billing service's codes,
     * which are zero or more.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The item type and the Bundle keys are the strings the billing service uses;
     * StoreBillingService reads and writes the same ones.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Also names the query thread, which GameHost.settle finds by this name and joins.
     */
    static final String TAG = "IabHelper";
    /**
     * StoreBillingService accepts any apiVersion of 3 or more.
     */
    static final int API_VERSION = 3;

    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Holds the application context so the helper does not keep the activity alive; dispose sets
     * it to null, so a helper is not set up again afterwards.
     */
    private Context mContext;
    private final String mGameId;
    private final String mUserId;
    /**
     * Set in onServiceConnected; cleared when the service disconnects and by dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    /**
     * Name of the running query, or null when none runs; it is set on the caller's thread and
     * cleared on the main thread.
     */
    private String mAsyncOperation = null;

    public IabHelper(Context ctx, String gameId, String userId)
    {
        mContext = ctx.getApplicationContext();
        mGameId = gameId;
        mUserId = userId;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * Binds Google Play's billing service. The listener hears whether in-app billing can be used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        logDebug("Starting in-app billing setup for game " + mGameId + ", user " + mUserId);
        // Kept in mServiceConn so that dispose can unbind this same connection.
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // If dispose has already run, the listener is never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable so that a null binder is reported as code 3.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if (mService != null)
                    {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                }
                catch (RemoteException e)
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only code 0 reads as success; for example, StoreBillingService with
                // billingSupported false answers 3, which gives "In-app billing is not
                // available.".
                IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not available.");
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }
        };

        // Action and package match GameHost.BILLING_INTENT, which is how the test host routes this
        // binding to StoreBillingService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If binding is refused, the listener hears code 3 before startSetup returns, and
        // mServiceConn is cleared so that dispose does not unbind a connection that never bound.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Queries the details of the given items on a background thread. Subscriptions are not sold,
     * so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException
    {
        // Throws before any thread starts if another query is still running.
        flagStartAsync("refresh inventory");
        // Posting to the main looper makes both the listener call and the reset of mAsyncOperation
        // happen on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Inventory inventory = new Inventory();
                IabResult queried = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
                // With querySkuDetails false or an empty or null list, nothing is asked of the
                // service, and the listener gets code 0 with an empty inventory.
                if (querySkuDetails && moreItemSkus != null && !moreItemSkus.isEmpty())
                {
                    queried = querySkuDetails(moreItemSkus, inventory);
                }
                final IabResult result = queried;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cleared before the listener runs, so the listener may start another
                        // query or call dispose, which would throw otherwise.
                        mAsyncOperation = null;
                        logDebug(result.toString());
                        if (!mDisposed)
                        {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Runs on the worker thread and blocks on the service call; every outcome is returned as an
     * IabResult, never thrown.
     */
    private IabResult querySkuDetails(List<String> skus, Inventory inventory)
    {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        try
        {
            Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
            // Bundle.getInt gives 0 when the key is absent, so an answer without RESPONSE_CODE
            // counts as OK.
            int response = skuDetails.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                return new IabResult(response, "Error querying item details.");
            }
            // Ids the service does not know are simply missing from the list; entries are keyed by
            // productId, so a repeated id keeps the last details.
            for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
            {
                SkuDetails details = new SkuDetails(json);
                inventory.mSkuMap.put(details.getSku(), details);
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
        }
        catch (RemoteException e)
        {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying item details.");
        }
        catch (JSONException | RuntimeException e)
        {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad item details from the billing service.");
        }
    }

    /**
     * For example, a second queryInventoryAsync while "refresh inventory" runs throws, and the
     * message names both operations.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException
    {
        if (mAsyncOperation != null)
        {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * Unbinds the billing service. Not allowed while a query runs.
     */
    public void dispose() throws IabAsyncInProgressException
    {
        // The caller must wait until the query listener has run before disposing.
        if (mAsyncOperation != null)
        {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        mDisposed = true;
        // Only a connection that bound is unbound; a second dispose finds mServiceConn null and
        // just clears the fields again.
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mContext = null;
    }
}
