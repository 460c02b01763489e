/*
 * Adapts a service-list entry to MediaServer so it can be browsed and looked up like a server. The
 * constructor sets the UDN, category, unique id and icon path from the entry, marks the service
 * selected, and derives the logged-in flag from the entry's action.
 */
package app.torlenia.login.model;

import app.media.model.MediaServer;

/**
 * One streaming service of the service list, shown beside the media servers. Its server UDN is
 * "audn" plus its index in the list; its icon is the drawable "torlenia_service_" plus its
 * provider. torlenia tells whether the service is logged in.
 */
public class TorleniaService extends MediaServer {

	private boolean torlenia;

	/**
	 * A service whose list entry has the action "login" starts logged out.
	 */
	public TorleniaService(ContentId id, String title, String url, int index) {
		super(id);
		// Index 0 gives the UDN "audn0", which is the value TorleniaManager.findServiceById
		// compares against.
		serverUdn = "audn" + index;
		setCategory(title);
		setUniqueId(url);
		setPath("torlenia_service_" + id.getProvider());
		setSelected(true);
		torlenia = !id.isLoginRequired();
	}

	public void setTorlenia(boolean torlenia) {
		this.torlenia = torlenia;
	}

	public boolean isTorlenia() {
		return torlenia;
	}

}
