package de.torratix.rcp.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stands in for the vendor's amplifier on the network: a UPnP MediaRenderer the app classes as an
 * amplifier (manufacturerURL exactly http://www.torratix.de, an absolute presentationURL on
 * 127.0.0.1, AVTransport:1 and RenderingControl:1, played as by RendererStandIn; torlenia:// URIs
 * play without a fetch, as the amplifier resolves them itself) together with its TCP tunnel
 * (AmplifierTunnel). The RenderingControl volume is the tunnel's master level (0..80) and its mute
 * the tunnel's mute, so either side sees the other's changes.
 */
public final class AmplifierStandIn {

    /** What the amplifier is; change the fields before start. */
    public static final class Settings {
        /** DNA, DNA1, DNA20, DNC or DNP. */
        public String model = "DNA";
        public int upnpPort = 49154;
        public int tunnelPort = AmplifierTunnel.DEFAULT_PORT;
        public String udn = "uuid:5f1c0e55-7a1d-4d2e-9a00-000000000003";
        public String friendlyName = "Stand-in Amplifier";
        public String mac = "00:11:22:33:44:55";
        /** 10 chars at most; dots removed it must be a number (DNA: at least 1010000 for FM presets). */
        public String firmware = "1.01.00.00";
        /** Netmodule 12300100 (new) or 12200000 (old: the app sends the res-only metadata). */
        public boolean newNetmodule = true;
        /** The 'A' flag of the device info: Torlenia enabled. */
        public boolean torlenia = true;
        /** Device info mode char: D normal, M firmware update, B bootloader update. */
        public char mode = 'D';
        /** Selected input at start, 1-based over the model's inputs. */
        public int input = 1;
        /** The amplifier pings (0x77) every so often; 0 = never. */
        public long pingIntervalMs = 20000;
    }

    private static AmplifierStandIn running;

    private final Settings settings;
    private final AmplifierTunnel tunnel;
    private final RendererStandIn renderer;

    private AmplifierStandIn(Settings settings) throws IOException {
        this.settings = settings;
        AmplifierTunnel.Model model = AmplifierTunnel.model(settings.model);
        tunnel = new AmplifierTunnel(model, deviceInfo(settings), settings.tunnelPort, settings.input,
                settings.pingIntervalMs);
        RendererStandIn.VolumeModel volume = new RendererStandIn.VolumeModel() {
            @Override
            public int maximum() {
                return AmplifierTunnel.MAX_LEVEL;
            }

            @Override
            public int volume() {
                return tunnel.getLevel();
            }

            @Override
            public boolean muted() {
                return tunnel.isMuted();
            }

            @Override
            public void setVolume(int level) {
                boolean wasMuted = tunnel.setLevelFromUpnp(level);
                renderer.volumeChanged();
                if (wasMuted) {
                    renderer.muteChanged();
                }
            }

            @Override
            public void setMuted(boolean muted) {
                tunnel.setMutedFromUpnp(muted);
                renderer.muteChanged();
            }
        };
        String presentation = "http://" + StandInDevice.LOOPBACK + ":" + settings.upnpPort + "/";
        try {
            renderer = new RendererStandIn(RendererStandIn.description(settings.udn, settings.friendlyName,
                    "Torratix", "http://www.torratix.de", model.name, presentation), settings.upnpPort, volume,
                    uri -> uri.startsWith("torlenia://"));
        } catch (RuntimeException e) {
            tunnel.close();
            throw e;
        }
        tunnel.onLevelChange(renderer::volumeChanged);
        tunnel.onMuteChange(renderer::muteChanged);
    }

    /** The 0x76 text: model, firmware, bootloader, MAC, voltage, netmodule, 'A' flag, mode (58 chars). */
    static String deviceInfo(Settings settings) {
        if (settings.mac.length() != 17) {
            throw new IllegalArgumentException("MAC must be 17 chars like 00:11:22:33:44:55");
        }
        return AmplifierTunnel.pad(settings.model, 10) + AmplifierTunnel.pad(settings.firmware, 10)
                + AmplifierTunnel.pad("1.00.00.00", 10) + settings.mac + "2"
                + (settings.newNetmodule ? "12300100" : "12200000") + (settings.torlenia ? "A" : "-")
                + settings.mode;
    }

    /** Starts an amplifier with the default settings (DNA, tunnel on 54321, Torlenia flag set). */
    public static AmplifierStandIn start() {
        return start(new Settings());
    }

    /** Starts an amplifier; stops the one started before, if any. */
    public static synchronized AmplifierStandIn start(Settings settings) {
        stop();
        AmplifierStandIn amplifier;
        try {
            amplifier = new AmplifierStandIn(settings);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            amplifier.renderer.startDevice();
        } catch (RuntimeException e) {
            amplifier.tunnel.close();
            throw e;
        }
        running = amplifier;
        return amplifier;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.renderer.shutdown();
            running.tunnel.close();
            running = null;
        }
    }

    /** The amplifier started last, or null. */
    public static synchronized AmplifierStandIn get() {
        return running;
    }

    public AmplifierTunnel getTunnel() {
        return tunnel;
    }

    /** Its UPnP renderer side (transport state, URIs, position). */
    public RendererStandIn getRenderer() {
        return renderer;
    }

    public Settings getSettings() {
        return settings;
    }

    public int getTunnelPort() {
        return tunnel.getPort();
    }

    public String getUdn() {
        return renderer.getUdn();
    }
}
