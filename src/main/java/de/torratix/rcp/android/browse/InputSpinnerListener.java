/*
 * Spinner selection handler that looks up the selected AmplifierRenderer. When the chosen entry
 * differs from the settings' target level, it starts an InputSelectTask thread to apply it.
 */
package de.torratix.rcp.android.browse;

import android.view.View;
import android.widget.AdapterView;

import app.player.upnp.AmplifierRenderer;
import app.upnp.control.DeviceRegistry;

/**
 * Switches the selected device to the preset chosen in the spinner, on a background thread.
 */
class InputSpinnerListener implements AdapterView.OnItemSelectedListener {
    
    /**
     * Keeps no reference to the fragment; the device is looked up on every selection.
     */
    InputSpinnerListener(ControlFragment f) {
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Spinner positions start at 0 and presets at 1, so position 0 selects preset 1.
        int offset = position + 1;
        DeviceRegistry registry = DeviceRegistry.getInstance();
        AmplifierRenderer renderer = registry.getSelectedDevice();
        // With no selected device the selection is ignored.
        if (renderer != null) {
            // No command is sent when the preset is already current, as happens on the spinner's
            // initial selection.
            if (renderer.getSettings().getTargetLevel() != offset) {
                new Thread(new InputSelectTask(this, renderer, offset)).start();
            }
        }
    }
    
    /**
     * Clearing the selection sends nothing.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
