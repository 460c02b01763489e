package de.torratix.rcp.stubs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Starts the stand-ins for everything on the network the app talks to, all on 127.0.0.1: the UPnP
 * media server (MediaServerStandIn) sharing a folder of audio files, a UPnP renderer
 * (RendererStandIn), the vendor's amplifier with its tunnel (AmplifierStandIn) and, on port 80,
 * the HTTP hosts the app names (WebStandIns: news feed, bralaVio, Torlenia, log ping). Without an
 * audio folder it first writes one into a temp folder (generateAudio).
 *
 * Options: --audio DIR, --news-date yyyyMMdd (default tomorrow), --torlenia-user U,
 * --torlenia-password P, --model DNA|DNA1|DNA20|DNC|DNP, --tunnel-port N, --no-torlenia-flag,
 * --old-netmodule, --web-port N.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws IOException {
        File audio = null;
        String newsDate = tomorrow();
        String user = WebStandIns.DEFAULT_TORLENIA_USER;
        String password = WebStandIns.DEFAULT_TORLENIA_PASSWORD;
        int webPort = WebStandIns.DEFAULT_PORT;
        AmplifierStandIn.Settings amplifier = new AmplifierStandIn.Settings();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--no-torlenia-flag")) {
                amplifier.torlenia = false;
            } else if (arg.equals("--old-netmodule")) {
                amplifier.newNetmodule = false;
            } else if (i + 1 < args.length) {
                String value = args[++i];
                if (arg.equals("--audio")) {
                    audio = new File(value);
                } else if (arg.equals("--news-date")) {
                    newsDate = value;
                } else if (arg.equals("--torlenia-user")) {
                    user = value;
                } else if (arg.equals("--torlenia-password")) {
                    password = value;
                } else if (arg.equals("--model")) {
                    amplifier.model = value;
                } else if (arg.equals("--tunnel-port")) {
                    amplifier.tunnelPort = Integer.parseInt(value);
                } else if (arg.equals("--web-port")) {
                    webPort = Integer.parseInt(value);
                } else {
                    throw new IllegalArgumentException("unknown option " + arg);
                }
            } else {
                throw new IllegalArgumentException("unknown option " + arg);
            }
        }
        if (audio == null) {
            audio = Files.createTempDirectory("stand-in-audio").toFile();
            generateAudio(audio, true);
            System.out.println("Audio files written to " + audio);
        }
        startAll(audio, amplifier, webPort, newsDate, user, password);
        MediaServerStandIn server = MediaServerStandIn.get();
        RendererStandIn renderer = RendererStandIn.get();
        AmplifierStandIn amp = AmplifierStandIn.get();
        WebStandIns web = WebStandIns.get();
        System.out.println("Media server  " + server.getUdn() + "  " + server.getDescriptionUrl() + "  ("
                + server.getLibrary().getAllTracks().size() + " tracks)");
        System.out.println("Renderer      " + renderer.getUdn() + "  http://127.0.0.1:" + renderer.getPort()
                + "/description.xml");
        System.out.println("Amplifier     " + amp.getUdn() + "  http://127.0.0.1:" + amp.getRenderer().getPort()
                + "/description.xml  " + amp.getSettings().model + ", tunnel 127.0.0.1:" + amp.getTunnelPort()
                + (amp.getSettings().torlenia ? ", Torlenia flag set" : ""));
        System.out.println("HTTP hosts    127.0.0.1:" + web.getPort() + "  www.vendor.example and vendor.example"
                + " (news " + newsDate + "), torratix.bralavio.com, *.torlenia.io (user " + user
                + "), log.example");
        System.out.println("Running; stop with Ctrl-C.");
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stopAll));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts all stand-ins with the default ports and names: media server for the folder,
     * renderer, amplifier (default settings), HTTP hosts on port 80 with a news item dated
     * tomorrow and the default Torlenia user.
     */
    public static void startAll(File audioFolder) {
        startAll(audioFolder, new AmplifierStandIn.Settings(), WebStandIns.DEFAULT_PORT, tomorrow(),
                WebStandIns.DEFAULT_TORLENIA_USER, WebStandIns.DEFAULT_TORLENIA_PASSWORD);
    }

    public static void startAll(File audioFolder, AmplifierStandIn.Settings amplifier, int webPort, String newsDate,
            String torleniaUser, String torleniaPassword) {
        boolean done = false;
        try {
            MediaServerStandIn server = MediaServerStandIn.start(audioFolder);
            RendererStandIn.start();
            AmplifierStandIn.start(amplifier);
            WebStandIns.start(webPort, newsDate, server, torleniaUser, torleniaPassword);
            done = true;
        } finally {
            if (!done) {
                stopAll();
            }
        }
    }

    public static void stopAll() {
        WebStandIns.stop();
        AmplifierStandIn.stop();
        RendererStandIn.stop();
        MediaServerStandIn.stop();
    }

    static String tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    // ---------------------------------------------------------------- audio files

    /**
     * Writes WAV tones with RIFF INFO tags into the folder: Albums/Morning Tones (3 tracks, 5-9 s),
     * Albums/Evening Tones (3 tracks, 6-10 s) and, when asked, Many Short Tones (160 tracks of 1 s,
     * 8 kHz 8 bit).
     */
    public static void generateAudio(File folder, boolean longFolder) throws IOException {
        File albums = new File(folder, "Albums");
        String[] morning = { "Dawn Chorus", "First Coffee", "Open Window" };
        for (int i = 0; i < morning.length; i++) {
            writeWav(new File(albums, "Morning Tones/0" + (i + 1) + " " + morning[i] + ".wav"), morning[i],
                    "Aurora Test Ensemble", "Morning Tones", "Ambient", "2024-03-01", i + 1, 22050, 16,
                    5 + 2 * i, 440 + 110 * i);
        }
        String[] evening = { "Long Shadows", "Street Lights", "Last Tram" };
        for (int i = 0; i < evening.length; i++) {
            writeWav(new File(albums, "Evening Tones/0" + (i + 1) + " " + evening[i] + ".wav"), evening[i],
                    "Dusk Signal Choir", "Evening Tones", "Electronic", "2023-10-15", i + 1, 22050, 16,
                    6 + 2 * i, 330 + 55 * i);
        }
        if (longFolder) {
            for (int i = 1; i <= 160; i++) {
                String title = String.format("Tone %03d", i);
                writeWav(new File(folder, "Many Short Tones/" + title + ".wav"), title, "Tone Generator",
                        "Many Short Tones", "Test", "2022-01-01", i, 8000, 8, 1, 200 + 5 * i);
            }
        }
    }

    /** A mono PCM WAV file with a sine tone and a LIST/INFO chunk. */
    static void writeWav(File file, String title, String artist, String album, String genre, String date,
            int track, int sampleRate, int bits, int seconds, int hertz) throws IOException {
        file.getParentFile().mkdirs();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        infoField(info, "INAM", title);
        infoField(info, "IART", artist);
        infoField(info, "IPRD", album);
        infoField(info, "IGNR", genre);
        infoField(info, "ICRD", date);
        infoField(info, "ITRK", Integer.toString(track));
        int bytesPerSample = bits / 8;
        int samples = sampleRate * seconds;
        int dataSize = samples * bytesPerSample;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(4 + 8 + 16 + 8 + info.size() + 8 + dataSize));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * bytesPerSample));
            out.writeShort(Short.reverseBytes((short) bytesPerSample));
            out.writeShort(Short.reverseBytes((short) bits));
            out.writeBytes("LIST");
            out.writeInt(Integer.reverseBytes(info.size()));
            info.writeTo(out);
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            for (int i = 0; i < samples; i++) {
                double value = 0.3 * Math.sin(2 * Math.PI * hertz * i / sampleRate);
                if (bits == 8) {
                    out.writeByte((int) Math.round(128 + 127 * value));
                } else {
                    out.writeShort(Short.reverseBytes((short) Math.round(32767 * value)));
                }
            }
        }
    }

    private static void infoField(ByteArrayOutputStream info, String id, String value) throws IOException {
        byte[] text = (value + "\0").getBytes(StandardCharsets.UTF_8);
        info.write(id.getBytes(StandardCharsets.US_ASCII));
        int size = text.length;
        info.write(new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
        info.write(text);
        if ((size & 1) == 1) {
            info.write(0);
        }
    }
}
