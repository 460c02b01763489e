/*
 * Loads a saved playlist file by name on a background thread, then on the UI thread shows it in
 * the activity, hands it to the selected renderer, or appends its items to the current queue, as
 * mode says. doInBackground sets errorMessage on each failure it detects, and onPostExecute shows
 * that text as a toast whenever the result is null.
 */
package de.torratix.rcp.android.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.AddToQueueCommand;

import java.io.File;
import java.util.List;

import app.upnp.control.DeviceRegistry;
import app.media.model.MediaItem;
import app.media.model.Playlist;
import app.player.upnp.UpnpRenderer;
import app.localization.Messages;
import app.util.PlaylistXmlManager;

@SuppressLint("StaticFieldLeak")
class PlaylistLoadTask extends AsyncTask<String, Void, Playlist> {
	private String errorMessage;
	final OpenPlaylistActivity activity;
	/** 0 = show in the activity, 1 = load on the renderer, 2 = add to the current queue */
	private int mode;

	public PlaylistLoadTask(final OpenPlaylistActivity activity, final int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	protected Playlist doInBackground(final String... names) {
		// Exactly one name is expected; any other count returns null without setting errorMessage.
		if (names.length != 1) {
			return null;
		}
		final String name = names[0];
		// The file is the name plus a dot and the translated extension, inside
		// AbsRcpActivity.playlistDir.
		final File file = new File(AbsRcpActivity.playlistDir,
				name + "." + Messages.translate("TORRATIX_PLAYLIST_EXTENSION"));
		if (!file.exists()) {
			Log.i(PlaylistLoadTask.class.getName(), "File does not exist");
			this.errorMessage = Messages.translate("PLAYLIST_NOT_VALID");
			return null;
		}
		final Playlist playlist = PlaylistXmlManager.getInstance().loadPlaylist(file, true);
		if (playlist == null) {
			this.errorMessage = Messages.translate("PLAYLIST_NOT_VALID");
			return null;
		}
		return playlist;
	}

	@Override
	protected void onPostExecute(final Playlist playlist) {
		if (playlist != null) {
			if (this.mode == 0) {
				this.activity.setCurrentPlaylist(playlist);
				return;
			}
			// Modes 1 and 2 both need a selected renderer; mode 0 returns before this lookup, so
			// it works with none selected.
			final UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
			if (renderer == null) {
				this.activity.showToast(Messages.translate("ERROR_SELECTED_RENDERER_REMOVED"));
				return;
			}
			if (mode == 1) {
				renderer.setPlaylist(playlist);
				// The activity closes only after the playlist has been handed to the renderer.
				this.activity.finish();
			} else if (mode == 2) {
				final List items = playlist.getItems();
				final MediaItem[] array = (MediaItem[]) items.toArray(new MediaItem[items.size()]);
				String message;
				// A false result shows the free-version limit text instead of the added message,
				// which wraps the playlist name in quotes between two string resources.
				if (new AddToQueueCommand(array).execute()) {
					final String quotedName = "\"" + playlist.getPlaylistName() + "\"";
					message = this.activity.getString(R.string.library_add) + " " + quotedName + " "
							+ this.activity.getString(R.string.library_add2);
				} else {
					message = this.activity.getString(R.string.free_version_limit);
				}
				this.activity.showToast(message);
			}
		} else {
			this.activity.showToast(this.errorMessage);
		}
	}

}
