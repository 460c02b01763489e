/*
 * Creates one WifiProfile per PROFILE_NAMES entry, four in all, and returns them by position.
 */
package app.rtc.tunnel;

import java.util.ArrayList;

public class NetworkProfileList {

    public static final String[] PROFILE_NAMES = {

    "NETWORK_PROFILE_DEFAULT", "NETWORK_PROFILE_SHORT",
	    "NETWORK_PROFILE_SHORT", "NETWORK_PROFILE_SHORT" };

    private ArrayList profiles = new ArrayList();

    public NetworkProfileList() {
	initProfiles();
    }

    public void initProfiles() {
	for (int idx = 0; idx < PROFILE_NAMES.length; idx++) {
	    WifiProfile wifiProfile = new WifiProfile(idx);
	    profiles.add(wifiProfile);
	}
    }

    public void selectProfile(int idx) {

    }

    public WifiProfile getProfile(int idx) {
	// Positions outside 0 to 3 throw IndexOutOfBoundsException.
	return (WifiProfile) profiles.get(idx);
    }
}
