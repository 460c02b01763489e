/*
 * One tuner preset: a frequency in hundredths of a megahertz plus a name, which can be parsed from
 * a string starting with four hex frequency digits.
 */
package app.rtc.tunnel;

import java.io.Serializable;
import java.util.Locale;

public class FmPreset implements Serializable {

    /**
     * Static, so setDisplayLabel on any instance changes what every instance's getDisplayLabel
     * returns.
     */
    private static String displayLabel = "        ";
    public static String defaultLabel = "        ";
    /**
     * preset name
     */
    private String name;
    /**
     * Frequency in 1/100 MHz, 8750 = 87,50 MHz
     */
    private int frequency;

    public FmPreset() {
	name = "";
	frequency = -1;
    }

    public FmPreset(int freq, String n) {
	name = n;
	frequency = freq;
    }

    /**
     * "2247" followed by a name gives 0x2247 = 8775, shown as 87.75; bad hex throws
     * NumberFormatException and fewer than four characters throw StringIndexOutOfBoundsException.
     */
    public FmPreset(String value) {
	String frequencyHex = value.substring(0, 4);
	name = value.substring(4, value.length());
	frequency = Integer.parseInt(frequencyHex, 16);
    }

    public void setFrequency(int frequency) {
	this.frequency = frequency;
    }

    public int getFrequency() {
	return frequency;
    }

    public String getFrequencyText() {
	return formatFrequency(frequency);
    }

    public String getDisplayLabel() {
	return displayLabel;
    }

    public String getName() {
	return name;
    }
    
    public void setDisplayLabel(String label) {
	displayLabel = label;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * 8775 becomes "87.75"; Locale.US keeps the decimal point regardless of the default locale.
     */
    public static String formatFrequency(int frequency) {
	return String.format(Locale.US, "%.2f", (float) frequency / 100);
    }

    public void resetToDefaults() {
	// Sets both the name and the shared display label.
	name = displayLabel = defaultLabel;
    }
}
