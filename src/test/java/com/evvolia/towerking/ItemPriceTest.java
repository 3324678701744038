/*
 * Tests reqitemprice. The app queries the listed ids through IabHelper against
 * StoreBillingService's catalog. It then sends native code an onsetdata message whose setitemprice
 * value maps each id the store knows to its price. A failed setup or a malformed id list sends
 * nothing.
 */
package com.evvolia.towerking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemPriceTest
{
    /**
     * pids is a JSON string holding an array of objects with a pid each; gem_99 is never put in
     * the catalog.
     */
    private static final String REQUEST =
            "{\"cmd\":\"reqitemprice\",\"pids\":\"[{\\\"pid\\\":\\\"gem_10\\\"},{\\\"pid\\\":\\\"gem_50\\\"},{\\\"pid\\\":\\\"gem_99\\\"}]\"}";

    private final GameHost host = new GameHost();

    /**
     * The prices that native code got for the request, or null when it got nothing.
     */
    private JSONObject requestPrices(String request) throws Exception
    {
        List<String> out = host.play(request);
        if (out.size() == 2)
        {
            return null;
        }
        JSONObject message = new JSONObject(out.get(2).substring("native: ".length()));
        assertEquals("onsetdata", message.getString("cmd"));
        JSONObject data = new JSONObject(message.getString("rmsg"));
        assertEquals("setitemprice", data.getString("setdatacom"));
        return new JSONObject(data.getString("value"));
    }

    @Test
    public void listedItemsPricesReachNative() throws Exception
    {
        host.launch();
        host.play("item gem_10 $0.99");
        host.play("item gem_50 $4.99");
        // gem_99 is absent from the expected map because the store has no price for it.
        String prices = "{\"gem_10\":\"$0.99\",\"gem_50\":\"$4.99\"}";
        assertEquals(new JSONObject(prices).toString(), requestPrices(REQUEST).toString());
        assertEquals(new JSONObject(prices).toString(), requestPrices(REQUEST).toString());
        // Two requests leave two unbound connections, so each request's binding is released
        // afterwards.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void entryWithoutPidDropsTheRequest() throws Exception
    {
        host.launch();
        host.play("item gem_10 $0.99");
        // An entry with "id" instead of "pid" drops the whole request, gem_10 included.
        assertEquals(null, requestPrices("{\"cmd\":\"reqitemprice\",\"pids\":\"[{\\\"pid\\\":\\\"gem_10\\\"},{\\\"id\\\":\\\"gem_50\\\"}]\"}"));
    }

    @Test
    public void failedSetupSendsNothingAndTheNextRequestStartsOver() throws Exception
    {
        host.launch();
        host.play("item gem_10 $0.99");
        // With billing unsupported, setup fails with code 3 and nothing reaches native code; the
        // next request, with support restored, works again.
        host.store.billingSupported = false;
        assertEquals(null, requestPrices(REQUEST));
        host.store.billingSupported = true;
        assertEquals("$0.99", requestPrices(REQUEST).getString("gem_10"));
        // With no service registered for the billing intent, a request sends nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                GameHost.BILLING_INTENT, null, null);
        assertEquals(null, requestPrices(REQUEST));
    }
}
