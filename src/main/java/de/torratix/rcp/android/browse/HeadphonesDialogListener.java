/*
 * Handles a list-dialog click by writing the checked row position into the renderer settings'
 * surround value and running RendererUpdateTask on a new thread.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.player.upnp.AmplifierRenderer;

/**
 * Stores the checked position as the new setting value, then sends it on a background thread. A -1
 * from an unchecked list is passed on unchanged.
 */
class HeadphonesDialogListener implements DialogInterface.OnClickListener {
    final AmplifierRenderer renderer;
    
    /**
     * The fragment argument is unused; only the renderer is kept.
     */
    HeadphonesDialogListener(ControlFragment f, AmplifierRenderer r) {
        renderer = r;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        int position = alert.getListView().getCheckedItemPosition();

        renderer.getSettings().setSurround(position);
        
        // The value is stored before the thread starts, and the dialog is dismissed without
        // waiting for the thread.
        new Thread(new RendererUpdateTask(this)).start();
        dialog.dismiss();
    }
}
