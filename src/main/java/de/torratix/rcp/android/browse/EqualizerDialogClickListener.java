/*
 * Dialog click handler that reads the checked row from the dialog's list and turns it into the
 * active flag of the renderer's selected channel settings. It hands those settings to a
 * SettingsApplyTask thread before dismissing the dialog.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.player.upnp.AmplifierRenderer;
import app.rtc.tunnel.ChannelSettings;

/**
 * Applies the choice from a single-choice dialog to the renderer's channel settings, then sends
 * them on a background thread.
 */
class EqualizerDialogClickListener implements DialogInterface.OnClickListener {
    final AmplifierRenderer renderer;
    
    /**
     * The ControlFragment is not kept; only the renderer is stored.
     */
    EqualizerDialogClickListener(ControlFragment f, AmplifierRenderer r) {
        renderer = r;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is read from the list's checked position, not from which, so the dialog must
        // be an AlertDialog with a list.
        AlertDialog alert = (AlertDialog) dialog;
        int position = alert.getListView().getCheckedItemPosition(); // 0 = inactive, 1 = active
        // Any position other than 1, including -1 when nothing is checked, counts as inactive.
        boolean isChecked = position == 1;

        ChannelSettings settings = renderer.getSettingsBank().getSelectedChannel();
        settings.setActive(isChecked);
        
        // The settings object is changed on the calling thread before the task starts, so the task
        // sees the new flag.
        new Thread(new SettingsApplyTask(this, settings)).start();
        dialog.dismiss();
    }
}
