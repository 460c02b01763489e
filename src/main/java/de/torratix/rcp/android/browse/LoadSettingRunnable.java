/*
 * Reads the device from its PresetPickListener when run, sends command 18 with the stored value
 * and calls notifySyncComplete on success.
 */
package de.torratix.rcp.android.browse;

import app.player.upnp.AmplifierRenderer;

/**
 * Runs on its own thread, started by PresetPickListener.
 */
class LoadSettingRunnable implements Runnable {

    final int value;
    final PresetPickListener owner;

    LoadSettingRunnable(PresetPickListener owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The device is read when the task runs, not at construction, so it reflects the owner's
        // field at that moment.
        AmplifierRenderer device = owner.device;
        // Sync completion is announced only when the command returns true.
        if (device.applyCommand(18, value)) {
            device.notifySyncComplete();
        }
    }

}
