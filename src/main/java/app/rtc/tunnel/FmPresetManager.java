/*
 * Keeps the tuner presets parsed from one string, the selected index, and a separate current
 * preset for the tuned frequency. loadSelectedPreset copies a stored preset into the current one,
 * matchCurrentPreset looks the current frequency up in the list and syncs the selected index, and
 * savePreset copies the current frequency and name back into a stored slot.
 */
package app.rtc.tunnel;

import app.localization.Messages;
import java.util.ArrayList;

/**
 * Tuner presets
 * 
 */
public class FmPresetManager {

    private ArrayList presets = new ArrayList();

    /**
     * -1 means nothing selected; buildPresetLabels then adds a prompt entry.
     */
    private int selectedIndex = -1;
    /*
     * holds currently tuned frequency and corresponding name
     */
    private FmPreset currentPreset = new FmPreset(8750, "");

    /*
     * invalid hex input is ignored
     */
    public void setFrequencyHex(String frequencyHex) {
	// "222E" gives 8750, i.e. 87.50 MHz; the frequency is left unchanged on bad input.
	try {
	    int frequnecyInt = Integer.parseInt(frequencyHex, 16);
	    currentPreset.setFrequency(frequnecyInt);
	} catch (NumberFormatException e) {
	}
    }

    public void setSelectedIndex(int index) {
	selectedIndex = index;
    }

    public FmPreset getCurrentPreset() {
	return currentPreset;
    }

    public int getSelectedIndex() {
	return selectedIndex;
    }

    /**
     * @return current preset after copying the selected preset into it,
     *         falling back to the first preset if the index is out of range
     */
    public FmPreset loadSelectedPreset() {
	FmPreset preset;
	try {
	    // An index of -1 or past the end falls back to 0; with an empty list the fallback throws
	    // as well.
	    preset = (FmPreset) presets.get(selectedIndex);
	} catch (IndexOutOfBoundsException ex) {
	    selectedIndex = 0;
	    preset = (FmPreset) presets.get(selectedIndex);
	}
	currentPreset.setFrequency(preset.getFrequency());
	currentPreset.setName(preset.getName());
	// Resets the display label shared by all presets.
	currentPreset.setDisplayLabel(FmPreset.defaultLabel);
	return currentPreset;
    }

    public String[] getPresetLabels() {
	return buildPresetLabels(false);
    }

    public void setCurrentLabel(String label) {
	currentPreset.setDisplayLabel(label);
    }
    
    public void setCurrentName(String name) {
	currentPreset.setName(name);
    }
    
    /**
     * @return index of the preset matching the current frequency, or -1
     */
    public int matchCurrentPreset() {
	int currentFrequency = currentPreset.getFrequency();
	int newSelectedIndex = -1;
	// The first match wins, so presets sharing a frequency resolve to the lowest index.
	for (int i = 0; i < presets.size(); i++) {
	    if (currentFrequency == ((FmPreset) presets.get(i)).getFrequency()) {
		newSelectedIndex = i;
		currentPreset.setName(((FmPreset) presets.get(i)).getName());
		break;
	    }
	}
	if (newSelectedIndex == -1) {
	    // With no match, the name and the shared display label go back to the default.
	    currentPreset.resetToDefaults();
	}
	selectedIndex = newSelectedIndex;
	return newSelectedIndex;
    }

    /**
     * fill array
     */
    public void parsePresets(String presetsString) {
	int idx = 0;
	presets.clear();
	int subStringLen = 12;
	// Reads 12-character records; a trailing partial record or an unparsable one is skipped with a
	// message, so later presets move down one index.
	while (idx < presetsString.length()) {
	    int subIdx = idx + subStringLen;
	    try {
		String data = presetsString.substring(idx, subIdx);

		FmPreset p = new FmPreset(data);
		presets.add(p);

	    } catch (Exception e) {
		System.out.println("FM-Presets invalid");
	    }
	    idx = subIdx;
	}
    }

    public String[] buildPresetLabels(boolean addSelect) {
	int offset = 0;
	// Example: three presets and selectedIndex -1 give four labels, the prompt first and then "01:
	// 87.50 MHz - name" style entries.
	if (selectedIndex == -1 && !addSelect) {
	    offset = 1;
	}
	String[] labels = new String[presets.size() + offset];

	if (offset == 1) {
	    labels[0] = Messages.translate("PLEASE_SELECT");
	}
	for (int i = 0; i < presets.size(); i++) {
	    FmPreset p = (FmPreset) presets.get(i);
	    String name = p.getName();
	    labels[i + offset] = String.format("%02d", new Object[] { (i + 1) })
		    + ": " + p.getFrequencyText() + " MHz";
	    // Names beginning with four spaces, such as the blank default label, are left off.
	    labels[i + offset] = labels[i + offset]
		    + (name.startsWith("    ") ? "" : " - " + name);
	}
	return labels;
    }

    /**
     * replace internal preset by parsing vector
     */
    public void replacePreset(int presetNumber, String data) {
	FmPreset preset = new FmPreset(data);
	// presetNumber must be an existing index; the list does not grow.
	presets.set(presetNumber, preset);
    }

    public void savePreset(int presetNumber) {
	FmPreset storeToPreset = (FmPreset) presets.get(presetNumber);
	storeToPreset.setFrequency(currentPreset.getFrequency());
	storeToPreset.setName(currentPreset.getName());
    }
}
