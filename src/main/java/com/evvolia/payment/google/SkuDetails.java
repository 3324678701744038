/*
 * Parses one item's JSON text into its productId and price; the constructor throws JSONException
 * when either key is missing, and IabHelper turns that into a bad-response result.
 */
package com.evvolia.payment.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item as Google Play lists it, read from the JSON text that the billing service returns.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getSku()
    {
        return mSku;
    }

    /**
     * The formatted price with its currency, such as "$0.99".
     */
    public String getPrice()
    {
        return mPrice;
    }
}
