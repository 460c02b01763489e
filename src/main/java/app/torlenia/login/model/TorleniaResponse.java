/*
 * Wraps a reply body with its parsed id, its ResponseType and the list counts taken from its
 * content. parse reads the id through TorleniaParser, derives the type from the id's action, then
 * reparses the body as a JSONObject to set itemCount and pageLimit. The body string is kept for
 * later readers. extras is the one field set after parsing, through setExtras.
 */
package app.torlenia.login.model;

import app.media.model.MediaItem;
import app.torlenia.login.TorleniaParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Torlenia reply. Every reply body is one JSON object:
 *
 * <pre>
 * {
 *   "id": [provider, action, target],       required; see ContentId for the actions
 *   ...                                     the members of the reply kind, as TorleniaParser reads them:
 *
 *   list (action "album", "playlist", "folder", "sorting", or any action that is not a form):
 *     "title", "description", "release": seconds, "artist": {"title", "description"}   album header (album only)
 *     "actions": [{"id", "title", "url"}], "skip": {"url", "avialable": int}
 *     "content": {
 *       "entries": [entry...],
 *       "pagination": {
 *         "total": int,                     items of the whole list; default the number of entries
 *         "limit": int,                     items per page; default the number of entries
 *         "range": {"url", "replace"}       page n is the url cut at "replace", followed by n
 *       }
 *     }
 *   entry: {"id", "title", "url", "description", "slogan", "actions", "streams": [{"codec": {"name", "bitrate"}}],
 *           "images": [{"url"}], "duration": seconds, "artist": {"title"}}; ids with action "track" or
 *           "radio" are tracks, all others folders; "url" is what a click requests
 *
 *   form (action "login", "message", "search", "playlist_form1" or "playlist_form2", the ResponseType):
 *     "title", "type": message text, "url" and "description": registration link and its button label,
 *     "buttons": [{"id": [provider, "button", "submit" | "cancel"], "title", "url"}],
 *     "fields": [{"id": [provider, "field", tag], "type": "text" | "password" | "select" | "hidden",
 *                 "title": label ("value": the value, when hidden), "description": input hint,
 *                 "required" (present = required), "options": {key: label}}]
 *
 *   service list: "content": {"entries": [{"id", "title", "url"}]}; an entry with action "login" is a
 *                 service not logged in
 *   access token (action "accesstoken"): "token", "time": long
 *   skip (reply to a list's skip url): "skip": {"avialable": int}, 0 when no skip is left
 * }
 * </pre>
 *
 * A list shorter than 20 items must come as one page. A search result list must not use the action
 * "search", which marks the search form.
 */
public class TorleniaResponse {

	private final String body;
	private final ContentId source;
	private ResponseType type = ResponseType.DEFAULT;
	/**
	 * Stays 0 when the body has neither content.entries nor pagination.total.
	 */
	private int itemCount = 0;
	private int pageLimit = 0;
	/**
	 * Never set by parse; stays null until setExtras is called.
	 */
	private MediaItem extras;

	private TorleniaResponse(String body, ContentId source) {
		this.body = body;
		this.source = source;
	}

	/**
	 * Returns null when the body is not a JSON object with a readable id.
	 */
	public static TorleniaResponse parse(String body) {
		ContentId source = TorleniaParser.parseRef(body);
		// A body without a readable id yields null, and no response object is built.
		if (source == null)
			return null;

		TorleniaResponse response = new TorleniaResponse(body, source);
		// Set from the action before the JSON is read, so the type is in place even if the
		// counting below fails.
		response.type = ResponseType.forAction(source.getAction());
		// A JSONException leaves the counts at whatever was set before it, 0 if content was never
		// read, and the response is still returned.
		try {
			JSONObject obj = new JSONObject(body);
			if (obj.has("content")) {
				JSONObject content = obj.getJSONObject("content");
				if (content.has("entries")) {
					// Entries set both counts first, and pagination then overrides each value it
					// contains. For example, 15 entries with pagination {total: 60, limit: 20}
					// give itemCount 60 and pageLimit 20, while 15 entries without pagination give
					// 15 and 15.
					response.itemCount = content.getJSONArray("entries").length();
					response.pageLimit = response.itemCount;
				}
				if (content.has("pagination")) {
					JSONObject pagination = content.getJSONObject("pagination");
					if (pagination.has("total"))
						response.itemCount = pagination.getInt("total");
					if (pagination.has("limit"))
						response.pageLimit = pagination.getInt("limit");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public String getBody() {
		return body;
	}

	public ContentId getSource() {
		return source;
	}

	public ResponseType getType() {
		return type;
	}

	/**
	 * The entry the request was made for.
	 */
	public void setExtras(MediaItem extras) {
		this.extras = extras;
	}

	public MediaItem getExtras() {
		return extras;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getPageLimit() {
		return pageLimit;
	}

}
