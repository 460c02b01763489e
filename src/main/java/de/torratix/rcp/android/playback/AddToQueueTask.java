package de.torratix.rcp.android.playback;

import android.os.AsyncTask;

import de.torratix.rcp.android.widget.StatusDisplay;

import java.util.ArrayList;
import java.util.List;

import shared.client.rcp.core.AppConfig;
import shared.client.rcp.core.control.DeviceManager;
import shared.client.rcp.core.control.MediaBrowser;
import shared.client.rcp.core.control.media.BrowseResult;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import shared.client.rcp.core.control.media.MediaObject;
import app.media.model.Playlist;
import shared.client.rcp.core.control.renderer.Renderer;
import shared.client.rcp.core.util.Localization;

/**
 * Gathers the command's items, expanding containers by browsing, then inserts them into the
 * selected renderer's queue.
 */
class AddToQueueTask extends AsyncTask<Void, Void, String> {
	final AddToQueueCommand command;
	boolean aborted = false;

	AddToQueueTask(final AddToQueueCommand command) {
		this.command = command;
	}

	@Override
	protected String doInBackground(final Void... params) {
		final MediaBrowser browser = MediaBrowser.getInstance();
		// A fresh list on each run; collectContainers appends to it as well.
		this.command.collected = new ArrayList<>();
		final ArrayList containers = new ArrayList<>();
		for (int i = 0; i < this.command.items.length; i++) {
			if (this.command.items[i] instanceof MediaItem) {
				final MediaItem item = (MediaItem) this.command.items[i];
				if (item.needsMetadata()) {
					browser.loadMetadata(item);
				}
				this.command.collected.add(item);
			} else if (this.command.items[i] instanceof MediaContainer) {
				final AddToQueueCommand command = this.command;
				command.collectContainers(containers, (MediaContainer) command.items[i], this);
			}
			// Cancellation is checked only after each top-level item, so a running container walk
			// finishes first.
			if (isCancelled()) {
				this.aborted = true;
				break;
			}
		}
		// An abort returns null without touching the queue.
		if (this.aborted) {
			return null;
		}
		for (int i = 0; i < containers.size(); i++) {
			// A null browse result aborts, so nothing gathered so far is inserted.
			final BrowseResult result = MediaBrowser.getInstance().browse((MediaObject) containers.get(i), 3);
			if (result == null) {
				this.aborted = true;
				break;
			}
			for (final MediaItem item : (List<MediaItem>) result.getItems()) {
				this.command.collected.add(item);
			}
			if (isCancelled()) {
				this.aborted = true;
				break;
			}
		}
		final Renderer renderer = DeviceManager.getInstance().getSelectedRenderer();
		// Nothing is inserted without a selected renderer; onPostExecute still refreshes the
		// playlist.
		if (!this.aborted && renderer != null) {
			final Playlist queue = renderer.getPlaylist();
			int insertIndex = -1;
			// Renames the queue and clears the current item; existing entries are not removed
			// here.
			if (this.command.startNewPlaylist) {
				queue.setName(Localization.instance.getString("NEW_PLAYLIST"));
				renderer.setCurrentItem((MediaItem) null);
			}
			if (this.command.insertAfterCurrent) {
				// The slot after the current one, e.g. current index 4 gives 5.
				insertIndex = queue.getCurrentIndex() + 1;
				if (renderer != null && this.command.collected.size() > 0) {
					// The first collected item becomes current before it is inserted.
					renderer.setCurrentItem((MediaItem) this.command.collected.get(0));
				}
			}
			Playlist.limit(this.command.collected, AppConfig.queueLimit);
			final int firstIndex = queue.insert(this.command.collected, insertIndex);
			if (this.command.playAfterAdd) {
				// Playback starts at the index insert reports for the first added entry.
				new PlayIndexCommand(firstIndex).execute();
			}
			return "";
		}
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		StatusDisplay.getInstance().refreshPlaylist();
	}

}
