package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.DeviceManager;
import app.media.model.MediaItem;
import app.media.model.Playlist;
import shared.client.rcp.core.util.Localization;

class AddUrlConfirmListener implements DialogInterface.OnClickListener {
	final AddUrlDialog dialog;

	AddUrlConfirmListener(final AddUrlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		// An invalid URL gets a toast; the dialog is dismissed on both paths.
		if (this.dialog.isUrlValid()) {
			final MediaItem item = this.dialog.createItem();
			final Playlist playlist = DeviceManager.getInstance().getCurrentPlaylist();
			if (item != null && playlist != null) {
				// Without a current playlist, or if createItem returns null, nothing is inserted
				// and nothing is shown.
				playlist.insertItem(item, -1);
				StatusDisplay.getInstance().refreshPlaylist();
			}
		} else {
			StatusDisplay.getInstance().showToast(Localization.instance.getString("ADD_URL_TO_PLAYLIST_ERROR"));
		}
		dialogInterface.dismiss();
	}

}
