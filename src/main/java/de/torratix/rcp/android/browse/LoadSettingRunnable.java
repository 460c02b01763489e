package de.torratix.rcp.android.browse;

import app.player.upnp.AmplifierRenderer;

/**
 * Runs on its own thread, started by PresetPickListener.
 */
class LoadSettingRunnable implements Runnable {

    final int value;
    final PresetPickListener owner;

    LoadSettingRunnable(PresetPickListener owner, int i) {
        this.owner = owner;
        value = i;
    }

    @Override
    public void run() {
        AmplifierRenderer station = owner.station;
        // Sync completion is announced only when the command returns true.
        if (station.applyCommand(18, value)) {
            station.notifySyncComplete();
        }
    }

}
