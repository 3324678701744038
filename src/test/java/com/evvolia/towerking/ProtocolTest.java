/*
 * Tests the general handling of mxPlayGameMessage through GameHost. Text that is not a command
 * gets error code 50001, and a multiplayer command is accepted but does nothing. keepScreenOn
 * lasts until the activity stops, and onError reaches native code, observed through
 * ShadowNativeMethods' log tag.
 */
package com.evvolia.towerking;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.view.WindowManager;

import com.evvolia.util.ShadowNativeMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest
{
    private final GameHost host = new GameHost();

    @Test
    public void textThatIsNotACommandReturnsError()
    {
        host.launch();
        // Both text that is not JSON and JSON without cmd get ret_code 50001.
        assertThat(host.play("not json"), hasItem("= {\"ret_code\":\"50001\"}"));
        assertThat(host.play("{\"value\":1}"), hasItem("= {\"ret_code\":\"50001\"}"));
    }

    @Test
    public void multiplayerCommandIsAcceptedAndDoesNothing()
    {
        host.launch();
        assertEquals(Arrays.asList("> {\"cmd\":\"startmatch\"}", "= {}"), host.play("{\"cmd\":\"startmatch\"}"));
    }

    @Test
    public void keepScreenOnLastsUntilStop()
    {
        host.launch();
        host.activity.mPlayGameListener.keepScreenOn();
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOnFlag());
        // Pausing and stopping the activity clears the flag again.
        host.controller.pause().stop();
        assertEquals(0, keepScreenOnFlag());
    }

    private int keepScreenOnFlag()
    {
        // Masks out the other window flags, so 0 means only that this flag is off.
        return host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    @Test
    public void onErrorSendsTheMessageToNative()
    {
        host.launch();
        host.activity.mPlayGameListener.onError(7, "room closed");
        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag(ShadowNativeMethods.TAG);
        // The error code 7 is not passed on: native code gets ret_code 50001 and the message text
        // as rmsg.
        assertEquals("{\"cmd\":\"onerror\",\"ret_code\":\"50001\",\"rmsg\":\"room closed\"}",
                received.get(received.size() - 1).msg);
    }
}
