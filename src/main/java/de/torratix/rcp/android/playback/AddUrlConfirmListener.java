/*
 * Handles the add-URL dialog's confirm button: a valid URL becomes a stream item inserted into the
 * displayed playlist, an invalid one sets an error status text, and the dialog is dismissed either
 * way.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.localization.Messages;

class AddUrlConfirmListener implements DialogInterface.OnClickListener {
	final AddUrlDialog dialog;

	AddUrlConfirmListener(final AddUrlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		if (this.dialog.isUrlValid()) {
			final MediaTrack item = this.dialog.createItem();
			final Playlist playlist = DeviceRegistry.getInstance().getDisplayState();
			if (item != null && playlist != null) {
				// -1 is the same index AddToQueueTask passes when not inserting after the current
				// track.
				playlist.insertTrack(item, -1);
				RcpServiceBridge.getInstance().onStopped();
			}
		} else {
			RcpServiceBridge.getInstance().setStatusText(Messages.translate("ADD_URL_TO_PLAYLIST_ERROR"));
		}
		dialogInterface.dismiss();
	}

}
