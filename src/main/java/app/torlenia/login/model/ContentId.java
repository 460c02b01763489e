/*
 * Immutable triple read from a reply's id array. Its predicates compare action or target by exact,
 * case-sensitive equality, and getPath and getItemKey are built by concatenation. isContainer and
 * isForm are independent: a form action such as "login" also counts as a container, because only
 * "track" and "radio" are playable. The predicates call methods on action and target directly, so
 * they need non-null parts; isValid is the one check that tolerates nulls and empty strings.
 */
package app.torlenia.login.model;

/**
 * The id of a Torlenia object, read from the JSON array "id": [provider, action, target].
 * <p>
 * provider names the streaming service (e.g. "deezer"). action says what the object is:
 * <ul>
 * <li>"track", "radio": playable entries; every other action is a container (folder) entry</li>
 * <li>"album", "playlist": containers whose tracks can be queued</li>
 * <li>"folder": any other list</li>
 * <li>"sorting": a list that is re-read and re-sorted on every open</li>
 * <li>"search": an entry whose reply is the search form</li>
 * <li>"logout": an entry whose reply may end the session of the service</li>
 * <li>"login", "message", "search", "playlist_form1", "playlist_form2": replies that are forms (see
 * {@link ResponseType})</li>
 * <li>"field", "button": form fields and form buttons; target is the field tag (q, t, p, r, name,
 * username, password) or the button role (submit, cancel)</li>
 * <li>"accesstoken": the reply to the token request</li>
 * </ul>
 * target identifies the object within the service. A target ending in ":flow" is a flow, and a
 * message form whose target is "back" goes back instead of following its submit button.
 */
public class ContentId {

	private final String provider;
	private final String action;
	private final String target;

	public ContentId(String provider, String action, String target) {
		this.provider = provider;
		this.action = action;
		this.target = target;
	}

	public String getProvider() {
		return provider;
	}

	public String getAction() {
		return action;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * The tag of a form field: its target.
	 */
	public String getContentId() {
		return target;
	}

	/**
	 * The track URL path, e.g. "deezer/track/123:flow" for ["deezer", "track", "123:flow"].
	 */
	public String getPath() {
		// Concatenation turns a null part into the text "null" inside the path.
		return provider + "/" + action + "/" + target;
	}

	/**
	 * The objectClass of an entry, e.g. "object.container.torlenia.album" or
	 * "object.item.audioItem.torlenia.track".
	 */
	public String getItemKey() {
		// For ["deezer", "radio", "7"] this gives "object.item.audioItem.torlenia.radio"; the
		// action is appended with its case unchanged.
		return (isContainer() ? "object.container.torlenia." : "object.item.audioItem.torlenia.") + action;
	}

	// Albums and playlists: containers whose tracks can be queued like a UPnP container.
	public boolean isCollection() {
		return action.equals("album") || action.equals("playlist");
	}

	// A flow is any id whose target ends with ":flow".
	public boolean isFlow() {
		return target.endsWith(":flow");
	}

	public boolean isRadio() {
		return action.equals("radio");
	}

	// A reply is a form when its action names a form type.
	public boolean isForm() {
		// Unlike the other predicates, this match ignores case, so the action "LOGIN" counts as a
		// form here while isLoginRequired returns false for it.
		return ResponseType.forAction(action) != ResponseType.DEFAULT;
	}

	// Everything that is not playable is opened as a folder.
	public boolean isContainer() {
		// "folder", "sorting", "search" and any unknown action are all containers.
		return !action.equals("track") && !action.equals("radio");
	}

	public boolean isAlbum() {
		return action.equals("album");
	}

	// An id is valid when all three parts are given.
	public boolean isValid() {
		// Each part is tested for null before its length, so the && chain never calls length on a
		// null part.
		return provider != null && provider.length() > 0 && action != null && action.length() > 0 && target != null
				&& target.length() > 0;
	}

	// The reply is the login form.
	public boolean isLoginRequired() {
		return action.equals("login");
	}

	// Message forms with target "back" go back instead of sending their submit url.
	public boolean shouldGoBack() {
		return target.equals("back");
	}

	// Logout entries: their reply is checked for a required login.
	public boolean isLogout() {
		return action.equals("logout");
	}

	// Search entries: requested first, as their reply is the search form or, once submitted, the
	// result list.
	public boolean isSearch() {
		return action.equals("search");
	}

	// Playlists are re-read on every open, as the playlist forms change them.
	public boolean isPlaylist() {
		return action.equals("playlist");
	}

	/**
	 * The prefix that finds the service of this id: its provider.
	 */
	public String getServicePrefix() {
		// TorleniaManager.findServiceByPrefix matches it with startsWith against each service's
		// provider, so "dee" would also find a service whose provider is "deezer".
		return provider;
	}

}
