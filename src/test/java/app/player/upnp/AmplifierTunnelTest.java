/*
 * Robolectric test of the amplifier link. A local HTTP server answers the UPnP description and
 * subscription requests, and FakeAmplifier, a socket thread, plays the amplifier's side of the
 * framed tunnel: it records each frame the app sends and answers the sync requests. The test
 * registers and selects the device and checks the sync frames and their order. It then sends
 * events, a ping and a long burst, and checks the state AmplifierRenderer derives from them. A
 * second test round-trips channel and volume settings through their array encodings.
 */
package app.player.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.rtc.tunnel.ChannelSettings;
import app.rtc.tunnel.VolumeSettings;
import app.upnp.control.DeviceRegistry;
import com.sun.net.httpserver.HttpServer;
import de.torratix.rcp.core.remote.devices.TorratixDNA1;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmplifierTunnelTest {

    private static final String UDN = "uuid:dna1-0001";

    /** A single value as the amplifier sends it: +6. */
    private static String v(int value) {
        // For example, v(50) is the char 56 and v(0) is the char 6.
        return String.valueOf((char) (value + 6));
    }

    private static String frame(int cmd, String payload) {
        // Frames sent to the app are STX (2), the command byte, the payload and ETX (3); frames
        // from the app carry one extra leading byte, so their command sits at index 2.
        return "\2" + (char) cmd + payload + "\3";
    }

    /** The amplifier's tunnel: answers a DNA1's sync requests and records each frame the app sends. */
    private static final class FakeAmplifier extends Thread {
        /**
         * An ephemeral loopback port with a backlog of one; field initializers run before the
         * constructor body, so the socket exists before the thread starts.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        /**
         * Synchronized because the reader thread adds frames while the test thread reads them.
         */
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
        private Socket socket;

        FakeAmplifier() throws Exception {
            start();
        }

        /**
         * Shares the lock with the block that assigns socket, so that assignment is visible here;
         * ISO-8859-1 maps each char to one byte.
         */
        synchronized void send(String frames) throws Exception {
            socket.getOutputStream().write(frames.getBytes(StandardCharsets.ISO_8859_1));
        }

        int command(int index) {
            // Index 2 holds the command, after the leading prefix byte and STX.
            return frames.get(index)[2];
        }

        @Override
        public void run() {
            // Serves a single connection; the loop ends when the app closes it.
            try (Socket s = server.accept()) {
                synchronized (this) {
                    socket = s;
                }
                InputStream in = s.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    frame.write(b);
                    // Byte 3 ends a frame, which is answered at once, with the byte after the
                    // command passed as its argument.
                    if (b == 3) {
                        byte[] f = frame.toByteArray();
                        frame.reset();
                        frames.add(f);
                        answer(f[2], f[3]);
                    }
                }
            } catch (Exception e) {
                // the test closed the tunnel
            }
        }

        private void answer(int command, int arg) throws Exception {
            // 112 chars of value 6, the +6 encoding of zero, used as filler.
            String sixes = new String(new char[112]).replace('\0', (char) 6);
            // The power query is answered with the value 0.
            if (command == 0x20) send(frame(0x21, v(0)));
            if (command == 0x75) send(frame(0x76, "DNA1      1.01.00.001.00.00.0000:11:22:33:44:55212300100-D"));
            // master level 50, input 2, PIN 12345
            if (command == 0x10) send(frame(0x11, v(50) + v(2) + sixes.substring(0, 14) + "12345" + sixes.substring(0, 3)));
            // Echoes the requested channel number, followed by 112 zeros.
            if (command == 0x07) send(frame(0x08, (char) arg + sixes));
            if (command == 0x14) send(frame(0x15, "Party       Night       "));
            if (command == 0x40) send(frame(0x41, "222ERadio A 2260Radio B "));
            // Answers the mute key with a mute event carrying 1.
            if (command == 0x54) send(frame(0x27, v(1)));
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 150 checks 20 ms apart, about 3 s in all.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void amplifierSyncsOverTheTunnelAndFollowsItsEvents() throws Exception {
        // the amplifier's UPnP side: service descriptions and subscriptions
        HttpServer upnp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a SID header and the same empty SCPD, so both the description fetches
        // and the event subscriptions succeed.
        upnp.createContext("/", x -> {
            x.getResponseHeaders().set("SID", "uuid:sub-1");
            byte[] scpd = "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList/></scpd>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, scpd.length);
            x.getResponseBody().write(scpd);
            x.close();
        });
        upnp.start();
        FakeAmplifier amp = new FakeAmplifier();
        // %s and %1$s both take the single argument, so each service's type, SCPD, control and
        // event paths all use its name.
        String service = "<service><serviceType>urn:schemas-upnp-org:service:%s:1</serviceType>"
                + "<SCPDURL>/%1$s.xml</SCPDURL><controlURL>/%1$s</controlURL><eventSubURL>/%1$s/event</eventSubURL></service>";
        Device device = new Device();
        device.loadDescription("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://127.0.0.1:"
                + upnp.getAddress().getPort() + "/</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Living Room</friendlyName>"
                + "<manufacturer>Torratix</manufacturer><manufacturerURL>http://www.torratix.de</manufacturerURL>"
                + "<UDN>" + UDN + "</UDN><presentationURL>http://127.0.0.1/</presentationURL><serviceList>"
                + String.format(service, "AVTransport") + String.format(service, "RenderingControl")
                + "</serviceList></device></root>");

        // registered as a discovered amplifier, then selected with its configured tunnel port
        DeviceRegistry registry = DeviceRegistry.getInstance();
        AmplifierRenderer ar = (AmplifierRenderer) registry.addDevice(device);
        // The tunnel port is the fake amplifier's ephemeral port.
        ar.setPort(amp.server.getLocalPort());
        try {
            // stopped before it was ever selected: there is no tunnel to close yet
            ar.stop();
            // The frame count is checked right after this call, so the whole sync is expected to
            // finish within selectDevice.
            assertTrue(registry.selectDevice(UDN));
            // power, device info, global def, channel defs of inputs 1..7 (+6), labels, FM presets,
            // language, sync ok, mute state; the prefix alternates '!' and ' '
            int[] sync = {0x20, 0x75, 0x10, 7, 7, 7, 7, 7, 7, 7, 0x14, 0x40, 0x36, 0x51, 0x26};
            assertEquals(sync.length, amp.frames.size());
            for (int i = 0; i < sync.length; i++) {
                assertEquals(sync[i], amp.command(i));
                // The sum equals '!' + ' ' only when neighbouring prefixes differ, as long as both
                // are one of those two characters.
                assertTrue(i == 0 || amp.frames.get(i)[0] + amp.frames.get(i - 1)[0] == '!' + ' ');
            }
            // Frame 9 is the seventh channel request: STX, command 7, argument 7 + 6 = 13, ETX.
            assertArrayEquals(new byte[]{2, 7, 7 + 6, 3}, Arrays.copyOfRange(amp.frames.get(9), 1, 5));
            assertTrue(ar.getRemoteDevice() instanceof TorratixDNA1);
            assertEquals(DeviceMode.Default, ar.getDeviceMode());
            // Volume 50 and input 2 come from the 0x11 answer.
            assertEquals(50, ar.readVolume());
            assertEquals(2, ar.getSettingsBank().getSelectedIndex());

            // volume and input events arriving in one read
            amp.send(frame(0x25, v(40)) + frame(0x23, v(3)));
            await(() -> ar.readVolume() == 40 && ar.getSettingsBank().getSelectedIndex() == 3);
            // Volume 40 is shown as -40 dB.
            assertEquals("-40 dB", ar.getVolumeText());

            // the mute key goes out as a frame; the amplifier's mute event is what the app shows
            ar.toggleMute();
            await(() -> "1".equals(ar.getMuteString()));
            // Index 15 comes right after the 15 sync frames at indices 0 to 14.
            assertEquals(0x54, amp.command(15));
            // a ping is echoed
            amp.send(frame(0x77, "x"));
            // The echo is frame 16, making 17 frames in all.
            await(() -> amp.frames.size() == 17);
            assertArrayEquals(new byte[]{2, 0x78, 'x', 3}, Arrays.copyOfRange(amp.frames.get(16), 1, 5));

            // 20 labels, a delay, volume and input in one burst of more than 255 bytes
            amp.send(frame(0x15, String.join("", Collections.nCopies(20, "Label       "))) + frame(0x0A, v(2) + v(5))
                    + frame(0x25, v(45)) + frame(0x23, v(4)));
            await(() -> ar.getSettingsBank().getSelectedIndex() == 4);
            assertEquals(20, ar.getSettingsBank().getLabelArray().length);
            // The delay frame's payload v(2) + v(5) sets channel 2's setting to 5.
            assertEquals(5, ar.getSettingsBank().getChannel(2).getSettingNumber());
            assertEquals(45, ar.readVolume());
        } finally {
            registry.deselectDevice();
            amp.server.close();
            upnp.stop(0);
        }
        // The last frame the app sent, at deselection, has command 0x59.
        assertEquals(0x59, amp.command(amp.frames.size() - 1));
    }

    @Test
    public void settingsGoBackToTheAmplifierAsLoaded() {
        // a channel not yet described by the amplifier has no label: it goes out as spaces
        int[] channel = new ChannelSettings(3).toEncodedArray();
        // Offsets 99 to 110 hold the 12-char label.
        for (int i = 99; i < 111; i++) assertEquals(' ', channel[i]);

        // a PIN with a leading zero
        int[] packet = new VolumeSettings().toArray();
        // Offsets 16 to 20 hold the PIN, matching its place in the fake's 0x11 answer, where two
        // values and 14 filler chars come first.
        for (int i = 0; i < 5; i++) packet[16 + i] = "01234".charAt(i);
        VolumeSettings loaded = new VolumeSettings();
        loaded.loadFromArray(packet);
        // The round trip keeps the leading zero.
        assertArrayEquals(packet, loaded.toArray());
    }
}
