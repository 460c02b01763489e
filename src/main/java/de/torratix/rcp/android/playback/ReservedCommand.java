/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.torratix.rcp.android.playback;

class ReservedCommand {
}
