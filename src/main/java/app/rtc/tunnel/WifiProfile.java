/*
 * Reads text fields from fixed positions of character arrays; each field ends at its length or at
 * the first zero character, and parseSlots keeps four 29-character slot names.
 */
package app.rtc.tunnel;

/**
 * parse network profiles
 * 
 * 
 */
public class WifiProfile {

    static {
	String[] wpnSecurity = new String[] {

	"NONE", "WEP", "WPAPSK", "WPA2PSK" };

	String[] wpnWcipher = new String[] {

	"TKIP", "AES" };

	String[] wpnAuth = new String[] { "OPEN", "SHARED" };
    }

    /**
     * Entries stay null until parseSlots runs.
     */
    private String[] slotNames = new String[4];

    public WifiProfile() {

    }

    public WifiProfile(int idx) {

    }

    /**
     * raw must reach index 170.
     */
    public void parseHeader(char[] raw) {
	char flags = raw[0];
	readField(raw, false, 1, 16);
	readField(raw, false, 17, 16);
	readField(raw, false, 33, 16);
	char infrastructure = raw[49];
	readField(raw, false, 50, 16);
	readField(raw, false, 66, 6);
	readField(raw, false, 72, 16);
	readField(raw, false, 88, 16);
	readField(raw, false, 104, 6);
	readField(raw, false, 110, 33);
	readField(raw, false, 143, 9);
	readField(raw, false, 152, 9);
	readField(raw, false, 161, 9).toUpperCase();
	char idxWpnWcipher = raw[170];

    }

    /**
     * read slot names
     */
    public void parseSlots(char[] raw) {
	// raw needs at least 117 characters, and up to 180 when no zero ends the last field early.
	slotNames[0] = readField(raw, true, 0, 29);
	slotNames[1] = readField(raw, true, 29, 29);
	slotNames[2] = readField(raw, true, 58, 29);
	slotNames[3] = readField(raw, true, 87, 29);
	readField(raw, true, 116, 64);
    }

    /**
     * uniform read routine, stops at the first zero character
     * 
     * @param blank
     *            if true, a field reading "0" yields a single blank
     */
    private String readField(char[] raw, boolean blank, int start, int length) {
	StringBuffer buff = new StringBuffer();
	int idx = start;
	// The length bound is checked before reading, so a field without a zero stops after exactly
	// length characters.
	while (idx < start + length && raw[idx] != 0) {
	    buff.append(raw[idx]);
	    idx++;
	}
	String mangle;

	if (!blank) {
	    mangle = buff.toString();
	} else {
	    // In blank mode a field reading "0" becomes " "; "01" stays as it is.
	    mangle = buff.toString().equals("0") ? " " : buff.toString();
	}
	return mangle;
    }

}
