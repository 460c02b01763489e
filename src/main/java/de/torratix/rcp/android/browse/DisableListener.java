/*
 * Click handler that hides the settings area of its ControlFragment by calling
 * setSettingsVisible(false) on every click.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

class DisableListener implements View.OnClickListener {

    final ControlFragment owner;

    DisableListener(ControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.setSettingsVisible(false);
    }

}
