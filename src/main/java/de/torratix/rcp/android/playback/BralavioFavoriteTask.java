/*
 * Sends the station's favorite link to the selected device in the background and reports the
 * outcome as status text. The link is the station subtitle, resolved against the device session's
 * base URL; a non-null response makes the station's category the title shown. When removing,
 * UpnpController.goBack runs before the message is set.
 */
package de.torratix.rcp.android.playback;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.player.upnp.AmplifierRenderer;
import app.localization.Messages;
import app.util.MiscUtil;

@SuppressLint("StaticFieldLeak")
class BralavioFavoriteTask extends AsyncTask<Void, Void, String> {
	final BralavioFavoriteCommand command;

	BralavioFavoriteTask(final BralavioFavoriteCommand command) {
		this.command = command;
	}

	@Override
	protected String doInBackground(final Void... params) {
		// Loading is turned on from the background thread here and turned off in onPostExecute on
		// every path.
		RcpServiceBridge.getInstance().setLoading(true);
		final AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		String stationTitle = null;
		if (device != null) {
			try {
				final String link = this.command.station.getSubtitleOrEmpty();
				final String response = MiscUtil.fetchText(device.getSession().buildBaseUrl(link));
				// Only a non-null response counts as success and yields the station title.
				if (response != null) {
					stationTitle = this.command.station.getCategory();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return stationTitle;
	}

	@Override
	protected void onPostExecute(final String stationTitle) {
		if (!this.command.adding) {
			UpnpController.getInstance().goBack(true);
		}
		RcpServiceBridge.getInstance().setLoading(false);
		String message;
		// For example, title "Jazz" while adding gives "Jazz " followed by the translated added
		// text.
		if (stationTitle != null) {
			final String prefix = stationTitle + " ";
			message = new StringBuilder().append(prefix)
					.append(this.command.adding ? Messages.translate("ADD_TO_BRALAVIO_FAVORITES_ADDED")
							: Messages.translate("DELETE_FROM_BRALAVIO_FAVORITES_DELETE"))
					.toString();
		} else {
			message = this.command.adding ? Messages.translate("ADD_TO_BRALAVIO_FAVORITES_FAILED")
					: Messages.translate("DELETE_FROM_BRALAVIO_FAVORITES_FAILED");
		}
		RcpServiceBridge.getInstance().setStatusText(message);
		RcpServiceBridge.getInstance().setLoading(false);
	}

}
