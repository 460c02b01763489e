/*
 * Checks the fast-forward and rewind buttons of the player tab against the amplifier run by
 * AmplifierStandIn, through its tunnel. Before launch, keepQueue writes a one-track queue under
 * the amplifier's UDN, so play has a track that runs until stopped. After playback starts, a
 * second messenger registers with the app's service and keeps the status texts it is sent. Each
 * seek button must then put the tunnel into its mode, mark itself selected and send the translated
 * seeking text. Pressing play again must end the mode and clear the selection.
 */
package de.torratix.rcp.android.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.localization.Messages;
import app.player.upnp.AmplifierApp;
import app.player.upnp.PlayerState;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AmplifierTunnel;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.AudioLibrary;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AmplifierSeekTogglesTest {

    @After
    public void stopStandIns() {
        // Both are stopped after the test, whatever its outcome.
        AmplifierStandIn.stop();
        MediaServerStandIn.stop();
    }

    /**
     * The amplifier's queue as an earlier session left it: one track of the media server, without
     * its duration, so the amplifier plays it until stopped.
     */
    private static void keepQueue(AmplifierStandIn.Settings amplifier, MediaServerStandIn server) throws Exception {
        // The first track of the whole library is written to the queue; its art and media URLs are
        // built from its parent id, id and MIME type.
        AudioLibrary.Entry track = server.getLibrary().getAllTracks().get(0);
        // URLs point at the media server on the loopback address and its actual port, so the
        // amplifier can fetch the track.
        String base = "http://127.0.0.1:" + server.getPort();
        // The single item has a title, class, art URI and res URL, but no duration attribute on
        // res, which is why play runs until it is stopped.
        String xml = "<Torratix-Playlist xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " playlistname=\"Queue\"><item id=\"1\"><dc:title>" + track.getTitle() + "</dc:title>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<upnp:albumArtURI>" + base + "/art/" + track.getParentId() + ".png</upnp:albumArtURI>"
                + "<res protocolInfo=\"http-get:*:"
                + track.getMimeType() + ":*\">" + base + "/media/" + track.getId() + ".wav</res></item></Torratix-Playlist>";
        // The file is named after the part of the amplifier's UDN after its first colon, so
        // "uuid:abc" would give "abc.apl". It is placed in the app's external files folder, where
        // an earlier session's queue is read from.
        File queue = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                amplifier.udn.split(":")[1] + ".apl");
        Files.write(queue.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theSeekButtonsSwitchTheAmplifiersFastForwardAndRewindAndPlayEndsThem() throws Exception {
        File audio = Files.createTempDirectory("audio").toFile();
        StandIns.generateAudio(audio, false);
        AmplifierStandIn.Settings settings = new AmplifierStandIn.Settings();
        settings.input = 7; // NET
        settings.pingIntervalMs = 0;
        // keepQueue runs before the launch so the queue file is present when the app starts.
        keepQueue(settings, MediaServerStandIn.start(audio));
        Activity main = AmplifierApp.launchSynced(settings);
        AmplifierTunnel tunnel = AmplifierStandIn.get().getTunnel();
        AmplifierApp.openTab(main, "player");
        View play = main.findViewById(R.id.play);
        // Playing counts only when both the renderer reports PLAYING and the selected device in
        // the registry is PLAYING.
        play.performClick();
        AmplifierApp.await(() -> "PLAYING".equals(AmplifierStandIn.get().getRenderer().getTransportState())
                && DeviceRegistry.getInstance().getSelectedDevice().getPlayState() == PlayerState.PLAYING);
        // the screen takes the news of the playing track before the user goes on
        AppHost.idle(1000);

        // a second client of the service takes the player's status texts as they are sent, so the
        // message still goes on to the screen
        List<Object> status = new CopyOnWriteArrayList<>();
        // A Message with what 1 is sent to the service with the messenger below as replyTo.
        Message register = Message.obtain(null, 1);
        // Only messages with the what value checked here are kept, and their obj is compared later
        // with the translated seeking text.
        register.replyTo = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message msg) {
                if (msg.what == 12288) status.add(msg.obj);
            }
        });
        // The registration goes through a Messenger wrapped around the binder that the service
        // returns from onBind.
        new Messenger(AppHost.service.get().onBind(new Intent())).send(register);
        AppHost.idle(100); // the service takes the registration
        // The expected status text is the translation of PLAYER_SEEKING, so the check holds in any
        // locale.
        String seeking = Messages.translate("PLAYER_SEEKING");

        View forward = main.findViewById(R.id.seek_forward);
        forward.performClick();
        // Fast-forward counts only when the tunnel is in that mode, the button is selected and the
        // seeking text has arrived.
        AmplifierApp.await(() -> tunnel.isFastForwarding() && forward.isSelected() && status.contains(seeking));
        play.performClick();
        // Play ends the fast-forward mode and clears the button's selected state.
        AmplifierApp.await(() -> !tunnel.isFastForwarding() && !forward.isSelected());

        View backward = main.findViewById(R.id.seek_backward);
        // Clearing the texts means the seeking text from fast-forward cannot satisfy the rewind
        // check.
        status.clear();
        backward.performClick();
        AmplifierApp.await(() -> tunnel.isRewinding() && backward.isSelected() && status.contains(seeking));
        play.performClick();
        AmplifierApp.await(() -> !tunnel.isRewinding() && !backward.isSelected());
    }
}
