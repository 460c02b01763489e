/*
 * Declares an empty package-private class that holds no state or behaviour.
 */
package de.torratix.rcp.android.playback;

class ReservedHolder {

}
