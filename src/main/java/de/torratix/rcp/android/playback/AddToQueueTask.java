/*
 * Performs the queue insertion off the UI thread in two passes: first over the requested items,
 * keeping tracks and walking albums through collectContainers, then over the album containers
 * found, adding their expanded tracks. If nothing aborted and a renderer is selected, the tracks
 * are sorted and inserted into its playlist, optionally followed by playback. onPostExecute calls
 * onStopped on the bridge whatever the result.
 */
package de.torratix.rcp.android.playback;

import android.os.AsyncTask;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.ArrayList;
import java.util.List;

import app.client.AppSettings;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;
import app.localization.Messages;

class AddToQueueTask extends AsyncTask<Void, Void, String> {
	final AddToQueueCommand command;
	/**
	 * Set on cancellation or on a container that fails to open; it blocks the insert step.
	 */
	boolean aborted = false;

	AddToQueueTask(final AddToQueueCommand command) {
		this.command = command;
	}

	@Override
	protected String doInBackground(final Void... params) {
		final UpnpController browser = UpnpController.getInstance();
		this.command.collected = new ArrayList<>();
		final ArrayList containers = new ArrayList<>();
		for (int i = 0; i < this.command.items.length; i++) {
			if (this.command.items[i] instanceof MediaTrack) {
				final MediaTrack item = (MediaTrack) this.command.items[i];
				if (item.hasSource()) {
					browser.fillDeviceInfo(item);
				}
				this.command.collected.add(item);
			} else if (this.command.items[i] instanceof Album) {
				this.command.collectContainers(containers, (Album) this.command.items[i], this);
			}
			// Cancellation is checked after each item, so the item in progress is finished first.
			if (isCancelled()) {
				this.aborted = true;
				break;
			}
		}
		if (this.aborted) {
			return null;
		}
		for (int i = 0; i < containers.size(); i++) {
			final MediaContainer result = UpnpController.getInstance().openEntry((MediaItem) containers.get(i), 3);
			// A container that cannot be opened ends the second pass and skips the insert
			// entirely, even when tracks were already collected.
			if (result == null) {
				this.aborted = true;
				break;
			}
			for (final MediaTrack item : (List<MediaTrack>) result.getExpandedItems()) {
				this.command.collected.add(item);
			}
			if (isCancelled()) {
				this.aborted = true;
				break;
			}
		}
		final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (!this.aborted && renderer != null) {
			final Playlist queue = renderer.getPlaylist();
			int insertIndex = -1;
			// A new playlist starts from an empty, renamed queue and clears the current item.
			if (this.command.startNewPlaylist) {
				queue.resetWithName(Messages.translate("NEW_PLAYLIST"));
				if (renderer instanceof AmplifierRenderer) {
					((AmplifierRenderer) renderer).setCurrentTrack(null);
				}
			}
			if (this.command.insertAfterCurrent) {
				// For example, with current index 4 the tracks are inserted from index 5;
				// otherwise -1 is passed.
				insertIndex = queue.getCurrentIndex() + 1;
				if (renderer instanceof AmplifierRenderer && this.command.collected.size() > 0) {
					((AmplifierRenderer) renderer).setCurrentTrack((MediaTrack) this.command.collected.get(0));
				}
			}
			// sorted as the playlist sort order setting says; insertTracks caps the queue at
			// AppSettings.maxItems.
			Playlist.sortList(this.command.collected, AppSettings.sortOrder);
			final int firstIndex = queue.insertTracks(this.command.collected, insertIndex);
			// The index returned by insertTracks is handed to PlayIndexCommand, which starts its
			// own thread.
			if (this.command.playAfterAdd) {
				new PlayIndexCommand(firstIndex).execute();
			}
			// The empty string and null are treated alike by onPostExecute.
			return "";
		}
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		RcpServiceBridge.getInstance().onStopped();
	}

}
