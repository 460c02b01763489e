/*
 * Maps a reply's action string to a form kind. forAction scans values() in declared order and
 * falls back to DEFAULT.
 */
package app.torlenia.login.model;

/**
 * The kind of a Torlenia reply. Every type but DEFAULT is a form shown as a dialog.
 */
public enum ResponseType {
	DEFAULT, LOGIN, MESSAGE, SEARCH, PLAYLIST_FORM1, PLAYLIST_FORM2;

	/**
	 * The type whose name equals the action, ignoring case ("playlist_form1" gives PLAYLIST_FORM1);
	 * DEFAULT for any other action.
	 */
	static ResponseType forAction(String action) {
		for (ResponseType type : values()) {
			// A null action matches no constant, because equalsIgnoreCase returns false for null,
			// so it yields DEFAULT.
			if (type.name().equalsIgnoreCase(action))
				return type;
		}
		return DEFAULT;
	}
}
