/*
 * Dialog handler that toggles amplifier power with a new PowerToggleCommand whenever it is
 * clicked, whatever the which argument is.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

import de.torratix.rcp.android.playback.PowerToggleCommand;

class RendererConfirmListener implements DialogInterface.OnClickListener {

    RendererConfirmListener(PowerButtonListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PowerToggleCommand controller = new PowerToggleCommand();
        controller.execute();
    }

}
