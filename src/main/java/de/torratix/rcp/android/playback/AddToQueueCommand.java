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

/**
 * Items to add plus placement flags; collected is filled while AddToQueueTask runs.
 */
public class AddToQueueCommand {
	/**
	 * Null until AddToQueueTask starts, which then fills it.
	 */
	ArrayList collected;
	MediaObject[] items;
	boolean playAfterAdd;
	boolean insertAfterCurrent;
	boolean startNewPlaylist;

	public AddToQueueCommand(final MediaObject[] items) {
		this.items = items;
	}

	public AddToQueueCommand(final MediaObject[] items, final boolean playAfterAdd) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
	}

	public boolean execute() {
		// true only means the task was started; false means no current playlist or a playlist of
		// the locked kind.
		final Playlist playlist = DeviceManager.getInstance().getCurrentPlaylist();
		if (playlist != null && playlist.getKind() != AppConfig.lockedKind) {
			StatusDisplay.getInstance().showProgress(true);
			new AddToQueueTask(this).execute(new Void[0]);
			return true;
		}
		return false;
	}

	public AddToQueueCommand(final MediaObject[] items, final boolean playAfterAdd, final boolean insertAfterCurrent) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
		this.insertAfterCurrent = insertAfterCurrent;
	}

	/**
	 * Walks the container tree: leaf containers are collected for a later browse,
	 * items found on the way are added to the collected items directly.
	 */
	public synchronized void collectContainers(final ArrayList containers, final MediaContainer container,
			final AsyncTask task) {
		// Synchronized on this command, so the recursive calls reenter the same lock. A container
		// without an id is skipped with its whole subtree.
		if (container.getId() == null) {
			return;
		}
		// A null browse result skips this container silently.
		final BrowseResult result = MediaBrowser.getInstance().browse(container, 3);
		if (result == null) {
			return;
		}
		// An empty result or a cancelled task ends the walk at this level.
		if (result.getTotalCount() != 0 && !task.isCancelled()) {
			final List children = result.getContainers();
			for (int i = 0; i < children.size(); i++) {
				// Leaf containers are kept for a later browse instead of being walked now.
				if (((MediaContainer) children.get(i)).isLeaf()) {
					containers.add(children.get(i));
				} else if (!((MediaContainer) children.get(i)).getUpnpClass().equals("object.container")
						&& !((MediaContainer) children.get(i)).getTitle().equals("[All Albums]")
						&& !container.getTitle().equals("[All Tracks]")) {
					// Skips plain "object.container" children, children titled "[All Albums]" and
					// every child of an "[All Tracks]" container; depth follows the tree.
					collectContainers(containers, (MediaContainer) children.get(i), task);
				}
			}
			final List foundItems = result.getItems();
			// Metadata is loaded per item only when the browsed container asks for it.
			if (result.getContainer().needsMetadata()) {
				for (final MediaItem item : (List<MediaItem>) foundItems) {
					MediaBrowser.getInstance().loadMetadata(item);
				}
			}
			if (foundItems.size() > 0) {
				this.collected.addAll(foundItems);
			}
			return;
		}
	}

	public AddToQueueCommand(final MediaObject[] items, final boolean playAfterAdd, final boolean insertAfterCurrent,
			final boolean startNewPlaylist) {
		this.items = items;
		this.playAfterAdd = playAfterAdd;
		this.insertAfterCurrent = insertAfterCurrent;
		this.startNewPlaylist = startNewPlaylist;
	}

}
