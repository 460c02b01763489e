package de.torratix.rcp.android.playback;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import de.torratix.rcp.android.widget.StatusDisplay;

import shared.client.rcp.core.control.DeviceManager;
import shared.client.rcp.core.control.MediaBrowser;
import app.player.upnp.AmplifierRenderer;
import shared.client.rcp.core.log.Logger;
import shared.client.rcp.core.util.Localization;
import shared.client.rcp.core.util.ResponseParser;

@SuppressLint("StaticFieldLeak")
class BralavioFavoriteTask extends AsyncTask<Void, Void, String> {
	final BralavioFavoriteCommand command;

	BralavioFavoriteTask(final BralavioFavoriteCommand command) {
		this.command = command;
	}

	@Override
	protected String doInBackground(final Void... params) {
		StatusDisplay.getInstance().showProgress(true);
		final AmplifierRenderer device = DeviceManager.getInstance().getPlayerDevice();
		String stationTitle = null;
		if (device != null) {
			try {
				final String link = this.command.station.getLink();
				// Any exception leaves stationTitle null, so the failure message is shown.
				final String response = ResponseParser.parse(device.getWebClient().fetch(link));
				// Only a non-null parsed response counts as success and yields the station title.
				if (response != null) {
					Logger.log(response, "Display");
					stationTitle = this.command.station.getTitle();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return stationTitle;
	}

	@Override
	protected void onPostExecute(final String stationTitle) {
		// Only removals reload the browser, even when the request failed.
		if (!this.command.adding) {
			MediaBrowser.getInstance().reload(true);
		}
		StatusDisplay.getInstance().showProgress(false);
		String message;
		if (stationTitle != null) {
			// e.g. title "Radio X" gives "Radio X " followed by the added or deleted text.
			final String prefix = stationTitle + " ";
			message = new StringBuilder().append(prefix)
					.append(this.command.adding ? Localization.instance.getString("ADD_TO_BRALAVIO_FAVORITES_ADDED")
							: Localization.instance.getString("DELETE_FROM_BRALAVIO_FAVORITES_DELETE"))
					.toString();
		} else {
			message = this.command.adding ? Localization.instance.getString("ADD_TO_BRALAVIO_FAVORITES_FAILED")
					: Localization.instance.getString("DELETE_FROM_BRALAVIO_FAVORITES_FAILED");
		}
		StatusDisplay.getInstance().showToast(message);
		StatusDisplay.getInstance().showProgress(false);
	}

}
