/*
 * With no renderer on the network the app offers the phone itself; the test checks that UpnpPlayer
 * plays the queue through Robolectric's MediaPlayer shadow and moves on to the next track, that
 * volume keys and double taps act on the music stream, that a mute received twice from elsewhere
 * is undone by one unmute, and that a track whose data source fails stops playback with an error
 * toast. The search time of 1 makes the no-renderer dialog come quickly.
 */
package de.torratix.rcp.android.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.localization.Messages;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.android.widget.VolumeController;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.AudioLibrary;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.StandIns;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The phone as renderer: UpnpPlayer with Android's MediaPlayer, volume through the music stream. */
@RunWith(RobolectricTestRunner.class)
public class LocalRendererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        StandIns.stopAll();
    }

    @Test
    public void localRendererOfTheNoRendererDialogPlaysTheQueueOnThePhone() throws Exception {
        StandIns.generateAudio(folder.getRoot(), false);
        MediaServerStandIn server = MediaServerStandIn.start(folder.getRoot());
        AppHost.registerTracks(server);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upnp_search_time", "1").commit();
        AppHost.confineNetwork();
        Activity main = AppHost.launch().get();
        // no renderer on the network: the dialog offers the phone itself
        AlertDialog dialog = (AlertDialog) UserSteps.awaitDialog(15000);
        // The negative button picks the local player.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Acme aMM (robolectric)", AppHost.awaitRenderer(10000));
        UpnpPlayer player = (UpnpPlayer) DeviceRegistry.getInstance().getSelectedAnyDevice();

        // "Morning Tones": 5, 7 and 9 seconds; the phone cannot open the third
        List<AudioLibrary.Entry> album = server.getLibrary().getAlbums().get(1).getTracks();
        // Registers an IOException for the third track's URL, so the shadow MediaPlayer fails when
        // given it.
        ShadowMediaPlayer.addException(toDataSource(server.getResUrl(album.get(2))), new IOException("unreachable"));
        UserSteps.playAlbum(main, 1);
        UserSteps.tab(main, "player");
        // waits for the first track's length to show: a fixed wait moves the app's clock on by
        // more than the time it takes, and could outlast the 5 seconds of the track
        TextView time = main.findViewById(R.id.time);
        // Polls up to 5 s for the time view to show the 0:05 length of the first track.
        RendererJobSupport.await(() -> time.getText().toString().endsWith("/ 0:05"), 5000);
        assertEquals(toDataSource(server.getResUrl(album.get(0))), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(time.getText().toString().endsWith("/ 0:05"));
        // Polls up to 40 times 250 ms until the playlist moves to index 1, after the first track
        // ends.
        for (int i = 0; i < 40 && player.getPlaylist().getCurrentIndex() < 1; i++)
            AppHost.idle(250);
        assertEquals(toDataSource(server.getResUrl(album.get(1))), shadowOf(player.mediaPlayer).getDataSource());
        assertTrue(player.isPlaying());

        // the volume keys and a double tap on the knob act on the music stream
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One volume-up key raises the stream by one step.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UserSteps.tab(main, "control");
        // The first double tap mutes to 0, the second restores the level from before the mute.
        UserSteps.doubleTap(main.findViewById(R.id.volume_controller));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(VolumeController.muted);
        UserSteps.doubleTap(main.findViewById(R.id.volume_controller));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(VolumeController.muted);
        // a mute that comes twice from elsewhere, then the user's unmute brings the level back
        player.setMuteRemote(true);
        player.setMuteRemote(true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UserSteps.doubleTap(main.findViewById(R.id.volume_controller));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the track that can't be opened stops the playback with an error
        UserSteps.tab(main, "player");
        // Polls up to 60 times 250 ms for the playlist to reach the failing third track, then
        // idles 1 s for the error to arrive.
        for (int i = 0; i < 60 && player.getPlaylist().getCurrentIndex() < 2; i++)
            AppHost.idle(250);
        AppHost.idle(1000);
        assertFalse(player.isPlaying());
        // The toast is compared with the translated message key, so the check holds in any locale.
        assertEquals(Messages.translate("PLAYER_ERROR_OCCURRED"), ShadowToast.getTextOfLatestToast());
    }
}
