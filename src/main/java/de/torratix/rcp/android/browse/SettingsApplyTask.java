/*
 * Sends a channel settings request to the listener's renderer as its encoded index plus encoded
 * array. Sync completion is signalled only when applyCommandWithArgs reports success.
 */
package de.torratix.rcp.android.browse;

import app.rtc.tunnel.ChannelSettings;

class SettingsApplyTask implements Runnable {
    final EqualizerDialogClickListener owner;
    final ChannelSettings request;
    
    SettingsApplyTask(EqualizerDialogClickListener listener, ChannelSettings settings) {
        owner = listener;
        request = settings;
    }
    
    @Override
    public void run() {
        int index = request.getEncodedIndex();
        
        if (owner.renderer.applyCommandWithArgs(8, index,
                request.toEncodedArray())) {
            owner.renderer.notifySyncComplete();
        }
    }
}
