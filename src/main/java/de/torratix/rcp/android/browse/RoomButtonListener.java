/*
 * Click handler for the fragment's roomButton. It switches the selected renderer between two named
 * channels and refreshes the fragment title.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

class RoomButtonListener implements View.OnClickListener {

    final ControlFragment owner;

    RoomButtonListener(ControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Without a device the button state is left unchanged.
        UpnpRenderer renderer = DeviceRegistry.getInstance()
                .getSelectedDevice();
        if (renderer != null) {
            // The button is toggled first, and the new state picks the channel: selected gives
            // "Room2", otherwise "Master".
            owner.roomButton.setSelected(!owner.roomButton.isSelected());
            renderer.setChannel(owner.roomButton.isSelected() ? "Room2"
                    : "Master");
            // updateTitle runs only when a device exists, after the channel has been set.
            owner.updateTitle();
        }
    }

}
