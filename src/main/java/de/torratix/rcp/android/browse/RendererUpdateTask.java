/*
 * Sends the renderer's settings as an int array through applyCommandWithArgs on the listener's
 * renderer. Only when that call returns true are the sync-complete and ready notifications sent.
 */
package de.torratix.rcp.android.browse;

class RendererUpdateTask implements Runnable {
    final HeadphonesDialogListener owner;
    
    RendererUpdateTask(HeadphonesDialogListener listener) {
        owner = listener;
    }
    
    @Override
    public void run() {
        int[] settings = owner.renderer.getSettings().toArray();
        if (owner.renderer.applyCommandWithArgs(17, -1,
                settings)) {
            owner.renderer.notifySyncComplete();
            owner.renderer.notifyReady();
        }
    }
}
