/*
 * Queues a set of media items onto the renderer's playlist. The constructors only record the items
 * and flags; execute checks the displayed playlist against the item limit, turns loading on and
 * starts an AddToQueueTask, which reads those fields and fills collected. The task calls
 * collectContainers to walk album containers, so both share the containers list and the collected
 * field.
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

public class AddToQueueCommand {
	/**
	 * Tracks gathered for the queue; AddToQueueTask creates a fresh list at the start of each run,
	 * so it stays null until a task has started.
	 */
	ArrayList collected;
	MediaItem[] items;
	/**
	 * Flags read by AddToQueueTask: play from the first inserted index afterwards, insert after
	 * the current index, or rename and reset the queue first; each is false unless a constructor
	 * sets it.
	 */
	boolean playAfterAdd;
	boolean insertAfterCurrent;
	boolean startNewPlaylist;

	public AddToQueueCommand(final MediaItem[] items) {
		this.items = items;
	}

	public AddToQueueCommand(final MediaItem[] items, final boolean playAfterAdd) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
	}

	public boolean execute() {
		// true only means the task was started; false means no current playlist or a playlist
		// already holding the item limit (AppSettings.maxItems, 10 in the trial build).
		final Playlist playlist = DeviceRegistry.getInstance().getDisplayState();
		if (playlist != null && playlist.getItemCount() < AppSettings.maxItems) {
			RcpServiceBridge.getInstance().setLoading(true);
			// The task receives this command and reads items and the flags from it, so they must
			// not change while it runs.
			new AddToQueueTask(this).execute(new Void[0]);
			return true;
		}
		return false;
	}

	public AddToQueueCommand(final MediaItem[] items, final boolean playAfterAdd, final boolean insertAfterCurrent) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
		this.insertAfterCurrent = insertAfterCurrent;
	}

	/**
	 * Walks the container tree: leaf containers are collected for a later browse,
	 * items found on the way are added to the collected items directly.
	 */
	public synchronized void collectContainers(final ArrayList containers, final Album container,
			final AsyncTask task) {
		// Entries without a unique id are skipped and add nothing.
		if (container.getUniqueId() == null) {
			return;
		}
		final MediaContainer result = UpnpController.getInstance().openEntry(container, 3);
		if (result == null) {
			return;
		}
		// Nothing is gathered when the opened result has no pages or the task has already been
		// cancelled.
		if (result.getPageCount() != 0 && !task.isCancelled()) {
			final List children = result.getCollapsedItems();
			for (int i = 0; i < children.size(); i++) {
				// Album children are held for the second pass in AddToQueueTask; other children
				// recurse unless they are plain object.container entries, in the [All Albums]
				// category, or the parent is [All Tracks].
				if (((Album) children.get(i)).isAlbum()) {
					containers.add(children.get(i));
				} else if (!((Album) children.get(i)).getObjectClass().equals("object.container")
						&& !((Album) children.get(i)).getCategory().equals("[All Albums]")
						&& !container.getCategory().equals("[All Tracks]")) {
					collectContainers(containers, (Album) children.get(i), task);
				}
			}
			final List foundItems = result.getExpandedItems();
			// Device info is filled in on the found tracks only when the opened container itself
			// has a source.
			if (result.getCurrent().hasSource()) {
				for (final MediaTrack item : (List<MediaTrack>) foundItems) {
					UpnpController.getInstance().fillDeviceInfo(item);
				}
			}
			if (foundItems.size() > 0) {
				this.collected.addAll(foundItems);
			}
			return;
		}
	}

	public AddToQueueCommand(final MediaItem[] items, final boolean playAfterAdd, final boolean insertAfterCurrent,
			final boolean startNewPlaylist) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
		this.insertAfterCurrent = insertAfterCurrent;
		this.startNewPlaylist = startNewPlaylist;
	}

}
