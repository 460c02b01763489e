/*
 * Item-click handler for the settings list that turns the clicked label into an action code and
 * opens the matching ControlFragment dialog.
 */
package de.torratix.rcp.android.browse;

import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    final String[] items;
    final ControlFragment owner;

    SettingsItemClickListener(ControlFragment controlFragment, String[] items) {
        owner = controlFragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The label is looked up by position in the array given at construction, so that array
        // must match the list's rows.
        String cmdMode = items[position];
        // The value stays -1 for any label other than the three known ones, and then no dialog
        // opens.
        int action = -1;
        switch (cmdMode) {
            case "USER_SETTINGS":
                action = 0;
                break;
            case "EQUALIZER":
                action = 1;
                break;
            case "GLOBAL_SETUP_HEADPHONES":
                action = 2;
                break;
            default:
                break;
        }

        // EQUALIZER maps to showEqualizerDialog.
        switch (action) {
            case 0:
                owner.showUserSettingsDialog();
                break;
            case 1:
                owner.showEqualizerDialog();
                break;
            case 2:
                owner.showHeadphonesDialog();
                break;
            default:
                break;
        }
    }

}
