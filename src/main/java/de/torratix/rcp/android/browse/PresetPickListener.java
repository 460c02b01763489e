/*
 * Dialog handler that loads the setting checked in a single-choice list on a background thread.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.player.upnp.AmplifierRenderer;

class PresetPickListener implements DialogInterface.OnClickListener {

    final AmplifierRenderer device;
    final String[] presets;
    final ControlFragment owner;

    PresetPickListener(ControlFragment controlFragment, String[] setting, AmplifierRenderer device) {
        owner = controlFragment;
        presets = setting;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog ad = (AlertDialog) dialog;
        ListView list = ad.getListView();
        // This is the checked row, not the which argument; it indexes presets.
        int position = list.getCheckedItemPosition();
        String selected = presets[position];

        // The chosen name is stored on the fragment before the loader starts.
        owner.selectedSetting = selected;
        // The number passed is the checked row plus 7, so row 0 gives 7 and row 2 gives 9. The
        // load runs on a new thread, off the UI thread.
        Thread thread = new Thread(new LoadSettingRunnable(this, position + 1 + 6));
        thread.start();

        dialog.dismiss();
    }

}
