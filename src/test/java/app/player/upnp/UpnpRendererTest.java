package app.player.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.media.model.AudioInfo;
import app.media.model.MediaTrack;
import de.torratix.rcp.stubs.RendererStandIn;
import java.util.Set;
import java.util.stream.Collectors;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;

public class UpnpRendererTest {

    @After
    public void stopRenderer() {
        RendererStandIn.stop();
    }

    private static Device standInDevice(int port) throws Exception {
        String service = "<service><serviceType>urn:schemas-upnp-org:service:%s:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:%1$s</serviceId><SCPDURL>/%1$s/scpd.xml</SCPDURL>"
                + "<controlURL>/%1$s/control</controlURL><eventSubURL>/%1$s/event</eventSubURL></service>";
        Device device = new Device();
        device.loadDescription("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://127.0.0.1:" + port
                + "/</URLBase><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>Stand-in Renderer</friendlyName><manufacturer>Stand-in</manufacturer>"
                + "<UDN>" + RendererStandIn.DEFAULT_UDN + "</UDN><serviceList>" + String.format(service, "AVTransport")
                + String.format(service, "RenderingControl") + "</serviceList></device></root>");
        return device;
    }

    private static MediaTrack track(String url) {
        MediaTrack track = new MediaTrack();
        track.setTitle(url);
        AudioInfo resource = new AudioInfo();
        resource.setWidth(url);
        track.addResource(resource);
        return track;
    }

    private static Set<Thread> nonDaemonThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && !t.isDaemon())
                .collect(Collectors.toSet());
    }

    @Test
    public void theSecondaryQueuePlaysGaplessWithItsOwnNextTrack() throws Exception {
        RendererStandIn standIn = RendererStandIn.start();
        UpnpRenderer.setRepeatModeIndex(GaplessMode.GAPLESS.ordinal());
        UpnpRenderer renderer = new UpnpRenderer(standInDevice(standIn.getPort()));
        renderer.getPlaylist().appendTrack(track("http://127.0.0.1:1/main-1.wav"));
        renderer.getPlaylist().appendTrack(track("http://127.0.0.1:1/main-2.wav"));
        renderer.getSecondaryPlaylist().appendTrack(track("http://127.0.0.1:1/queue-1.wav"));
        renderer.getSecondaryPlaylist().appendTrack(track("http://127.0.0.1:1/queue-2.wav"));

        assertTrue(renderer.playSecondaryQueue());
        assertEquals("http://127.0.0.1:1/queue-1.wav", standIn.getCurrentUri());
        assertEquals("http://127.0.0.1:1/queue-2.wav", standIn.getNextUri());
    }

    @Test
    public void aRendererThatIsDroppedLeavesNoThreadThatHoldsTheProcess() throws Exception {
        Device device = standInDevice(RendererStandIn.DEFAULT_PORT);
        Set<Thread> before = nonDaemonThreads();
        new UpnpRenderer(device);
        Set<Thread> after = nonDaemonThreads();
        after.removeAll(before);
        assertEquals(Set.of(), after);
    }
}
