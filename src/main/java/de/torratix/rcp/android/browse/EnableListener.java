/*
 * Click handler that shows the settings area of its ControlFragment by calling
 * setSettingsVisible(true) on every click.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

class EnableListener implements View.OnClickListener {

    final ControlFragment owner;

    EnableListener(ControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.setSettingsVisible(true);
    }

}
