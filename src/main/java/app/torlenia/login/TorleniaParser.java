/*
 * Turns JSON response bodies into model objects using org.json. Every entry, action, button and
 * field carries an "id" array, and parseRefObject turns its first three elements into a ContentId.
 * parseResponse branches on the response's ContentId. For a container it first fills metadata on
 * the container's current item, then builds an Album or a MediaTrack for each entry through
 * parseContainer or parseTrack, which add themselves to the container. Most JSON errors are
 * printed and caught, so results may be only partly filled.
 */
package app.torlenia.login;

import app.torlenia.login.model.TorleniaForm;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.TorleniaService;
import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.FormElement;
import app.torlenia.login.model.SessionToken;
import app.torlenia.login.model.UrlRequest;
import app.client.LogHub;
import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.util.MiscUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorleniaParser {

	/**
	 * Returns null when the string is not a JSON object or when its id array is malformed.
	 */
	public static ContentId parseRef(String s) {
		ContentId id = null;
		try {
			JSONObject object3 = new JSONObject(s);
			id = parseRefObject(object3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Takes the base URL from the container's current unique id. JSON fields go to setters as they
	 * stand: "title" to the category, "url" to the unique id, "description" to the media URL and
	 * "slogan" to the album.
	 */
	private static MediaItem parseTrack(MediaContainer container, ContentId ref, JSONObject jChild) {

		boolean empty = container == null;

		MediaTrack t = new MediaTrack(ref);

		t.setBaseUrl(container.getCurrentUniqueId());
		t.setObjectClass(ref.getItemKey());

		try {
			if (jChild.has("title"))
				t.setCategory(jChild.getString("title"));
			if (jChild.has("url"))
				t.setUniqueId(jChild.getString("url"));
			if (jChild.has("description"))
				t.setMediaUrl(jChild.getString("description"));
			if (jChild.has("slogan"))
				t.setAlbum(jChild.getString("slogan"));
			if (jChild.has("actions")) {
				JSONArray actions = jChild.getJSONArray("actions");
				for (int i = 0; i < actions.length(); i++) {
					JSONObject jChild1 = actions.getJSONObject(i);

					ContentId id = parseRefObject(jChild1);
					String title = jChild1.getString("title");
					String url = jChild1.getString("url");
					t.putFilter(new UrlRequest(id, title, url));
				}
			}
			if (jChild.has("streams")) {
				JSONArray streams = jChild.getJSONArray("streams");
				// Only the last stream is read. With codec name "mp3" and bitrate "128" the format
				// becomes "mp3 | 128 kbps".
				JSONObject object2 = streams.getJSONObject(streams.length() - 1);
				if (object2.has("codec")) {
					object2 = object2.getJSONObject("codec");
					t.setFormat(object2.getString("name") + " | " + object2.getString("bitrate") + " kbps");
				}
			}
			if (jChild.has("images")) {
				JSONArray images = jChild.getJSONArray("images");
				// More than four images: title from index 2, display title from length-2 (six
				// images gives 2 and 4). Otherwise index 1 and the last; a single image serves both.
				int s = (images.length() > 4) ? 2 : 1;
				t.setTitle(images.getJSONObject(Math.min(s, images.length() - 1)).getString("url"));
				t.setDisplayTitle(images.getJSONObject(images.length() - s).getString("url"));
			}
			if (jChild.has("duration")) {
				t.setDuration(MiscUtil.formatTime(jChild.getInt("duration"), 2, true));
			}
			if (jChild.has("artist")) {
				JSONObject object2 = jChild.getJSONObject("artist");
				t.addArtist(object2.getString("title"));
			}
			// The info set on the current item from a "skip" URL in parseResponse is copied onto
			// each track here. That works because parseResponse handles "skip" before it walks the
			// entries.
			if (container.getCurrent().hasInfo()) {
				t.setInfo(container.getCurrent().getInfo());
			}
			if (container.getCurrent().isSourceReady()) {
				t.setComment(container.getCurrent().getCategory());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Broadcast tracks get the fixed duration "99:99:99" after parsing, which replaces any
		// parsed duration.
		if (t.isBroadcast()) {
			t.setDuration("99:99:99");
		}
		// With a container, the track loads its album art, is added, and the method returns null;
		// a track is returned only in the branch without a container.
		if (!empty) {
			t.loadAlbumArt();
			container.markChanged(true);
			container.addTrack(t);
			t = null;
		}
		return t;
	}

	/**
	 * Defaults to 6 when the body is not JSON or lacks "skip" or its "avialable" key. The key is
	 * read exactly as spelled there.
	 */
	public static int getSkipAvailable(TorleniaResponse response) {
		int skip = 6;
		try {
			JSONObject jobj = new JSONObject(response.getBody());
			if (jobj.has("skip")) {
				jobj = jobj.getJSONObject("skip");
				if (jobj.has("avialable")) {
					skip = jobj.getInt("avialable");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return skip;
	}

	/**
	 * Expects "id" to be an array of at least three elements: provider, action and target.
	 * toString accepts numeric elements as well. A missing key or a shorter array raises
	 * JSONException, which is printed, and the method returns null.
	 */
	public static ContentId parseRefObject(JSONObject object2) {
		ContentId id = null;
		try {
			JSONArray array = object2.getJSONArray("id");
			String provider = array.get(0).toString();
			String action = array.get(1).toString();
			String target = array.get(2).toString();
			id = new ContentId(provider, action, target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Always returns true: any exception from parsing, including runtime ones, is printed and
	 * swallowed.
	 */
	public static boolean handleResponse(MediaContainer mediaContainer, TorleniaResponse response) {
		try {
			parseResponse(response, mediaContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static MediaContainer parseResponse(TorleniaResponse response, MediaContainer container) {

		ContentId ref = response.getSource();

		try {
			String body = response.getBody();

			// For a form reference the body is not parsed; only an empty TorleniaForm holding the
			// reference is added. parseForm fills in forms.
			if (ref.isForm()) {
				TorleniaForm form = new TorleniaForm(ref);
				if (container != null)
					container.addForm(form);
			} else if (ref.isContainer()) {
				JSONObject obj = new JSONObject(body);
				// For albums, top-level fields go to the current item: title to the artist,
				// description to the subtitle, release to the timestamp, artist.title to the year
				// and artist.description to the track number. Other containers take only the
				// description, as the media URL.
				if (ref.isAlbum()) {
					if (obj.has("title"))
						container.getCurrent().setArtist(obj.getString("title"));
					if (obj.has("description"))
						container.getCurrent().setSubtitle(obj.getString("description"));
					if (obj.has("release"))
						container.getCurrent().setTimestamp(obj.getLong("release"));

					if (obj.has("artist")) {
						JSONObject object2 = obj.getJSONObject("artist");

						if (object2.has("title"))
							container.getCurrent().setYear(object2.getString("title"));
						if (object2.has("description"))
							container.getCurrent().setTrackNumber(object2.getString("description"));
					}
				} else {
					if (obj.has("description"))
						container.getCurrent().setMediaUrl(obj.getString("description"));
				}
				// Each action must have id, title and url. A missing title or url throws, and the
				// outer catch then abandons the rest of the body, including its entries.
				if (obj.has("actions")) {
					JSONArray actions = obj.getJSONArray("actions");
					for (int i = 0; i < actions.length(); i++) {
						JSONObject jChild1 = actions.getJSONObject(i);

						ContentId id = parseRefObject(jChild1);
						String title = jChild1.getString("title");
						String url = jChild1.getString("url");
						container.getCurrent().putFilter(new UrlRequest(id, title, url));
					}
				}
				if (obj.has("skip")) {
					JSONObject skip = obj.getJSONObject("skip");
					if (skip.has("url"))
						container.getCurrent().setInfo(skip.getString("url"));
				}
				if (obj.has("actions")) {
					JSONArray actions = obj.getJSONArray("actions");
					for (int i = 0; i < actions.length(); i++) {
						JSONObject jChild1 = actions.getJSONObject(i);

						ContentId id = parseRefObject(jChild1);
						String title = jChild1.getString("title");
						String url = jChild1.getString("url");
						container.getCurrent().putFilter(new UrlRequest(id, title, url));
					}
				}

				if (obj.has("content")) {
					JSONObject content = obj.getJSONObject("content");

					if (content.has("entries")) {

						JSONArray entries = content.getJSONArray("entries");

						for (int j = 0; j < entries.length(); j++) {
							JSONObject jChild = entries.getJSONObject(j);

							// Entries whose id can't be parsed are skipped. Container ids become
							// Albums, and all other ids become MediaTracks.
							ContentId ci = parseRefObject(jChild);
							if (ci == null)
								continue;
							if (ci.isContainer()) {
								parseContainer(container, ci, jChild);
							} else {
								parseTrack(container, ci, jChild);
							}
						}
					}
					if (content.has("pagination")) {

						JSONObject jRange = content.getJSONObject("pagination");

						if (jRange.has("range")) {

							JSONObject range = jRange.getJSONObject("range");
							String url = range.getString("url");
							String match = range.getString("replace");
							String part = url.split(match)[0];

							container.getCurrent().setAlbumArtist(part);

						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return container;
	}

	public static SessionToken parseAccessToken(TorleniaResponse response) {
		SessionToken token = null;

		// A null response, or one whose source action isn't "accesstoken", is logged and gives
		// null without any parsing.
		if ((response == null) || !response.getSource().getAction().equals("accesstoken")) {
			LogHub.getInstance().log("Init torlenia authentication failed");
			return null;
		}
		try {
			JSONObject jobj = new JSONObject(response.getBody());

			String acctoken = jobj.getString("token");
			// "time" is read as a long. A missing token or time is logged as a parse error, and
			// the method returns null.
			Long exp = jobj.getLong("time");
			token = new SessionToken(acctoken, exp);

		} catch (JSONException e) {
			LogHub.getInstance().log("Init torlenia authentication => (JSON parse error)");
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Unlike parseTrack, the Album is returned even after it has been added. The container is
	 * marked changed according to the album's selected state.
	 */
	private static MediaItem parseContainer(MediaContainer container, ContentId ref, JSONObject jChild) {
		boolean empty = container == null;

		Album c = new Album(ref);

		c.setBaseUrl(container.getCurrentUniqueId());
		c.setObjectClass(ref.getItemKey());

		try {
			if (jChild.has("title"))
				c.setCategory(jChild.getString("title"));
			if (jChild.has("url"))
				c.setUniqueId(jChild.getString("url"));
			if (jChild.has("actions")) {
				JSONArray actions = jChild.getJSONArray("actions");
				for (int i = 0; i < actions.length(); i++) {
					JSONObject jChild1 = actions.getJSONObject(i);

					ContentId id = parseRefObject(jChild1);
					String title = jChild1.getString("title");
					String url = jChild1.getString("url");
					c.putFilter(new UrlRequest(id, title, url));
				}
			}
			if (jChild.has("images")) {
				JSONArray images = jChild.getJSONArray("images");
				// More than four images picks index length-4, so six images give index 2;
				// otherwise the last image is used.
				int s = (images.length() > 4) ? 4 : 1;
				c.setTitle(images.getJSONObject(images.length() - s).getString("url"));
			}
			if (jChild.has("description"))
				c.setMediaUrl(jChild.getString("description"));
			if (jChild.has("slogan"))
				c.setAlbum(jChild.getString("slogan"));
			if (jChild.has("artist")) {
				JSONObject object2 = jChild.getJSONObject("artist");
				c.setArtist2(object2.getString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!empty) {
			c.applyCoverIcon();
			container.addEntry(c);
			container.markChanged(c.isSelected());
		}
		return c;
	}

	
	public static TorleniaForm parseForm(TorleniaResponse response) {
		ContentId ref = response.getSource();
		TorleniaForm form = null;

		try {
			String body = response.getBody();
			// The form is created before the body is parsed, so a JSON error returns a form that
			// is only partly filled.
			form = new TorleniaForm(ref);
			JSONObject formObj = new JSONObject(body);
			if (formObj.has("title"))
				form.setTitle(formObj.getString("title"));
			if (formObj.has("url"))
				form.setUrl(formObj.getString("url"));
			if (formObj.has("description"))
				form.setDescription(formObj.getString("description"));
			if (formObj.has("type"))
				form.setMessage(formObj.getString("type"));
			if (formObj.has("buttons")) {
				JSONArray buttons = formObj.getJSONArray("buttons");
				for (int i = 0; i < buttons.length(); i++) {
					JSONObject jChild1 = buttons.getJSONObject(i);

					ContentId id = parseRefObject(jChild1);
					String title = jChild1.getString("title");
					String url = jChild1.getString("url");
					// Buttons become required FormElements that carry their url.
					form.addElement(new FormElement(id, title, url, null, true));
				}
			}
			if (formObj.has("fields")) {
				JSONArray entries = formObj.getJSONArray("fields");
				for (int j = 0; j < entries.length(); j++) {
					JSONObject jChild = entries.getJSONObject(j);
					ContentId ci = parseRefObject(jChild);
					String name = jChild.getString("type");
					// Hidden fields use their "value" as the element title; every other type uses
					// "title".
					String title = jChild.getString((name.equals("hidden")) ? "value" : "title");
					String description = "";
					if (jChild.has("description"))
						description = jChild.getString("description");
					boolean required = false;
					// The mere presence of "required" marks the field required, even when its
					// value is false.
					if (jChild.has("required"))
						required = true;
					FormElement fe = new FormElement(ci, title, null, description, required, name);
					if (jChild.has("options")) {
						JSONObject options = jChild.getJSONObject("options");
						Iterator<String> iterator = options.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// The options are stored inverted: each option's value becomes the
							// parameter key, and the option's key becomes its value.
							fe.getParameters().put(options.getString(key), key);
						}
					}
					form.addElement(fe);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return form;
	}

	/**
	 * Clears and refills the list while holding its monitor, so readers that synchronize on the
	 * same list never see a half-built list. After a JSON error the list keeps only the entries
	 * parsed before the error. Each service gets its position in the array, and its "url" is
	 * passed as the type argument.
	 */
	static void parseEntries(TorleniaResponse response, List list) {

		ContentId id;
		TorleniaService item;
		synchronized (list) {
			list.clear();
			try {
				JSONObject obj = new JSONObject(response.getBody());
				JSONObject content = obj.getJSONObject("content");
				JSONArray entries = content.getJSONArray("entries");
				for (int i = 0; i < entries.length(); i++) {
					JSONObject service = entries.getJSONObject(i);
					id = parseRefObject(service);
					String title = service.getString("title");
					String type = service.getString("url");
					item = new TorleniaService(id, title, type, i);
					list.add(item);
				}
			} catch (JSONException e) {
				LogHub.getInstance().log("Init torlenia authentication => (JSON parse error)");
				e.printStackTrace();
			}
		}
	}

}
