/*
 * Holds channel settings for a device's inputs, a pool of user setting slots, and labels split
 * from one string. loadFromDevice rebuilds the channels; the selected index picks the channel
 * applyToChannels copies to others and whose setting number selects a label.
 */
package app.rtc.tunnel;

import de.torratix.rcp.core.remote.devices.TorratixDevice;
import java.util.ArrayList;

public class SettingsBank {

    /**
     * Length of each label record in splitLabels.
     */
    private static int RECORD_LENGTH = 12;

    private ArrayList channels = new ArrayList();

    private ArrayList extraChannels = new ArrayList();

    private ArrayList labels = new ArrayList();

    /**
     * index in channels array
     */
    private int selectedIndex = -1;

    public SettingsBank() {
	// Creates 21 slots, indices 0 to 20.
	for (int i = 0; i <= 20; i++) {
	    extraChannels.add(new ChannelSettings(i, "", InputSource.USER_SETTING));
	}

    }

    /**
     * split into fixed-length labels
     */
    public void splitLabels(String idxBuffer) {
	int idx = 0;
	labels.clear();
	// The string length must be a multiple of 12, otherwise the final substring throws.
	while (idx < idxBuffer.length()) {
	    int subIdx = idx + RECORD_LENGTH;
	    String label = idxBuffer.substring(idx, subIdx);

	    labels.add(label);
	    idx = subIdx;
	}
    }

    public int getSelectedIndex() {
	return selectedIndex;
    }

    public String getSelectedLabel() {
	String retval = "-";
	ChannelSettings selectedChannel = getSelectedChannel();
	if (selectedChannel != null) {
	    // A setting number of 1 or more is a 1-based index into labels; 3 gives labels[2]. Zero
	    // or less gives "-".
	    int idb = selectedChannel.getSettingNumber() - 1;
	    if (idb > -1) {
		retval = (String) labels.get(idb);
	    }
	}
	return retval;
    }

    public String[] getLabelArray() {
	return (String[]) labels.toArray(new String[labels.size()]);
    }

    public ChannelSettings getChannel(int channel) {
	ChannelSettings retval = null;
	try {
	    // Numbers above channels.size() go to extraChannels shifted by 30: with 8 channels, 35
	    // gives slot 5, while 12 gives -18 and 8 fails in channels; failed lookups return null.
	    retval = channel > channels.size() ? (ChannelSettings) extraChannels
		    .get(channel - 30) : (ChannelSettings) channels.get(channel);
	} catch (IndexOutOfBoundsException ex) {
	}
	return retval;
    }

    public synchronized void setSelectedIndex(int input) {
	selectedIndex = input;
    }

    public String[] getChannelLabels(int selectedChannel) {
	if (channels.size() == 0) {
	    return null;
	}

	// index 0 is skipped
	String[] labels = new String[channels.size() - 1];
	for (int i = 1; i < channels.size(); i++) {
	    labels[i - 1] = ((ChannelSettings) channels.get(i))
		    .getDisplayName();
	    if (i == selectedChannel) {
		labels[i - 1] += "*";
	    }
	}
	return labels;
    }

    /**
     * update array information of a single channel or all channels with
     * currently edited one
     * 
     * @param which
     *            channel to replace, 0 means all
     */
    public void applyToChannels(int which) {
	// Needs a selected channel. With 0 it copies the packet to every channel except 0 and the
	// selected one; the label is not copied but the setting number is, as the packet has 112
	// entries.
	int[] buff = getSelectedChannel().toEncodedArray();
	if (which == 0) {
	    for (int i = 1; i < channels.size(); i++) {
		if (i != selectedIndex) {
		    ((ChannelSettings) channels.get(i)).loadFromArray(buff, false);
		}
	    }
	} else {
	    ((ChannelSettings) channels.get(which)).loadFromArray(buff, false);
	}
    }

    /**
     * reset internal list of channels
     * 
     * @return number of channels in device
     */
    public int loadFromDevice(TorratixDevice selectedDevice) {
	channels.clear();
	String[] names = selectedDevice.getInputNames();
	InputSource[] types = selectedDevice.getInputTypes();
	// types needs at least as many entries as names.
	for (int i = 0; i < names.length; i++) {
	    ChannelSettings channel = new ChannelSettings(i, names[i], types[i]);
	    channels.add(channel);
	}
	return names.length;
    }

    public ChannelSettings getSelectedChannel() {
	return getChannel(selectedIndex);
    }

}
