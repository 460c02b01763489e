package app.torlenia.login;

import app.media.model.MediaTrack;
import app.torlenia.login.model.TorleniaResponse;

/**
 * Receives Torlenia form replies and playback events of Torlenia tracks.
 */
public interface TorleniaCallback {

	/**
	 * A reply to show as a form.
	 */
	void onResponse(TorleniaResponse response);

	/**
	 * An event for the track, e.g. "TORLENIA_LOGIN_ERROR" or "DEEZER_SKIP_LIMIT".
	 */
	void onItemChanged(MediaTrack track, String message);

}
