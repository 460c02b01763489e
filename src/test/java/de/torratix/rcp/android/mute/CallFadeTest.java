package de.torratix.rcp.android.mute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fading on calls: CallStateListener and VolumeFader on the renderer the app plays on. */
@RunWith(RobolectricTestRunner.class)
public class CallFadeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        StandIns.stopAll();
    }

    /** A call state as the system's telephony service delivers it. */
    static void call(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the state and an incoming number on to the registered listeners.
        shadowOf(telephony).setCallState(state, "5550100");
    }

    /** Waits until the renderer's volume is the given one; returns it. */
    static int awaitVolume(RendererStandIn renderer, int volume) {
        // Polls up to 60 times 200 ms, then idles 400 ms more so a fade still in progress settles;
        // returning the volume read then lets the caller's assertEquals show the real value on
        // timeout.
        for (int i = 0; i < 60 && renderer.getVolume() != volume; i++)
            AppHost.idle(200);
        AppHost.idle(400);
        return renderer.getVolume();
    }

    @Test
    public void ringingCallFadesThePlayingRendererOutAndItsEndBringsItBack() throws Exception {
        StandIns.generateAudio(folder.getRoot(), false);
        MediaServerStandIn.start(folder.getRoot());
        RendererStandIn renderer = RendererStandIn.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Fading starts switched off for the first check.
        prefs.edit().putBoolean("mute_by_call", false).commit();
        AppHost.confineNetwork();
        Activity main = AppHost.launch().get();
        assertEquals("Stand-in Renderer", AppHost.awaitRenderer(15000));
        UserSteps.playAlbum(main, 1);
        // Waits up to 40 times 250 ms for the renderer to report PLAYING.
        for (int i = 0; i < 40 && !renderer.getTransportState().equals("PLAYING"); i++)
            AppHost.idle(250);
        AppHost.idle(500);

        // switched off: a call changes nothing
        call(TelephonyManager.CALL_STATE_RINGING);
        AppHost.idle(1000);
        // 30 is the volume the renderer played at before any call.
        assertEquals(30, renderer.getVolume());
        call(TelephonyManager.CALL_STATE_IDLE);

        // on, level 0: down to 0 and paused while the call lasts, then playing at the old volume
        prefs.edit().putBoolean("mute_by_call", true).putString("mute_by_call_volume", "0").commit();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, awaitVolume(renderer, 0));
        assertEquals("PAUSED_PLAYBACK", renderer.getTransportState());
        // Answering the call keeps playback paused.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        AppHost.idle(500);
        assertEquals("PAUSED_PLAYBACK", renderer.getTransportState());
        call(TelephonyManager.CALL_STATE_IDLE);
        // The end of the call brings back the volume from before the fade and resumes playing.
        assertEquals(30, awaitVolume(renderer, 30));
        assertEquals("PLAYING", renderer.getTransportState());
    }
}
