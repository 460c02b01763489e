/*
 * Handles the confirm button of a port entry dialog. In mode 1 it parses the typed text and either
 * saves it through AppSettings under the device's UDN or shows a "No valid port" toast. In every
 * mode it then selects the renderer given by udn and clears AlertDialogHelper.dialogShown.
 */
package de.torratix.rcp.android.widget;

import android.content.DialogInterface;
import android.widget.EditText;

import app.player.upnp.AmplifierRenderer;
import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.playback.RendererSelector;

class PortEntryClickListener implements DialogInterface.OnClickListener {
	final AlertDialogHelper owner;
	final int mode;
	final EditText input;
	final AmplifierRenderer device;
	final String udn;

	PortEntryClickListener(AlertDialogHelper ref, int modeRef, EditText editText,
			AmplifierRenderer dev, String idRef) {
		this.owner = ref;
		this.mode = modeRef;
		this.input = editText;
		this.device = dev;
		this.udn = idRef;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other mode skips the port check and goes straight to selecting the renderer.
		if (this.mode == 1) {
			String portString = this.input.getText().toString();

			try {
				int port = Integer.parseInt(portString);
				// The range is 50000 inclusive to 60000 exclusive: 50000 and 59999 are saved,
				// while 49999 or 60000 produce the toast. The typed string is stored, not the
				// parsed int.
				if (port >= 50000 && port < 60000) {
					AppSettings.getInstance().saveRcpPort(this.device.getUdn(),
							portString);
				} else {
					this.owner.showToast(this.owner.activity, "No valid port");
				}
			} catch (NumberFormatException ex) {
				// Empty or non-numeric text ends up here: nothing is saved, but the renderer below
				// is still selected.
				this.owner.showToast(this.owner.activity, "No valid port");
			}
		}

		RendererSelector selector = new RendererSelector(this.owner.activity);
		selector.selectRenderer(this.udn);
		AlertDialogHelper.dialogShown = false;
	}
}
