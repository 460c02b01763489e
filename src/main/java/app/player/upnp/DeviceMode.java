/*
 * Device operation modes; runSync relies on their order through ordinal comparisons.
 */
package app.player.upnp;

public enum DeviceMode {
	Default,
	BypassMode,
	Sync,
	FirmwareUpdate,
	BootloaderUpdate,
	NetmodulUpdate,
	ApplyNetworkProfile,
	SyncError,
	Undefined;
}
