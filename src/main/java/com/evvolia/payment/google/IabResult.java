/*
 * Pairs a response code with a message; isSuccess holds only for code 0, so every other code,
 * whether the service's or one of IabHelper's negative ones, is a failure, and toString is the
 * text IabHelper logs.
 */
package com.evvolia.payment.google;

/**
 * The outcome of a billing operation: a response code of Google Play's billing service, or one of
 * IabHelper's own, with a message.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
