/*
 * Click handler for the power button of the selected amplifier. Without a selected device it
 * forwards an error and stops. If the device reports an incorrect mains phase it asks for
 * confirmation first; otherwise it runs a PowerToggleCommand at once.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.PowerToggleCommand;
import de.torratix.rcp.android.widget.RcpServiceBridge;

class PowerButtonListener implements View.OnClickListener {

    final ControlFragment owner;

    PowerButtonListener(ControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
        if (device == null) {
            RcpServiceBridge.getInstance().forwardError("Streaming Client");
            return;
        }

        if (device.isMainsPhaseIncorrect()) {
            // The message resource is parsed as HTML. Yes toggles power through
            // RendererConfirmListener, while No has a null listener and only closes the dialog.
            new AlertDialog.Builder(owner.getActivity())
                    .setMessage(Html.fromHtml(owner.getString(R.string.torratix_renderer_on_off_confirm)))
                    .setTitle("Torratix")
                    .setPositiveButton(owner.getString(R.string.alert_dialog_yes), new RendererConfirmListener(this))
                    .setNegativeButton(owner.getString(R.string.alert_dialog_no), null)
                    .show();
        } else {
            PowerToggleCommand controller = new PowerToggleCommand();
            controller.execute();
        }
    }

}
