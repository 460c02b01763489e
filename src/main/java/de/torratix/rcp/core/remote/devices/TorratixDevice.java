/*
 * Serves as the base for the device models: subclasses supply input tables, firmware minimums and
 * a startup sequence, and this class gives them the transport, the shared elapsed and setting
 * fields and the polling wait. Each waitStep call sleeps 25 ms and adds that to elapsed, failing
 * once elapsed passes AppSettings.connectTimeout. Callers reset elapsed to 0 before each wait
 * phase.
 */
package de.torratix.rcp.core.remote.devices;

import app.client.AppSettings;
import app.rtc.tunnel.InputSource;

public abstract class TorratixDevice {

	private final static String[] errorMessages = { "Power Failure",
			"Overload Right", "Overload Left", "DC-Failure Right",
			"DC-Failure Left", "High Frequency Right", "High Frequency Left",
			"Multiple Errors", "Multiple Errors", "Overheating Right",
			"Overheating Left", "Mains Phase incorrect" };
	protected app.player.upnp.AmplifierRenderer transport;
	protected int elapsed = 0, setting = 0;
	protected int slowTimeout = 6000;
	protected int fastTimeout = 5000;
	public static int parseVersion(String version) {
		int result = Integer.MAX_VALUE;
		try{
			// Dots are removed first. An unparseable string gives Integer.MAX_VALUE, which passes
			// every check in isVersionSupported.
			result = Integer.valueOf(version.replaceAll("\\.", ""));
		}catch(NumberFormatException e){
		}
		return result;
	}

	public int firmwareVersion() {
		return parseVersion(transport.getDeviceInfo().getFirmware());
	}

	public String getErrorText(int index) {
		// Indices outside 0-11 return this text instead of throwing.
		String result = "INVALID ERROR";
		try{
			result = errorMessages[index];
		}catch(ArrayIndexOutOfBoundsException e){
		}
		return result;
	}

	public boolean sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException ex) {
			return false;
		}
	}

	public boolean waitWithLimit(int count) {
		try {
			Thread.sleep(25);
			elapsed += 25;
			// With a connectTimeout of 1000 and a count of 1, the 41st call brings elapsed to
			// 1025, returns false and resets elapsed to 0.
			if (elapsed > (count * AppSettings.connectTimeout)) {
				elapsed = 0;
				return false;
			}
			return true;
		} catch (InterruptedException ex) {
			elapsed = 0;
			return false;
		}
	}


	public abstract boolean runStartupSequence();
	public abstract String[] getInputNames();
	public abstract InputSource[] getInputTypes();
	public abstract int getMinFirmwareVersion(int index);
	public abstract String[] getFeatureNames();
	public abstract int getDefaultSource();
	public abstract int getHeadphoneIndex();

	public String[] getHeadphoneStateNames() {
		return null;
	}

	public int getSetting() {
		return setting;
	}
	
	public boolean isVersionSupported(){
		return firmwareVersion() >= getMinFirmwareVersion(1);
	}
	
	public boolean waitStep(){
		return waitWithLimit(1);
	}
	
	public void setTransport(app.player.upnp.AmplifierRenderer d){
		transport = d;
	}
	
	public int timeoutFor(boolean flag){
		return flag ? slowTimeout : fastTimeout;
	}
}
