package de.torratix.rcp.android.playback;

/**
 * Owner of a StopTask; nothing creates one.
 */
public class StopCommand {

}
