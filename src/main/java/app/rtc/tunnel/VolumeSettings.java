/*
 * Holds a device's volume, tone, routing and lock state and converts it to and from a 24-entry
 * integer packet. Most entries carry an offset of 6; the five PIN digits at 16 to 20 are character
 * codes without it. decodeFlags unpacks the four flag integers into booleans after loading, and
 * encodeFlags packs them again before toArray writes them.
 */
package app.rtc.tunnel;

import app.util.MiscUtil;

public class VolumeSettings {

    private int bass = 2;
    private int treble = 18;
    private int masterLevel = 25;// dB
    /**
     * Not part of the packet; only setLevelFor and the level getters use it.
     */
    private int room2Level = 25;// dB
    private boolean enabled;
    private boolean inverted;
    private boolean roomOn;
    private boolean phaseInverted;
    private boolean dimmed;
    private boolean locked;
    private boolean muted;
    private boolean loudness = true;
    private boolean bassBoost = true;
    private int sourceBits = 0;
    private int targetLevel = 1;
    private int currentLevel = 0;
    private int surround = 0;
    /**
     * flagsA holds mute, invert, loudness and bass boost, flagsB dim, lock and source bits from
     * bit 2 up, flagsC phase and room; flagsD is always 0 after encodeFlags.
     */
    private int flagsA = 0, flagsB = 0, flagsC = 0, flagsD = 0;

    /**
     * Masks are tested against different flag integers, so equal values such as MUTE_FLAG and
     * DIM_FLAG do not collide.
     */
    private static byte ROOM_FLAG = 2, MUTE_FLAG = 1, INVERT_FLAG = 2,
	    LOUDNESS_FLAG = 4, BASS_BOOST_FLAG = 8, DIM_FLAG = 1,
	    LOCK_FLAG = 2, PHASE_FLAG = 1;

    private static int PACKET_LENGTH = 24, PIN_LENGTH = 5, MIN_LEVEL_DB = -80,
	    LEVEL_STEP_DB = 1;
    private int[] channelGains = new int[] { 0, 0, 0, 0 };
    private int[] channelDelays = new int[] { 0, 0, 0, 0 };
    private int sourceIndex = 0;

    private int pinCode = 54321;

    /**
     * Needs at least 22 entries: 0 master, 1 target, 2 bass, 3 treble, 4 and 5 flags, 6 to 9
     * gains, 10 to 13 delays, 14 surround, 15 current level, 16 to 20 PIN, 21 source index, 22 and
     * 23 optional flags.
     */
    public void loadFromArray(int[] raw) {
	masterLevel = raw[0] - 6;
	targetLevel = raw[1] - 6;
	bass = raw[2] - 6;
	treble = raw[3] - 6;
	flagsA = raw[4] - 6;
	flagsB = raw[5] - 6;
	for (int i = 0; i < channelGains.length; i++) {
	    channelGains[i] = raw[i + 6] - 6;
	}
	for (int i = 0; i < channelDelays.length; i++) {
	    channelDelays[i] = raw[i + 10] - 6;
	}
	surround = raw[14] - 6;

	currentLevel = raw[15] - 6;
	// PIN digits are stored as characters without offset
	int[] pinBuff = new int[PIN_LENGTH];
	for (int i = 0; i < pinBuff.length; i++) {
	    pinBuff[i] = raw[i + 16];
	}
	// Throws NumberFormatException if the entries are not decimal digit characters.
	setPinFromDigits(pinBuff);
	sourceIndex = raw[21] - 6;
	// shorter packets carry no extra flags
	if (raw.length > 22) {
	    flagsC = raw[22] - 6;
	    flagsD = raw[23] - 6;
	} else {
	    flagsC = flagsD = 0;
	}
	// Runs after flagsC is set, so phase and room come from this packet.
	decodeFlags();
    }

    public int getCurrentLevel() {
	return currentLevel;
    }

    public int[] toArray() {
	encodeFlags();
	int[] packet = new int[PACKET_LENGTH];
	packet[0] = masterLevel + 6;
	packet[1] = targetLevel + 6;
	packet[2] = bass + 6;
	packet[3] = treble + 6;
	packet[4] = flagsA + 6;
	packet[5] = flagsB + 6;
	for (int i = 0; i < channelGains.length; i++) {
	    packet[i + 6] = channelGains[i] + 6;
	}
	for (int i = 0; i < channelDelays.length; i++) {
	    packet[i + 10] = channelDelays[i] + 6;
	}
	packet[14] = surround + 6;
	packet[15] = currentLevel + 6;
	// getPinDigits always gives five digits.
	int[] pinBuff = getPinDigits();
	for (int i = 0; i < PIN_LENGTH; i++) {
	    packet[i + 16] = pinBuff[i];
	}
	packet[21] = sourceIndex + 6;
	packet[22] = flagsC + 6;
	packet[23] = flagsD + 6;
	return packet;
    }

    public int getSurround() {
	return surround;
    }

    public String getEnabledText() {
	return enabled ? "1" : "0";
    }

    public int[] getPinDigits() {
	// PIN 1234 becomes "01234", giving five character codes; a PIN of more than five digits gives
	// a longer array, of which toArray writes the first five.
	String pinString = String.valueOf(pinCode);
	// A PIN with leading zeros is stored as a smaller number; the zeros are put back.
	while (pinString.length() < PIN_LENGTH) {
	    pinString = "0" + pinString;
	}
	int buff[] = new int[pinString.length()];
	for (int i = 0; i < pinString.length(); i++) {
	    buff[i] = pinString.charAt(i);
	}
	return buff;
    }

    public int getTargetLevel() {
	return targetLevel;
    }

    public boolean isAtTarget() {
	return currentLevel == targetLevel;
    }

    public void decodeFlags() {
	muted = (flagsA & MUTE_FLAG) != 0;
	inverted = (flagsA & INVERT_FLAG) != 0;
	loudness = (flagsA & LOUDNESS_FLAG) != 0;
	bassBoost = (flagsA & BASS_BOOST_FLAG) != 0;

	dimmed = (flagsB & DIM_FLAG) != 0;
	locked = (flagsB & LOCK_FLAG) != 0;
	// flagsB 13 gives dimmed, not locked, and sourceBits 3.
	sourceBits = (flagsB >> 2);

	phaseInverted = (flagsC & PHASE_FLAG) != 0;
	roomOn = (flagsC & ROOM_FLAG) != 0;
    }

    public int[] encodeFlags() {
	int flags[] = new int[4];
	flags[0] = muted ? MUTE_FLAG : 0;
	flags[0] += inverted ? INVERT_FLAG : 0;
	flags[0] += loudness ? LOUDNESS_FLAG : 0;
	flags[0] += bassBoost ? BASS_BOOST_FLAG : 0;

	flags[1] = dimmed ? DIM_FLAG : 0;
	flags[1] += locked ? LOCK_FLAG : 0;
	flags[1] += sourceBits << 2;

	flags[2] = phaseInverted ? PHASE_FLAG : 0;
	flags[2] += roomOn ? ROOM_FLAG : 0;

	flags[3] = 0;

	flagsA = flags[0];
	flagsB = flags[1];
	flagsC = flags[2];
	flagsD = flags[3];

	return flags;
    }

    /**
     * @return label value of current setting
     */
    public String formatLevel(String label) {
	// Any label other than "Master" reads room2Level.
	int levelBuff = label.equals("Master") ? masterLevel : room2Level;
	return MiscUtil.formatNumber(levelBuff, MIN_LEVEL_DB, LEVEL_STEP_DB, " dB", true, "%.0f");
    }

    public void setTargetLevel(int targetLevel) {
	this.targetLevel = targetLevel;
    }

    public void setPinFromDigits(int[] raw) {
	StringBuffer pinString = new StringBuffer(raw.length);
	for (int i = 0; i < raw.length; i++) {
	    pinString.append((char) raw[i]);
	}
	// Leading zero digits are lost here and restored by getPinDigits.
	pinCode = Integer.valueOf(pinString.toString());
    }

    public int getSourceIndex() {
	return sourceIndex;
    }

    public String setEnabledFlag(boolean enable) {
	this.enabled = enable;
	return enable ? "1" : "0";
    }

    /**
     * @return appropriate level number
     */
    public int getLevelFor(String string) {
	return string.equals("Master") ? masterLevel : room2Level;
    }

    /**
     * @return the formatted level
     */
    public String setLevelFor(int value, String name) {
	// Names other than "Master" and "Room2" change nothing but still return the formatted value.
	if (name.equals("Master")) {
	    masterLevel = value;
	} else if (name.equals("Room2")) {
	    room2Level = value;
	}
	return MiscUtil.formatNumber(value, MIN_LEVEL_DB, LEVEL_STEP_DB, " dB", true, "%.0f");
    }

    public void setSurround(int surround) {
	this.surround = surround;
    }
}
