package de.torratix.rcp.core.remote.devices;

/**
 * Holds no state; the method never reads its arguments.
 */
public class StringConverter {
	// Always throws a NullPointerException.
	public String convert(String in, String charset){
		throw new NullPointerException();
	}
}
