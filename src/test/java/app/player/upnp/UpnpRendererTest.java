package app.player.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.media.model.AudioInfo;
import app.media.model.MediaTrack;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.stubs.RendererStandIn;
import java.util.Arrays;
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

    private static Device standInDevice(int port, String... services) throws Exception {
        String service = "<service><serviceType>urn:schemas-upnp-org:service:%s:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:%1$s</serviceId><SCPDURL>/%1$s/scpd.xml</SCPDURL>"
                + "<controlURL>/%1$s/control</controlURL><eventSubURL>/%1$s/event</eventSubURL></service>";
        Device device = new Device();
        device.loadDescription("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://127.0.0.1:" + port
                + "/</URLBase><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>Stand-in Renderer</friendlyName><manufacturer>Stand-in</manufacturer>"
                + "<UDN>" + RendererStandIn.DEFAULT_UDN + "</UDN><serviceList>" + Arrays.stream(services)
                .map(name -> String.format(service, name)).collect(Collectors.joining()) + "</serviceList></device></root>");
        return device;
    }

    private static MediaTrack track(String url) {
        MediaTrack track = new MediaTrack();
        track.setTitle(url);
        AudioInfo resource = new AudioInfo();
        resource.setUrl(url);
        track.addResource(resource);
        return track;
    }

    /**
     * Only threads alive at the moment of the call are counted, so threads that have already ended
     * never show up as leaks.
     */
    private static Set<Thread> liveThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).collect(Collectors.toSet());
    }

    @Test
    public void theSecondaryQueuePlaysGaplessWithItsOwnNextTrack() throws Exception {
        RendererStandIn standIn = RendererStandIn.start();
        // Gapless mode is set on the class before the renderer is constructed, so this renderer
        // uses it from the start.
        UpnpRenderer.setGaplessModeIndex(GaplessMode.GAPLESS.ordinal());
        UpnpRenderer renderer = new UpnpRenderer(standInDevice(standIn.getPort(), "AVTransport", "RenderingControl"));
        renderer.getPlaylist().appendTrack(track("http://127.0.0.1:1/main-1.wav"));
        renderer.getPlaylist().appendTrack(track("http://127.0.0.1:1/main-2.wav"));
        renderer.getSecondaryPlaylist().appendTrack(track("http://127.0.0.1:1/queue-1.wav"));
        renderer.getSecondaryPlaylist().appendTrack(track("http://127.0.0.1:1/queue-2.wav"));

        // Playing the secondary queue must load its first track as the current URI and its second
        // as the next URI, leaving the main playlist's tracks out.
        assertTrue(renderer.playSecondaryQueue());
        assertEquals("http://127.0.0.1:1/queue-1.wav", standIn.getCurrentUri());
        assertEquals("http://127.0.0.1:1/queue-2.wav", standIn.getNextUri());
    }

    @Test
    public void aRendererTheRegistryDropsLeavesNoThreadRunning() throws Exception {
        // without RenderingControl the renderer is not kept
        Device device = standInDevice(RendererStandIn.DEFAULT_PORT, "AVTransport");
        Set<Thread> before = liveThreads();
        DeviceRegistry.getInstance().addDevice(device);
        Set<Thread> after = liveThreads();
        // Keeps only the threads that adding the device created.
        after.removeAll(before);
        // Each new thread gets up to 2000 ms to wind down, so only threads that outlive that wait
        // fail the test.
        for (Thread thread : after) thread.join(2000);
        after.removeIf(t -> !t.isAlive());
        assertEquals(Set.of(), after);
    }
}
