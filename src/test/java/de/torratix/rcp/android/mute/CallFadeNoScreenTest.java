/*
 * Checks that call fading works when the activity is paused and stopped before the renderer is
 * found, so only the service reacts to call states. The fade level is set to 10 before launch;
 * call and awaitVolume come from CallFadeTest, and the volume must fall to 10 for a ringing call
 * and for an outgoing call and return to 30 once each call ends.
 */
package de.torratix.rcp.android.mute;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fading on calls while only the service runs: the screen went to the background at once. */
@RunWith(RobolectricTestRunner.class)
public class CallFadeNoScreenTest {

    @After
    public void tearDown() {
        StandIns.stopAll();
    }

    @Test
    public void missedCallAndThenAnOutgoingCallEachFadeToTheSetLevel() {
        RendererStandIn renderer = RendererStandIn.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mute_by_call_volume", "10").commit();
        AppHost.confineNetwork();
        // the user leaves the app before the search has found the renderer: no screen is built
        AppHost.launch().pause().stop();
        assertEquals("Stand-in Renderer", AppHost.awaitRenderer(15000));
        AppHost.idle(500);

        // Ringing followed by idle is a missed call.
        CallFadeTest.call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(10, CallFadeTest.awaitVolume(renderer, 10));
        CallFadeTest.call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(30, CallFadeTest.awaitVolume(renderer, 30));

        // Offhook straight from idle is an outgoing call, faded like a ringing one.
        CallFadeTest.call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(10, CallFadeTest.awaitVolume(renderer, 10));
        CallFadeTest.call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(30, CallFadeTest.awaitVolume(renderer, 30));
    }
}
