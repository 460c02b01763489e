package de.torratix.rcp.android.playback;

import app.media.model.MediaTrack;

public class BralavioFavoriteCommand {
	MediaTrack station;
	/** true when the station link adds a favorite, false when it removes one */
	boolean adding;

	public BralavioFavoriteCommand(final MediaTrack station) {
		// Building the command starts the request at once; a null station does nothing.
		if (station != null) {
			this.station = station;
			// Adding versus removing is decided by "AddFav" appearing in the link.
			this.adding = station.getSubtitleOrEmpty().contains("AddFav");
			execute();
		}
	}

	public void execute() {
		new BralavioFavoriteTask(this).execute(new Void[0]);
	}

}
