/*
 * Ignores packageName and builds each detail from only productId, type and price; Google Play's
 * details also carry a title, a description and more.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's side of the billing service: answers from a catalog of item id to
 * price that the host fills. It sells nothing.
 */
public class StoreBillingService extends IInAppBillingService.Stub
{
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;

    public final Map<String, String> catalog = new HashMap<String, String>();
    public boolean billingSupported = true;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return billingSupported && apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<String>();
        try
        {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            {
                if (catalog.containsKey(sku))
                {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", catalog.get(sku)).toString());
                }
            }
        }
        catch (JSONException e)
        {
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
