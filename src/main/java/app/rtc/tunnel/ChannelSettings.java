/*
 * Holds one input channel's settings and converts them to and from a 112-entry integer packet with
 * fixed positions for scalars, flag bits, 92 output values, a 12-character label and a setting
 * number. Decoding goes through loadFromArray, which reads the scalars, unpacks the flag bits into
 * booleans with decodeFlags, and passes the whole packet to loadFromEncodedArray, which fills band
 * parameters into the four per-output equalizers built by the constructor. Encoding runs the other
 * way: toEncodedArray first calls encodeFlags so the flag integers match the booleans, then lays
 * out getOutputData's values and the label.
 */
package app.rtc.tunnel;

import audio.eq.BandSettings;
import audio.eq.ChannelEqualizer;
import audio.eq.FilterBand;
import audio.eq.FilterPresets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSettings implements Serializable {
    /**
     * Bit masks: the first four test bits 0 to 3 of flagsLow, LOW_FLAG and HIGH_FLAG test bits 0
     * and 1 of flagsHigh.
     */
    private static byte PRIMARY_FLAG = 1, SECONDARY_FLAG = 2, TERTIARY_FLAG = 4,
	    QUATERNARY_FLAG = 8, LOW_FLAG = 1, HIGH_FLAG = 2;

    static {
	// the built map is not kept
	buildChannelIndexMap();
    }

    private int index;
    private String name;
    private InputSource source;

    public InputSource getSource() {
	return source;
    }

    /**
     * Scalars are kept without the packet offset of 6; balance, bass and treble keep these
     * starting values until a packet is loaded.
     */
    private int level = 0;
    private int crossover = 0;
    private int balance = 18;
    private int bass = 48;
    private int treble = 48;
    private int flagsLow = 0;
    private int flagsHigh = 0;

    /**
     * One ChannelEqualizer per output, in the order LEFT, RIGHT, SUB_1, SUB_2; the packet layout
     * addresses them by this position.
     */
    private List outputs;

    public int getSettingNumber() {
	return settingNumber;
    }

    private int settingNumber = 0;

    private boolean active = false;
    private boolean inverted = false;
    private boolean muted = false;
    private boolean solo = false;
    private boolean locked = false;
    private boolean linked = false;

    /**
     * Maps long and short channel names to positions 0 to 3, with two names per position, such as
     * SUB_1 and LEFT_2 both giving 2.
     */
    private static Map buildChannelIndexMap() {
	Map map = new HashMap();
	map.put("LEFT", 0);
	map.put("L", 0);
	map.put("RIGHT", 1);
	map.put("R", 1);

	map.put("SUB_1", 2);
	map.put("LEFT_2", 2);
	map.put("SUB_2", 3);
	map.put("RIGHT_2", 3);
	return map;
    }

    /**
     * Starts empty; toEncodedArray pads it to 12 characters with spaces.
     */
    private String label = new String();

    public boolean isActive() {
	return active;
    }

    public ChannelSettings(int index) {
	this.index = index;
	String[] labels = new String[] { "LEFT", "RIGHT", "SUB_1", "SUB_2" };
	outputs = new ArrayList();
	for (int i = 0; i < labels.length; i++) {
	    outputs.add(FilterPresets.create(labels[i]));
	}
    }

    /**
     * @param data
     *            incorporate field and label values
     */
    public void loadFromArray(int[] data, boolean addLabel) {
	// Packet layout: 0-6 scalars and flags, 7-98 the 92 output values, 99-110 twelve label
	// characters, 111 setting number. Everything except the label characters carries +6.
	level = data[0] - 6;
	crossover = data[1] - 6;
	setBalance(data[2] - 6);
	bass = data[3] - 6;
	treble = data[4] - 6;
	flagsLow = data[5] - 6;
	flagsHigh = data[6] - 6;
	// Overwrites every flag boolean from the two decoded integers, so booleans set earlier through
	// setActive are replaced.
	decodeFlags(flagsLow, flagsHigh);
	// Gets the raw packet, not the offset-stripped values, because it subtracts the offset from
	// entries 7 to 98 itself; the packet must have at least 99 entries.
	loadFromEncodedArray(data);

	if (addLabel) {
	    StringBuffer labelBuff = new StringBuffer();
	    for (int i = 0; i < 12; i++) {
		// A packet that ends inside the label area gets spaces for the missing characters, plus a
		// printed stack trace, instead of failing.
		try {
		    labelBuff.append((char) data[i + 99]);
		} catch (ArrayIndexOutOfBoundsException ex) {
		    labelBuff.append(' ');
		    ex.printStackTrace();
		}
	    }
	    label = labelBuff.toString();
	}
	// The setting number is read only from full 112-entry packets; otherwise the previous value is kept.
	if (data.length > 111) {
	    settingNumber = data[111] - 6;
	}
    }

    /**
     * Builds the 92 output values: offset 0 takes the first band of output 0's band chain, offsets
     * 4 and 8 both take the first band of output 2's band chain, and from 12 on each output i has
     * a 20-value block with four values per filter band j at 12 + 20i + 4j. Output 1, band 2 lands
     * at 12 + 20 + 8 = 40. The layout fills exactly 92 only when every filter chain has at most
     * five bands.
     */
    public int[] getOutputData() {
	int[] retval = new int[92];
	List chain;
	ChannelEqualizer outputEq = (ChannelEqualizer) outputs.get(0);
	FilterBand output1 = (FilterBand) outputEq.getBandChain()
		.getBands().get(0);
	output1.toParams().writeTo(retval, 0);
	output1 = (FilterBand) ((ChannelEqualizer) outputs.get(2))
		.getBandChain().getBands().get(0);
	// the same parameters go to offsets 4 and 8
	BandSettings sub = output1.toParams();
	sub.writeTo(retval, 4);
	sub.writeTo(retval, 8);
	for (int i = 0; i < outputs.size(); i++) {
	    outputEq = (ChannelEqualizer) outputs.get(i);
	    chain = outputEq.getFilterChain().getBands();
	    for (int j = 0; j < chain.size(); j++) {
		((FilterBand) chain.get(j)).toParams().writeTo(retval,
			4 * 3 + i * 20 + j * 4);
	    }
	}
	// The offset is added here, so toEncodedArray copies these values without adding it again.
	for (int i = 0; i < retval.length; i++) {
	    retval[i] += 6;
	}
	return retval;
    }

    /**
     * Trims the space padding of the label.
     */
    public String getDisplayName() {
	return name + " - " + label.trim();
    }

    public int getIndex() {
	return index;
    }

    /**
     * Index with the same offset of 6 the packet values carry.
     */
    public int getEncodedIndex() {
	return index + 6;
    }

    public int[] toEncodedArray() {
	// Must run before the flags are written, so flagsLow and flagsHigh reflect booleans changed
	// since the last load.
	encodeFlags();
	int[] outputData = getOutputData();
	int[] packet = new int[112];

	packet[0] = level + 6;
	packet[1] = crossover + 6;
	packet[2] = balance + 6;
	packet[3] = bass + 6;

	packet[4] = treble + 6;
	packet[5] = flagsLow + 6;
	packet[6] = flagsHigh + 6;
	for (int i = 0; i < outputData.length; i++) {
	    packet[i + 7] = outputData[i];
	}
	// Missing label characters go out as spaces, as loadFromArray reads them in.
	for (int i = 0; i < 12; i++) {
	    packet[i + 99] = i < label.length() ? (int) label.charAt(i) : ' ';
	}
	// A full 112-entry packet, so loadFromArray reads this setting number back.
	packet[111] = settingNumber + 6;
	return packet;

    }

    public String toString() {
	return getDisplayName();
    }

    public void setSettingNumber(int settingNumber) {
	this.settingNumber = settingNumber;
    }

    /**
     * Strips the offset from entries 7 to 98; values 0 to 3 become primaryParams and 4 to 7
     * secondaryParams. Each output's filter bands load from the same 12 + 20i + 4j positions
     * getOutputData writes, and every band in an output's band chain then gets primaryParams when
     * the output is not enabled and secondaryParams when it is.
     */
    public void loadFromEncodedArray(int[] data) {
	int[] unencodedData = new int[92];
	System.arraycopy(data, 7, unencodedData, 0, unencodedData.length);
	for (int i = 0; i < unencodedData.length; i++) {
	    unencodedData[i] = unencodedData[i] - 6;
	}
	BandSettings primaryParams = new BandSettings();
	primaryParams.setFromIndices(unencodedData[0], unencodedData[1],
		unencodedData[2], unencodedData[3]);
	BandSettings secondaryParams = new BandSettings();
	secondaryParams.setFromIndices(unencodedData[4], unencodedData[5],
		unencodedData[6], unencodedData[7]);
	for (int i = 0; i < outputs.size(); i++) {
	    ChannelEqualizer currentOutput = (ChannelEqualizer) outputs.get(i);
	    List biquads = currentOutput.getFilterChain().getBands();
	    for (int j = 0; j < biquads.size(); j++) {
		BandSettings biquadParams = new BandSettings();
		int offset = 3 * 4 + i * 20 + j * 4;
		biquadParams.setFromIndices(unencodedData[offset],
			unencodedData[offset + 1], unencodedData[offset + 2],
			unencodedData[offset + 3]);
		((FilterBand) biquads.get(j)).loadParams(biquadParams);
	    }
	    List allPassList = currentOutput.getBandChain().getBands();
	    for (int j = 0; j < allPassList.size(); j++) {
		if (!currentOutput.isEnabled()) {
		    FilterBand currentBiquad = (FilterBand) allPassList.get(j);
		    currentBiquad.loadParams(primaryParams);
		} else {
		    FilterBand currentBiquad = (FilterBand) allPassList.get(j);
		    currentBiquad.loadParams(secondaryParams);
		}
	    }
	}
    }

    public ChannelSettings(int index, String name, InputSource type) {
	this(index);
	this.name = name;
	source = type;
    }

    /**
     * Bits 0 to 3 of flagsLow give active, inverted, muted and solo; bits 0 and 1 of flagsHigh
     * give locked and linked; other bits are ignored. flagsLow 9 sets active and solo only.
     */
    public void decodeFlags(int flagsLow, int flagsHigh) {
	active = (flagsLow & PRIMARY_FLAG) != 0;
	inverted = (flagsLow & SECONDARY_FLAG) != 0;
	muted = (flagsLow & TERTIARY_FLAG) != 0;
	solo = (flagsLow & QUATERNARY_FLAG) != 0;

	locked = (flagsHigh & LOW_FLAG) != 0;
	linked = (flagsHigh & HIGH_FLAG) != 0;
    }

    public int getLevel() {
	return level;
    }

    public void setBalance(int balance) {
	this.balance = balance;
    }

    public void setActive(boolean active) {
	this.active = active;
    }

    /**
     * Packs the six booleans back into two integers and stores them in flagsLow and flagsHigh; any
     * other bits the previous values held are dropped.
     */
    public int[] encodeFlags() {
	int[] flags = new int[2];
	flags[0] = active ? PRIMARY_FLAG : 0;
	flags[0] += inverted ? SECONDARY_FLAG : 0;
	flags[0] += muted ? TERTIARY_FLAG : 0;
	flags[0] += solo ? QUATERNARY_FLAG : 0;

	flags[1] += locked ? LOW_FLAG : 0;
	flags[1] += linked ? HIGH_FLAG : 0;

	this.flagsLow = flags[0];
	this.flagsHigh = flags[1];
	return flags;
    }

}
