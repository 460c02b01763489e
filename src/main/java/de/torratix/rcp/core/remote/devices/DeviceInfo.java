/*
 * Parses a fixed-width identification string from a device into model, firmware, bootloader, MAC,
 * voltage, netmodule, alternate flag and operation mode, and returns them trimmed or cleaned.
 * parse cuts the first 47 characters into fixed widths, passes the optional tail to
 * parseVoltageAndNetmodule, then reads flags from the last two characters. The serial is set
 * separately through setSerial.
 */
package de.torratix.rcp.core.remote.devices;

import app.player.upnp.DeviceMode;

public class DeviceInfo {
	/**
	 * The widths add up to 47: model 0-9, firmware 10-19, bootloader 20-29 and MAC 30-46. A string
	 * shorter than 47 makes substring throw StringIndexOutOfBoundsException.
	 */
	private int modelLength = 10, firmwareLength = 10, bootloaderLength = 10, macLength = 17, netmoduleLength = 8, voltageLength = 1;
	private String model = "", firmware = "", bootloader ="", netmodule = "", mac = "", serial = "", voltage = " ";
	private DeviceMode operationMode = DeviceMode.SyncError;
	private boolean alternate = false;
	private int netmoduleVersion = 0;
	
	static int parseNumber(String s){
		// Dots are dropped before parsing, so "12.3" gives 123, and any non-numeric text yields 0.
		int result = 0;
		try{
			result = Integer.valueOf(s.replaceAll("\\.", ""));	
		}catch (NumberFormatException e) {
		}
		return result;
	}
	
	public void parseVoltageAndNetmodule(String s, int offset){
		voltage = s.substring(offset, offset + voltageLength);
		offset += voltageLength;
		// The netmodule is read only when at least one character follows it; in a 58-character
		// string it covers indices 48 to 55.
		if(s.length() > (offset + netmoduleLength)){
			netmodule = s.substring(offset, offset + netmoduleLength);
			netmoduleVersion = parseNumber(netmodule);
		}
		
	}
	
	public void parse(String s){
		int offset = 0;
		model = s.substring(offset, offset + modelLength);
		offset += modelLength;
		firmware = s.substring(offset, offset + firmwareLength);
		offset += firmwareLength;
		bootloader = s.substring(offset, offset + bootloaderLength);
		offset += bootloaderLength;
		mac = s.substring(offset, offset + macLength);
		offset += macLength;
		// With 58 characters the tail is voltage at 47, netmodule at 48-55, the alternate flag at
		// 56 and status at 57. At 49 characters or fewer, only the status is read.
		if(s.length() > (offset + 2)){//find now if there are alternate and existing netmodule
			parseVoltageAndNetmodule(s, offset);
			//find alternate
			alternate = (s.substring(s.length() - 2, s.length() - 1).equals("A"));
		}
		// Any other status letter leaves operationMode unchanged, which is SyncError unless it was
		// set before.
		String status = s.substring(s.length() - 1);
		if(status.equals("D")){
			operationMode = DeviceMode.Default;
		}else if(status.equals("M")){
			operationMode = DeviceMode.FirmwareUpdate;
		}else if(status.equals("B")){
			operationMode = DeviceMode.BootloaderUpdate;
		}
		
	}

	public String getModel() {
		return model.trim();
	}

	public String getFirmware() {
		return firmware.trim();
	}

	public DeviceMode getOperationMode() {
		return operationMode;
	}

	public String getMac() {
		return mac.replaceAll("\\:", "");
	}

	public boolean isAlternate(){
		return alternate;
	}

	public boolean isNewNetmodule() {
		return netmoduleVersion > 12300000; 
	}

	@Override
	public String toString(){
		return new StringBuffer().append(model.replaceAll("\\s+", "") + " | Firmware: ").append(firmware.replaceAll("\\s+", "") + " | Bootloader: ").append(bootloader.replaceAll("\\s+", "") + " | Netmodule: ").append(netmodule.replaceAll("\\s+", "") + " | MAC: ").append(mac.replaceAll("\\s+", "") + " | Voltage:").append(voltage.replaceAll("\\s+", "") + " | OperationMode: " + operationMode).toString();
	}

	public String getRawMac() {
		return mac;
	}

	public void setOperationMode(DeviceMode o){
		operationMode = o;
	}
	
	public void setSerial(String s){
		serial = s;
	}
	
	public String getSerial(){
		return serial;
	}

	public String getCleanModel() {
		return model.replaceAll("\\s+","").replaceAll("\\.", "");
	}
}
