package de.torratix.rcp.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the TCP tunnel of the vendor's amplifier (the control channel the app opens to
 * port 54321 of the host in the amplifier's presentationURL), with the amplifier's state behind
 * it: power, master and Room2 level, mute, input, bypass, the global definition (24 values), one
 * channel definition (112 values) per input, the user settings and their labels, the FM tuner
 * (frequency, 20 presets, the stations it can receive).
 *
 * Frames from the app: a prefix byte ('!' or ' '), 0x02, the command, its bytes, 0x03. Frames to
 * the app: 0x02, the command, the payload, 0x03; single values carry +6, texts are ISO-8859-1. Every
 * reply or event is written in one write of at most 255 bytes, since the app reads 255 bytes at a
 * time and drops what it doesn't get whole, and writes to one connection are at least 25 ms apart.
 *
 * Requests answered to the asking connection: 0x20→0x21 power, 0x75→0x76 device info, 0x10→0x11
 * global definition, 0x07 ch→0x08 channel definition, 0x14→0x15 setting labels, 0x40→0x41 FM
 * presets, 0x34→0x35 bypass, 0x26→0x27 mute, 0x44→0x45 frequency (+0x46 name, 0x47 RDS text when a
 * station is on it). Commands that change the state send their event to every connection: 0x52/0x53
 * (master level down/up, 0x25; a level change unmutes), 0x56/0x57 (Room2, 0x33), 0x54 (mute toggle,
 * 0x27), 0x23 (input, 0x23), 0x21 (power, 0x21), 0x12 (load user setting into the selected input's
 * channel definition, 0x08), 0x08 (channel definition, 0x08), 0x11 (global definition, 0x11),
 * 0x42 (load FM preset, 0x42 then 0x45…), 0x43 (save FM preset, 0x43 with the stored record),
 * 0x48/0x49 (tune down/up 50 kHz, 0x45…), 0x4A/0x4B (search next/previous station, 0x45…). In
 * standby (power 0) level, mute, input, setting and tuner commands are ignored. Also taken: 0x36
 * language, 0x51 sync done, 0x29/0x31 rewind/fast-forward flags, 0x59 BYEBYE (the connection is
 * left for the app to close), 0x78 ping reply. The amplifier pings (0x77 with a counter byte)
 * every ping interval. At the device (the methods below): volume knob, mute key, input, power,
 * bypass switch, input grouping (0x08), hardware errors (0x70) and info texts (0x82).
 */
public final class AmplifierTunnel {

    public static final int DEFAULT_PORT = 54321;

    /** A model the app knows: its input names (index = input number) and its FM input (-1: none). */
    static final class Model {
        final String name;
        final String[] inputs;
        final int fmInput;

        Model(String name, int fmInput, String... inputs) {
            this.name = name;
            this.fmInput = fmInput;
            this.inputs = inputs;
        }
    }

    static final Model[] MODELS = {
            new Model("DNA", 8, "No Input", "D1", "D2", "D3", "D4", "D5", "D6", "NET", "FM", "An1", "An2", "An3",
                    "An4"),
            new Model("DNA1", -1, "No Input", "D1", "D2", "NET", "USB", "An1", "An2", "An3"),
            new Model("DNA20", 9, "No Input", "D1", "D2", "D3", "D4", "D5", "D6", "NET", "USB", "FM", "An1", "An2",
                    "An3", "An4"),
            new Model("DNC", 8, "No Input", "D1", "D2", "D3", "D4", "D5", "NET", "USB", "FM"),
            new Model("DNP", 12, "No Input", "D1", "D2", "D3", "D4", "D5", "D6", "D7", "D8", "D9", "NET", "USB", "FM",
                    "An1", "An2", "An3", "An4", "An5") };

    static Model model(String name) {
        for (Model model : MODELS) {
            if (model.name.equals(name)) {
                return model;
            }
        }
        throw new IllegalArgumentException("unknown model " + name + "; known: DNA, DNA1, DNA20, DNC, DNP");
    }

    static final int MAX_LEVEL = 80;
    static final int FM_MIN = 8750;
    static final int FM_MAX = 10800;
    static final int FM_STEP = 5;
    static final int PRESET_COUNT = 20;

    /** Stations the tuner receives: frequency (10 kHz), 8-char name, RDS text. */
    static final Object[][] STATIONS = { { 8850, "LOOP FM ", "Loopback FM - test tones all day" },
            { 9170, "STANDIN ", "Stand-in Radio" }, { 9480, "TONE ONE", "Tone One - sine waves" },
            { 10110, "QUIET   ", "Quiet FM - nothing but silence" }, { 10630, "NINE NIN", "Nine Nine news" } };

    /** User settings: label, channel bass, channel treble. */
    static final Object[][] USER_SETTINGS = { { "Neutral", 48, 48 }, { "Warm", 56, 42 }, { "Bright", 44, 56 },
            { "Speech", 40, 52 }, { "Late Night", 52, 46 }, { "Custom", 48, 48 } };

    private final Model model;
    private final String deviceInfo;
    private final int port;
    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in tunnel ping");
        t.setDaemon(true);
        return t;
    });
    private volatile Runnable onLevelChange = () -> {
    };
    private volatile Runnable onMuteChange = () -> {
    };

    // state, guarded by this
    private boolean powered = true;
    private boolean bypass;
    private int room2Level = 30;
    /** The global definition without the +6: [0] level, [1] input, [4] flags (bit0 mute), [14] headphones, [16..20] PIN characters. */
    private final int[] global = new int[24];
    /** Channel definitions without the +6, label characters as they are. */
    private final int[][] channels;
    private final int[] presetFrequencies = new int[PRESET_COUNT];
    private final String[] presetNames = new String[PRESET_COUNT];
    private int frequency = FM_MIN;
    private String language = "";
    private boolean synced;
    private boolean rewind;
    private boolean fastForward;
    private int byebyes;
    private int pingCounter;
    private int lastPong = -1;
    private final List<String> received = new ArrayList<String>();

    /**
     * @param deviceInfo the 0x76 text
     * @param input the selected input at start, 1-based over the model's inputs
     */
    AmplifierTunnel(Model model, String deviceInfo, int port, int input, long pingIntervalMs) throws IOException {
        this.model = model;
        this.deviceInfo = deviceInfo;
        if (input < 1 || input >= model.inputs.length) {
            throw new IllegalArgumentException("input " + input + " is not 1.." + (model.inputs.length - 1));
        }
        global[0] = 50;
        global[1] = input;
        global[2] = 12;
        global[3] = 12;
        global[4] = 4;
        byte[] pin = "12345".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 5; i++) {
            global[16 + i] = pin[i];
        }
        channels = new int[model.inputs.length][];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = defaultChannel(model.inputs[i]);
        }
        for (int i = 0; i < PRESET_COUNT; i++) {
            if (i < STATIONS.length) {
                presetFrequencies[i] = (Integer) STATIONS[i][0];
                presetNames[i] = (String) STATIONS[i][1];
            } else {
                presetFrequencies[i] = FM_MIN + 100 * i;
                presetNames[i] = "        ";
            }
        }
        if (input == model.fmInput) {
            frequency = presetFrequencies[0];
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(StandInDevice.loopbackAddress(), port));
        this.port = server.getLocalPort();
        Thread acceptor = new Thread(this::accept, "stand-in tunnel accept " + this.port);
        acceptor.setDaemon(true);
        acceptor.start();
        if (pingIntervalMs > 0) {
            pinger.scheduleAtFixedRate(this::ping, pingIntervalMs, pingIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A channel definition: level, crossover, balance, bass, treble, flags, flags, then the bands
     * (main high-pass 102 Hz, twice the sub low-pass 102 Hz, five peaks per output L, R, SUB 1,
     * SUB 2 at 0 dB), the 12-char label and the setting number 1.
     */
    private static int[] defaultChannel(String name) {
        int[] values = new int[112];
        values[2] = 18;
        values[3] = 48;
        values[4] = 48;
        int[] band = { 30, 18, 5, 4 };
        System.arraycopy(band, 0, values, 7, 4);
        int[] sub = { 30, 18, 5, 3 };
        System.arraycopy(sub, 0, values, 11, 4);
        System.arraycopy(sub, 0, values, 15, 4);
        int[][] peaks = { { 17, 42, 66, 93, 115 }, { 17, 42, 66, 93, 115 }, { 8, 17, 26, 33, 45 },
                { 8, 17, 26, 33, 45 } };
        for (int output = 0; output < 4; output++) {
            for (int j = 0; j < 5; j++) {
                int at = 19 + 20 * output + 4 * j;
                values[at] = peaks[output][j];
                values[at + 1] = 24;
                values[at + 2] = 7;
                values[at + 3] = 0;
            }
        }
        String label = pad(name, 12);
        for (int i = 0; i < 12; i++) {
            values[99 + i] = label.charAt(i);
        }
        values[111] = 1;
        return values;
    }

    int getPort() {
        return port;
    }

    void onLevelChange(Runnable listener) {
        onLevelChange = listener;
    }

    void onMuteChange(Runnable listener) {
        onMuteChange = listener;
    }

    void close() {
        pinger.shutdownNow();
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    // ---------------------------------------------------------------- what tests can read and do

    public synchronized boolean isPowered() {
        return powered;
    }

    /** Master level (dB = level - 80). */
    public synchronized int getLevel() {
        return global[0];
    }

    public synchronized int getRoom2Level() {
        return room2Level;
    }

    public synchronized boolean isMuted() {
        return (global[4] & 1) != 0;
    }

    /** Selected input, 1-based over the model's inputs. */
    public synchronized int getInput() {
        return global[1];
    }

    public synchronized String getInputName() {
        return model.inputs[global[1]];
    }

    /** Headphones state 0/1/2 (global definition [14]). */
    public synchronized int getHeadphones() {
        return global[14];
    }

    /** The channel definition of the input without the +6 (label characters as they are). */
    public synchronized int[] getChannelDefinition(int input) {
        return channels[input].clone();
    }

    /** The user setting number loaded on the input (1-based, channel definition [111]). */
    public synchronized int getSettingNumber(int input) {
        return channels[input][111];
    }

    /** FM frequency in 10 kHz, e.g. 8750 for 87.50 MHz. */
    public synchronized int getFrequency() {
        return frequency;
    }

    public synchronized int getPresetFrequency(int index) {
        return presetFrequencies[index];
    }

    public synchronized String getPresetName(int index) {
        return presetNames[index];
    }

    /** "ger"/"eng" as the app last sent it with 0x36, "" before. */
    public synchronized String getLanguage() {
        return language;
    }

    /** Whether the app sent 0x51 (sync complete). */
    public synchronized boolean isSynced() {
        return synced;
    }

    public synchronized boolean isRewinding() {
        return rewind;
    }

    public synchronized boolean isFastForwarding() {
        return fastForward;
    }

    /** How many BYEBYE (0x59) frames came in. */
    public synchronized int getByebyeCount() {
        return byebyes;
    }

    /** The byte of the last ping reply (0x78), -1 before. */
    public synchronized int getLastPong() {
        return lastPong;
    }

    public int getConnectionCount() {
        return connections.size();
    }

    /** Every frame received, as hex bytes (command first), oldest first. */
    public synchronized List<String> getReceivedFrames() {
        return Collections.unmodifiableList(new ArrayList<String>(received));
    }

    /** Sends a ping (0x77 with a counter byte) to every connection and returns the byte sent. */
    public int ping() {
        int value;
        synchronized (this) {
            value = 0x30 + (pingCounter++ % 64);
        }
        broadcast(frame(0x77, value));
        return value;
    }

    /** Turns the volume knob: the master level changes by the steps and 0x25 goes out. */
    public void turnVolume(int steps) {
        byte[] event;
        boolean wasMuted;
        synchronized (this) {
            wasMuted = isMuted();
            setLevel(global[0] + steps);
            event = frame(0x25, global[0] + 6);
        }
        broadcast(event);
        onLevelChange.run();
        if (wasMuted) {
            onMuteChange.run();
        }
    }

    /** Selects an input at the device: 0x23 goes out. */
    public void selectInput(int input) {
        byte[] event;
        synchronized (this) {
            if (input < 1 || input >= model.inputs.length) {
                throw new IllegalArgumentException("input " + input);
            }
            global[1] = input;
            event = frame(0x23, input + 6);
        }
        broadcast(event);
    }

    /** Switches power at the device: 0x21 goes out. */
    public void setPower(boolean on) {
        byte[] event;
        synchronized (this) {
            powered = on;
            event = frame(0x21, (on ? 1 : 0) + 6);
        }
        broadcast(event);
    }

    /** The mute key at the device: mute toggles and 0x27 goes out. */
    public void pressMute() {
        byte[] event;
        synchronized (this) {
            global[4] ^= 1;
            event = frame(0x27, (isMuted() ? 1 : 0) + 6);
        }
        broadcast(event);
        onMuteChange.run();
    }

    /** Switches bypass at the device: 0x35 goes out. */
    public void setBypass(boolean on) {
        byte[] event;
        synchronized (this) {
            bypass = on;
            event = frame(0x35, (on ? 1 : 0) + 6);
        }
        broadcast(event);
    }

    /** Groups an input at the device (channel level 4: its volume keys work Room2) or ungroups it: 0x08 goes out. */
    public void setGrouped(int input, boolean grouped) {
        byte[] event;
        synchronized (this) {
            channels[input][0] = grouped ? 4 : 0;
            event = channelFrame(input);
        }
        broadcast(event);
    }

    /** The device reports a hardware error (0..11, 11 = mains phase incorrect): 0x70 goes out. */
    public void reportError(int error) {
        broadcast(frame(0x70, error + 6));
    }

    /** The device shows an info text: 0x82 goes out. */
    public void showInfo(String text) {
        broadcast(frame(0x82, text));
    }

    /** Writes the bytes to every connection as they are, e.g. frames of a newer firmware. */
    public void sendRaw(byte[] bytes) {
        broadcast(bytes);
    }

    // ---------------------------------------------------------------- for the UPnP side

    /** Sets the master level (0x25 goes out); a level change unmutes. Returns whether it was muted. */
    boolean setLevelFromUpnp(int level) {
        byte[] event;
        boolean wasMuted;
        synchronized (this) {
            wasMuted = isMuted();
            setLevel(level);
            event = frame(0x25, global[0] + 6);
        }
        broadcast(event);
        return wasMuted;
    }

    void setMutedFromUpnp(boolean muted) {
        byte[] event;
        synchronized (this) {
            global[4] = muted ? global[4] | 1 : global[4] & ~1;
            event = frame(0x27, (muted ? 1 : 0) + 6);
        }
        broadcast(event);
    }

    // ---------------------------------------------------------------- frames

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread reader = new Thread(connection::read, "stand-in tunnel connection " + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void broadcast(byte[] frames) {
        for (Connection connection : connections) {
            connection.send(frames);
        }
    }

    /** One frame to the app: 0x02, command, payload bytes (each as its low byte), 0x03. */
    static byte[] frame(int command, int... payload) {
        byte[] out = new byte[payload.length + 3];
        out[0] = 2;
        out[1] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            out[i + 2] = (byte) payload[i];
        }
        out[out.length - 1] = 3;
        return out;
    }

    static byte[] frame(int command, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        int[] payload = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            payload[i] = bytes[i] & 0xff;
        }
        return frame(command, payload);
    }

    static byte[] join(byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    static String pad(String text, int length) {
        StringBuilder out = new StringBuilder(text.length() > length ? text.substring(0, length) : text);
        while (out.length() < length) {
            out.append(' ');
        }
        return out.toString();
    }

    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private long lastWrite;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        void read() {
            ByteArrayOutputStream frame = null;
            try (InputStream in = socket.getInputStream()) {
                int b;
                while ((b = in.read()) >= 0) {
                    if (frame == null) {
                        if (b == 2) {
                            frame = new ByteArrayOutputStream();
                        }
                    } else if (b == 3) {
                        byte[] bytes = frame.toByteArray();
                        frame = null;
                        if (bytes.length > 0) {
                            int[] payload = new int[bytes.length - 1];
                            for (int i = 1; i < bytes.length; i++) {
                                payload[i - 1] = bytes[i] & 0xff;
                            }
                            handle(this, bytes[0] & 0xff, payload);
                        }
                    } else {
                        frame.write(b);
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
            }
        }

        synchronized void send(byte[] bytes) {
            try {
                long wait = lastWrite + 25 - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                out.write(bytes);
                out.flush();
                lastWrite = System.currentTimeMillis();
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    // ---------------------------------------------------------------- commands

    private void handle(Connection from, int command, int[] data) {
        byte[] reply = null;
        byte[] event = null;
        boolean levelChanged = false;
        boolean muteChanged = false;
        synchronized (this) {
            received.add(hex(command, data));
            int arg = data.length > 0 ? data[0] - 6 : -1;
            switch (command) {
            case 0x20:
                reply = frame(0x21, (powered ? 1 : 0) + 6);
                break;
            case 0x75:
                reply = frame(0x76, deviceInfo);
                break;
            case 0x10:
                reply = frame(0x11, encodeGlobal());
                break;
            case 0x07:
                if (arg >= 0 && arg < channels.length) {
                    reply = channelFrame(arg);
                }
                break;
            case 0x14:
                reply = frame(0x15, labels());
                break;
            case 0x40:
                reply = frame(0x41, presets());
                break;
            case 0x34:
                reply = frame(0x35, (bypass ? 1 : 0) + 6);
                break;
            case 0x36:
                language = text(data, 0);
                break;
            case 0x44:
                reply = tunerFrames();
                break;
            case 0x51:
                synced = true;
                break;
            case 0x26:
                reply = frame(0x27, (isMuted() ? 1 : 0) + 6);
                break;
            case 0x52:
            case 0x53:
                if (powered) {
                    boolean wasMuted = isMuted();
                    setLevel(global[0] + (command == 0x53 ? 1 : -1));
                    event = frame(0x25, global[0] + 6);
                    levelChanged = true;
                    muteChanged = wasMuted;
                }
                break;
            case 0x56:
            case 0x57:
                if (powered) {
                    room2Level = Math.max(0, Math.min(MAX_LEVEL, room2Level + (command == 0x57 ? 1 : -1)));
                    event = frame(0x33, room2Level + 6);
                }
                break;
            case 0x54:
                if (powered) {
                    global[4] ^= 1;
                    event = frame(0x27, (isMuted() ? 1 : 0) + 6);
                    muteChanged = true;
                }
                break;
            case 0x23:
                if (powered && arg >= 1 && arg < model.inputs.length) {
                    global[1] = arg;
                    event = frame(0x23, arg + 6);
                }
                break;
            case 0x21:
                if (arg == 0 || arg == 1) {
                    powered = arg == 1;
                    event = frame(0x21, arg + 6);
                }
                break;
            case 0x12:
                int setting = data.length > 0 ? data[0] - 7 : -1;
                if (powered && setting >= 0 && setting < USER_SETTINGS.length) {
                    int[] channel = channels[global[1]];
                    channel[3] = (Integer) USER_SETTINGS[setting][1];
                    channel[4] = (Integer) USER_SETTINGS[setting][2];
                    channel[111] = setting + 1;
                    event = channelFrame(global[1]);
                }
                break;
            case 0x08:
                if (arg >= 0 && arg < channels.length && data.length == 113) {
                    for (int i = 0; i < 112; i++) {
                        channels[arg][i] = i >= 99 && i <= 110 ? data[i + 1] : data[i + 1] - 6;
                    }
                    event = channelFrame(arg);
                }
                break;
            case 0x11:
                if (data.length == 24) {
                    boolean wasMuted = isMuted();
                    int oldLevel = global[0];
                    for (int i = 0; i < 24; i++) {
                        global[i] = i >= 16 && i <= 20 ? data[i] : data[i] - 6;
                    }
                    event = frame(0x11, encodeGlobal());
                    levelChanged = oldLevel != global[0];
                    muteChanged = wasMuted != isMuted();
                }
                break;
            case 0x42:
                int load = data.length > 0 ? data[0] - 7 : -1;
                if (powered && load >= 0 && load < PRESET_COUNT) {
                    frequency = presetFrequencies[load];
                    event = join(frame(0x42, load + 7), tunerFrames());
                }
                break;
            case 0x43:
                int save = data.length > 0 ? data[0] - 7 : -1;
                String text = text(data, 1);
                if (powered && save >= 0 && save < PRESET_COUNT && text.length() >= 4) {
                    try {
                        presetFrequencies[save] = Integer.parseInt(text.substring(0, 4), 16);
                        presetNames[save] = pad(text.substring(4), 8);
                        event = frame(0x43, (char) (save + 7) + presetRecord(save) + " ");
                    } catch (NumberFormatException e) {
                        // not a frequency: nothing saved
                    }
                }
                break;
            case 0x48:
            case 0x49:
                if (powered) {
                    frequency += command == 0x49 ? FM_STEP : -FM_STEP;
                    if (frequency > FM_MAX) {
                        frequency = FM_MIN;
                    } else if (frequency < FM_MIN) {
                        frequency = FM_MAX;
                    }
                    event = tunerFrames();
                }
                break;
            case 0x4A:
            case 0x4B:
                if (powered) {
                    frequency = nextStation(command == 0x4A);
                    event = tunerFrames();
                }
                break;
            case 0x29:
                rewind = arg == 1;
                break;
            case 0x31:
                fastForward = arg == 1;
                break;
            case 0x59:
                byebyes++;
                break;
            case 0x78:
                lastPong = data.length > 0 ? data[0] : -1;
                break;
            default:
                break;
            }
        }
        if (reply != null) {
            from.send(reply);
        }
        if (event != null) {
            broadcast(event);
        }
        if (levelChanged) {
            onLevelChange.run();
        }
        if (muteChanged) {
            onMuteChange.run();
        }
    }

    private void setLevel(int level) {
        global[0] = Math.max(0, Math.min(MAX_LEVEL, level));
        global[4] &= ~1;
    }

    private int[] encodeGlobal() {
        int[] out = new int[24];
        for (int i = 0; i < 24; i++) {
            out[i] = i >= 16 && i <= 20 ? global[i] : global[i] + 6;
        }
        return out;
    }

    private byte[] channelFrame(int channel) {
        int[] out = new int[113];
        out[0] = channel + 6;
        for (int i = 0; i < 112; i++) {
            out[i + 1] = i >= 99 && i <= 110 ? channels[channel][i] : channels[channel][i] + 6;
        }
        return frame(0x08, out);
    }

    private static String labels() {
        StringBuilder out = new StringBuilder();
        for (Object[] setting : USER_SETTINGS) {
            out.append(pad((String) setting[0], 12));
        }
        return out.toString();
    }

    private String presetRecord(int index) {
        return String.format("%04X", presetFrequencies[index]) + presetNames[index];
    }

    private String presets() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < PRESET_COUNT; i++) {
            out.append(presetRecord(i));
        }
        return out.toString();
    }

    /** 0x45 with the frequency, and 0x46 name and 0x47 RDS text when a station is on it. */
    private byte[] tunerFrames() {
        byte[] frequencyFrame = frame(0x45, String.format("%04X", frequency));
        for (Object[] station : STATIONS) {
            if ((Integer) station[0] == frequency) {
                return join(frequencyFrame, frame(0x46, (String) station[1]), frame(0x47, (String) station[2]));
            }
        }
        return frequencyFrame;
    }

    private int nextStation(boolean up) {
        int best = -1;
        for (Object[] station : STATIONS) {
            int f = (Integer) station[0];
            boolean ahead = up ? f > frequency : f < frequency;
            if (ahead && (best < 0 || Math.abs(f - frequency) < Math.abs(best - frequency))) {
                best = f;
            }
        }
        if (best >= 0) {
            return best;
        }
        // wrap around the band
        int wrap = (Integer) STATIONS[up ? 0 : STATIONS.length - 1][0];
        return wrap;
    }

    private static String text(int[] data, int from) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < data.length; i++) {
            out.append((char) data[i]);
        }
        return out.toString();
    }

    private static String hex(int command, int[] data) {
        StringBuilder out = new StringBuilder(String.format("%02X", command));
        for (int value : data) {
            out.append(String.format(" %02X", value));
        }
        return out.toString();
    }
}
