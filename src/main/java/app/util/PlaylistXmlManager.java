/*
 * Reads and writes the app's XML formats: an XmlPull parser handles input, and a DOM builder with
 * a Transformer handles output. The formats are DIDL-Lite track metadata, renderer event state,
 * saved playlists, navigation bookmarks and a remote news feed, and there is also an M3U export.
 * Parsing runs as event loops that hand the parser to parseContainer and parseItem, which consume
 * everything up to their own closing tag and fill a shared MediaContainer. Writing goes through
 * createItemElementDetailed, whose element names and field pairings must match the branches in
 * parseItem for a saved playlist to load back the same. Bookmarks are read from and written to the
 * NavigationHistory singleton, and the class keeps a static instance of its own.
 */
package app.util;

import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.UrlRequest;
import app.localization.Messages;
import app.media.model.Album;
import app.media.model.AudioInfo;
import app.media.model.Breadcrumb;
import app.media.model.MediaContainer;
import app.media.model.RendererState;
import app.media.model.MediaTrack;
import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;
import app.media.model.Playlist;
import app.media.model.RepeatMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cybergarage.xml.Attribute;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlaylistXmlManager {

	/**
	 * Set by every constructor call as well as by getInstance, so it holds the most recently
	 * constructed manager.
	 */
	public static PlaylistXmlManager instance;
	
	public PlaylistXmlManager() {
		instance = this;
	}

	/**
	 * Creates the shared manager on first use and returns the existing one afterwards.
	 */
	public static PlaylistXmlManager getInstance() {
		if (instance == null) {
			instance = new PlaylistXmlManager();
		}
		return instance;
	}
	
	/**
	 * A new factory is made on each call. With namespace awareness off, getName returns the tag
	 * together with its prefix, which is why the parsing code matches names such as dc:title and
	 * upnp:artist as plain strings.
	 */
	public XmlPullParser createParser() throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		return factory.newPullParser();
	}
	
	/**
	 * Walks the event document from the parser's current event to the end, copying the val
	 * attribute of each known start tag into state. Unknown tags are passed over. A parse or I/O
	 * error is printed and ends the walk, leaving whatever state was filled so far.
	 */
	private void parseRendererState(XmlPullParser parser, RendererState state) {
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The labelled block lets each of the first five matches break straight to the
				// parser.next() call below, so those tests behave like an else-if chain joined to
				// the one that follows.
				tryBlock: {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("TransportState")) {
						state.setTransportState(parser.getAttributeValue(null, "val"));
						break tryBlock;
					}
					if (name.equals("TransportStatus")) {
						state.setTransportStatus(parser.getAttributeValue(null, "val"));
						break tryBlock;
					}
					if (name.equals("AVTransportURI")) {
						state.setTransportUri(parser.getAttributeValue(null, "val"));
						break tryBlock;
					} 
					if (name.equals("NextAVTransportURI")) {
						state.setNextTransportUri(parser.getAttributeValue(null, "val"));
						break tryBlock;
					} 
					if (name.equals("CurrentTrackURI")) {
						state.touch(parser.getAttributeValue(null, "val"));
						break tryBlock;
					}
					// The val attribute holds a whole DIDL-Lite document as text. It is parsed
					// into a throwaway container, and only its first expanded item becomes the
					// current track; when no items come out, the current track is left unchanged.
					if (name.equals("CurrentTrackMetaData")) {
						String xml = parser.getAttributeValue(null, "val");
						MediaContainer result = new MediaContainer();
						parseDidlLite(result, xml);
						if (result.getExpandedItems().size() != 0) {
							MediaTrack item = (MediaTrack) result.getExpandedItems().get(0);
							state.setCurrentTrack(item);
						}
					} else if (name.equals("Volume")) {
						// Volume and Mute carry a channel attribute next to val, and both strings
						// are passed to the state as read.
						state.setVolume(parser.getAttributeValue(null, "val"), parser.getAttributeValue(null,"channel"));
					} else if (name.equals("Mute")) {
						state.setMute(parser.getAttributeValue(null, "val"), parser.getAttributeValue(null,"channel"));
					}
				}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns a state tagged with subscriptionId even when parsing stops part way, since
	 * parseRendererState handles its own errors. Null comes back only when creating the parser or
	 * setting its input throws.
	 */
	public RendererState parseRendererResponse(String xml, String subscriptionId) {
		RendererState state = new RendererState(subscriptionId);
		try {
			XmlPullParser parser= createParser();
			parser.setInput(new StringReader(xml));
			parseRendererState(parser, state);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes an extended M3U list: a #EXTM3U header, then for each track an #EXTINF line followed
	 * by the track URL on its own line. The #EXTINF line holds the formatted duration, a comma,
	 * then the artist and the category text joined by a dash; a track with artist A and category B
	 * gives #EXTINF:d,A - B, where d is the duration text. Returns false only when the file cannot
	 * be opened.
	 */
	public boolean exportM3u(File file, Playlist playlist) {
		PrintWriter pw = null;
		List<MediaTrack> list = playlist.getTracks();
		try {
			pw = new PrintWriter(file);
			pw.println("#EXTM3U");
			for (int i=0;i<list.size();i++) {
				MediaTrack item = list.get(i);
				pw.print("#EXTINF:");
				pw.print(MiscUtil.parseDuration(item.getDuration())+",");
				// The embedded newline ends the #EXTINF line, so the println below puts the URL on
				// the next line.
				pw.print(item.getArtist3()+" - "+item.getCategory()+"\n");
				pw.println(item.getUrl());
			}
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Serialises every NavigationHistory entry as a Bookmark element with a Breadcrumb child
	 * holding one BreadcrumbItem per crumb, then writes the tree to file with two-space
	 * indentation. The attribute names are the ones loadBookmarks reads back: the entry path goes
	 * in title and its label in albumArtURI. Any exception is printed and gives false.
	 */
	public boolean exportBookmarks(File file) {
		NavigationEntry entry;
		NavigationHistory history = NavigationHistory.getInstance();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("Torratix-Bookmarks");
			// The namespace declarations are set under the xmlns namespace URI so the DOM records
			// them as declarations rather than as ordinary attributes.
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
			rootElement.setAttribute("playlistname", "Test");

			doc.appendChild(rootElement);
			List<NavigationEntry> items = history.getEntries();
			for (int i=0;i<items.size();i++) {
				Element child = doc.createElement("Bookmark");
				rootElement.appendChild(child);
				entry = items.get(i);
				child.setAttribute("title",entry.getPath());
				child.setAttribute("albumArtURI", entry.getLabel());
				// startup is written only for a selected entry. loadBookmarks treats the mere
				// presence of the attribute as selected, whatever its value.
				if (entry.isSelected()) child.setAttribute("startup", String.valueOf(entry.isSelected()));
				Element breadcrumb = doc.createElement("Breadcrumb");
				child.appendChild(breadcrumb);
				List<Breadcrumb> crumbs = entry.getItems();
				for (int j=0;j<crumbs.size();j++) {
					Element bookmarkbread = doc.createElement("BreadcrumbItem");
					bookmarkbread.setAttribute("id", crumbs.get(j).getId());
					bookmarkbread.setAttribute("title", crumbs.get(j).getTitle());
					String criteria = crumbs.get(j).getSearchCriteria();
					// A missing search_criteria attribute reads back as null in loadBookmarks, so
					// leaving it out keeps a null criteria null across a round trip.
					if (criteria != null) bookmarkbread.setAttribute("search_criteria", criteria);
					breadcrumb.appendChild(bookmarkbread);
				}
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(file);
			transformer.transform(source, result);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns true once the parser has been given the string, even if parseDidl stopped early on a
	 * malformed document, because parseDidl prints and swallows its own errors. False means the
	 * parser could not be created or given its input.
	 */
	public boolean parseDidlLite(MediaContainer result, String xml) {
		XmlPullParser parser;
		try {
			parser = createParser();
			parser.setInput(new StringReader(xml));
			parseDidl(parser, result);
			return true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Scans from the parser's current event to the end of the document. Each container or item
	 * start tag is handed to parseContainer or parseItem; these consume events through the
	 * matching end tag and add their result to container, so their child tags are not seen by this
	 * loop. The container passed in is returned.
	 */
	public MediaContainer parseDidl(XmlPullParser parser, MediaContainer container) {
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("container")) {
						parseContainer(parser, container);
					} else if (name.equals("item")) {
						parseItem(parser, container);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return container;
	}
	
	/**
	 * Loads a playlist file without shuffling its tracks.
	 */
	public Playlist loadPlaylist(File file, boolean parseSettings) {
		return loadPlaylistOptions(file, parseSettings, false);
	}
		
	/**
	 * Opens file as UTF-8 and returns the playlist built by parsePlaylist. Null comes back when
	 * the file is missing, when the parser cannot be set up, or when the file yields no items.
	 * Once the stream has been opened, it is closed in the finally block.
	 */
	public Playlist loadPlaylistOptions(File file, boolean parseSettings, boolean doShuffle) {
		XmlPullParser parser = null;
		Playlist playlist = null;
		InputStream inputStream = null;
		try {
			parser = createParser();
			inputStream = new FileInputStream(file);
			parser.setInput(inputStream,"UTF-8");
			playlist = parsePlaylist(parser, file.getName(), parseSettings, doShuffle);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return playlist;
	}
	
	/**
	 * Builds a Playlist from an XML playlist document. Items are collected into a MediaContainer
	 * through parseDidl. The root element supplies the name and, when parseSettings is set, the
	 * shuffle flag and repeat mode. Returns null when the container reports no items, so an empty
	 * or unreadable file gives null rather than an empty playlist.
	 */
	public Playlist parsePlaylist(XmlPullParser parser, String songName, boolean parseSettings, boolean doShuffle) {
		MediaContainer result = new MediaContainer();
		Playlist playlist = new Playlist();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("item")) {
					// parseDidl reads on to the end of the document, so only an Torratix-Playlist
					// start tag that comes before the first item has its attributes applied.
					parseDidl(parser, result);
				} else if (name.equals("Torratix-Playlist")) {
					// Without a playlistname attribute, the name is songName minus its last four
					// characters, so party.xml becomes party.
					String pname = parser.getAttributeValue(null, "playlistname");
					if (pname != null) {
						playlist.setPlaylistName(pname);
					} else {
						playlist.setPlaylistName(songName.substring(0,songName.length()-4));
					}
					if (parseSettings) {
						String shuffle = parser.getAttributeValue(null, "shuffle");
						if (shuffle != null) playlist.setShuffled(Boolean.parseBoolean(shuffle));
						String repeat = parser.getAttributeValue(null, "repeat");
						if (repeat != null) {
							// repeat is stored either as a boolean or as a mode ordinal
							int mode = 0;
							// Traced: "true" gives mode 1, "false" gives 0 and "2" gives 2, while
							// text such as "abc" leaves mode at 0 because the
							// NumberFormatException is ignored.
							if (repeat.equals("true") || repeat.equals("false")) {
								mode = Boolean.parseBoolean(repeat)?1:0;
							} else {
								try {
									mode = Integer.parseInt(repeat);
								} catch (NumberFormatException e) {
									
								}
							}
							RepeatMode[] modes = RepeatMode.values();
							// An out-of-range ordinal falls back to the first mode, so a value
							// such as -1 or one past the last constant gives modes[0] instead of
							// indexing outside the array.
							if (mode < 0 || mode >= modes.length) {
								mode = 0;
							}
							playlist.setRepeatMode(modes[mode]);
						}
					}
				}
			}
			eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse errors above are only printed, so tracks read before an error are still kept.
		if (result.getItemCount() == 0) {
			return null;
		}
		if (doShuffle) {
			playlist.addTracksAndShuffle(result.getExpandedItems());
		} else {
			playlist.appendTracks(result.getExpandedItems());
		}
		return playlist;
	}
	
	/**
	 * Downloads the news feed with five-second connect and read timeouts and turns each item
	 * element into a TextRecord. The date text goes to setText, default goes to setLabel and
	 * mobile goes to setDescription. A record is added to the list when its item end tag is seen.
	 * Network or parse errors are printed, and the records finished so far are returned, possibly
	 * none.
	 */
	public List<TextRecord> fetchNewsfeed() {
		List<TextRecord> entries = new ArrayList<TextRecord>();
		TextRecord entry = new TextRecord();
		XmlPullParser parser = null;
		InputStream inputStream = null;
		try {
			URLConnection urlConnection = new URL("http://www.vendor.example/newsfeed/newsfeed.xml").openConnection();
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.setReadTimeout(5 * 1000);
			inputStream = urlConnection.getInputStream();
			parser = createParser();
			parser.setInput(inputStream, "UTF-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						entry = new TextRecord();
					} else if (name.equals("date")) {
						// nextText returns the element's text and leaves the parser on the
						// matching end tag, so the next() below moves past the whole element.
						entry.setText(parser.nextText());
					} else if (name.equals("default")) {
						entry.setLabel(parser.nextText());
					} else if (name.equals("mobile")) {
						entry.setDescription(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					entries.add(entry);
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return entries;
	}
	
	/**
	 * Writes the playlist as XML and then one item element per track. The root carries the
	 * namespace declarations, the name, the shuffle flag and the repeat mode as an enum ordinal;
	 * parsePlaylist reads the ordinal back with Integer.parseInt. Returns true only after the
	 * transform has finished and the stream has been closed; any other exception gives false.
	 */
	public boolean savePlaylistXml(File file, Playlist playlist) {
		boolean success = false;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("Torratix-Playlist");
			// The prefixed element names written by createItemElementDetailed rely on these
			// declarations. The parser in this class runs without namespace awareness and matches
			// the prefixes literally.
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
			rootElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
			rootElement.setAttribute("playlistname", playlist.getPlaylistName());
			rootElement.setAttribute("shuffle", String.valueOf(playlist.isShuffled()));
			rootElement.setAttribute("repeat", String.valueOf(playlist.getRepeatMode().ordinal()));

			doc.appendChild(rootElement);
			List<MediaTrack> songs = playlist.getTracks();
			for (int i=0;i<songs.size();i++) {
				// Tracks are written non-local with the torlenia block enabled, and their ids are
				// numbered from 1 in playlist order.
				rootElement.appendChild(createItemElementDetailed(doc, songs.get(i), i, false, true));
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			DOMSource source = new DOMSource(doc);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				transformer.transform(source, new StreamResult(outputStream));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A file that cannot be opened returns false at once; the finally block still runs
				// but has no stream to close.
				return success;
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Chooses the format from the file name. A name whose lower-cased form ends with the
	 * translated playlist extension is saved as XML, after the playlist is renamed to the file
	 * name minus four characters. Any other name is exported as M3U. Only the file name is
	 * lower-cased, so the match relies on the translated extension being lower case.
	 */
	public boolean savePlaylistAuto(File file, Playlist playlist) {
		boolean success = false;
		boolean isXML = file.getName().toLowerCase().endsWith(Messages.translate("TORRATIX_PLAYLIST_EXTENSION"));
		if (isXML) {
			String title = file.getName();
			playlist.setPlaylistName(title.substring(0, title.length()-4));
			success = savePlaylistXml(file, playlist);
		} else {
			success = exportM3u(file, playlist);
		}
		return success;
	}
	
	/**
	 * Builds an item element without the extra source block. With islocal set, only the res
	 * elements are written.
	 */
	public static Element createItemElement(Document doc, MediaTrack track, int index, boolean islocal) {
		return createItemElementDetailed(doc, track, index, islocal, false);
	}
	
	/**
	 * Builds one DIDL-Lite item element for track. When islocal is false it writes the id (index
	 * plus one), the dc and upnp metadata, upnp:class and, for broadcasts, the bralavio fields;
	 * res elements are written in both cases. Attributes are staged in one shared list that
	 * appendAttributedElement applies to the next element and then clears, so each add must be
	 * followed by the append it belongs to. A null value produces no element, which parseItem
	 * leaves as an unset field.
	 */
	public static Element createItemElementDetailed(Document doc, MediaTrack track, int index, boolean islocal, boolean isairable) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		Element element = doc.createElement("item");
		if (!islocal) {
			element.setAttribute("id", String.valueOf(index+1));
			appendTextElement(doc, element, "dc:title", track.getCategory());
			appendTextElement(doc, element, "dc:creator", track.getCreator());
			appendTextElement(doc, element, "dc:date", track.getReleaseDate());
			// Each role attribute is staged just before its element. parseItem uses the role to
			// tell performer, album artist, composer and conductor apart; an upnp:artist without a
			// role is read as a performer.
			attributes.add(new Attribute("role","Performer"));
			appendAttributedElement(doc, element, "upnp:artist", track.getArtist3(), attributes);
			attributes.add(new Attribute("role","AlbumArtist"));
			appendAttributedElement(doc, element, "upnp:artist", track.getAlbumArtist2(), attributes);
			attributes.add(new Attribute("role","Composer"));
			appendAttributedElement(doc, element, "upnp:author", track.getComposer(), attributes);
			attributes.add(new Attribute("role","Conductor"));
			appendAttributedElement(doc, element, "upnp:artist", track.getConductor(), attributes);
			appendTextElement(doc, element, "upnp:album", track.getAlbum2());
			appendTextElement(doc, element, "upnp:genre", track.getGenre());
			appendTextElement(doc, element, "upnp:originalTrackNumber", track.getTrackNumber2()); 
			// The profileID attribute carries getImageUrl and the element text carries getTitle.
			// parseItem reverses the same pairing on upnp:albumArtURI.
			attributes.add(new Attribute("dlna:profileID", track.getImageUrl()));
			appendAttributedElement(doc, element, "upnp:albumArtURI", track.getTitle(), attributes);
		}
		// One res element is written per resource, in list order. The staged attributes are
		// cleared after each element, so no value carries over from one resource to the next, and
		// null attribute values are dropped.
		ArrayList<AudioInfo> resources = track.getResources();
		for (AudioInfo res : resources) {
			attributes.add(new Attribute("duration", res.getDuration()));
			// "size" holds getSize and the res text holds getUrl. parseItem maps them back the
			// same way, so both sides must change together.
			attributes.add(new Attribute("size", res.getSize()));
			attributes.add(new Attribute("bitrate", res.getByteRate()));
			attributes.add(new Attribute("sampleFrequency", res.getSampleRate()));
			attributes.add(new Attribute("bitsPerSample", res.getBitDepth()));
			attributes.add(new Attribute("nrAudioChannels", res.getChannels()));
			attributes.add(new Attribute("protocolInfo", res.getMimeType()));
			appendAttributedElement(doc, element, "res", res.getUrl(), attributes);
		}
		if (!islocal) {
			appendTextElement(doc, element, "upnp:class", track.getObjectClass());
			// The three broadcast fields are written only for broadcast tracks, though parseItem
			// accepts them on any item.
			if (track.isAudioBroadcast()) {
				appendTextElement(doc, element, "bralavio_location", track.getLocation());
				appendTextElement(doc, element, "bralavio_description", track.getDescription());
				appendTextElement(doc, element, "bralavio_bookmark", track.getSubtitleOrEmpty());
			}
			// The torlenia block is written only when requested and when the track has a source.
			// The element names here must stay in step with the branches in parseItem.
			if (isairable && track.hasSource()) {
				ContentId cid = track.getSource();
				attributes.add(new Attribute("service", cid.getProvider()));
				attributes.add(new Attribute("type", cid.getAction()));
				appendAttributedElement(doc, element, "torleniaID", cid.getTarget(), attributes);
				appendTextElement(doc, element, "description", track.getMediaUrl());
				appendTextElement(doc, element, "slogan", track.getAlbum());
				appendTextElement(doc, element, "largeAlbumArtURI", track.getDisplayTitle());
				appendTextElement(doc, element, "torleniaArtist", track.getYear());
				appendTextElement(doc, element, "torleniaArtistDesc", track.getTrackNumber());
				appendTextElement(doc, element, "torleniaAlbum", track.getArtist());
				appendTextElement(doc, element, "torleniaAlbumDesc", track.getSubtitle());
				// The timestamp is written as decimal text and read back with Long.parseLong, so
				// it must stay a plain long.
				appendTextElement(doc, element, "torleniaRelease", track.getTimestamp().toString());
				appendTextElement(doc, element, "torleniaAudioFormat", track.getFormat());
				// Each child request becomes a torleniaAction element. Its text is the request
				// title, and its attributes carry the content id parts and the url, the same
				// layout parseItem reads into putFilter.
				List<UrlRequest> actions = track.getChildren();
				for (UrlRequest torleniaAction : actions) {
					ContentId condid = torleniaAction.getContentId();
					attributes.add(new Attribute("service", condid.getProvider()));
					attributes.add(new Attribute("type", condid.getAction()));
					attributes.add(new Attribute("torleniaID", condid.getTarget()));
					attributes.add(new Attribute("url", torleniaAction.getUrl()));
					appendAttributedElement(doc, element, "torleniaAction", torleniaAction.getTitle(), attributes);
				}
			}
		}
		return element;
	}
	
	/**
	 * Creates the element with the staged attributes only when value is non-null, skipping
	 * attributes whose value is null. The list is cleared either way, so attributes staged for a
	 * skipped element are discarded rather than applied to the next one.
	 */
	private static void appendAttributedElement(Document doc, Element element, String name, String value, List<Attribute> attributes) {
		if (value != null) {
			Element etag = doc.createElement(name);
			for (Attribute attr : attributes) {
				if (attr.getValue() != null) {
					etag.setAttribute(attr.getName(), attr.getValue());
				}
			}
			etag.setTextContent(value);
			element.appendChild(etag);
		}
		attributes.clear();
	}
	
	/**
	 * Adds a child element holding only text, or nothing when value is null.
	 */
	private static void appendTextElement(Document doc, Element element, String name, String value) {
		if (value != null) {
			Element etag = doc.createElement(name);
			etag.setTextContent(value);
			element.appendChild(etag);
		}
	}
	
	/**
	 * Replaces the NavigationHistory contents with the bookmarks in file. The history is cleared
	 * before the file is opened, so a failure leaves it empty or holding only the entries read
	 * before the error. Returns false on any open, parse or I/O error and true otherwise, even
	 * when the file held no bookmarks.
	 */
	public boolean loadBookmarks(File file) {
		XmlPullParser parser = null;
		InputStream xmlStream = null;
		// A placeholder entry, so BreadcrumbItem tags seen before any Bookmark still have an entry
		// to go into; it joins the history only if a Breadcrumb closes before the first Bookmark.
		NavigationEntry entry = new NavigationEntry();
		NavigationHistory history = NavigationHistory.getInstance();
		history.clearEntries();
		try {
			parser = createParser();
			xmlStream = new FileInputStream(file);
			parser.setInput(xmlStream, "UTF-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("Bookmark")) {
						entry = new NavigationEntry();
						entry.setPath(parser.getAttributeValue(null, "title"));
						entry.setLabel(parser.getAttributeValue(null, "albumArtURI"));
						String startup = parser.getAttributeValue(null, "startup");
						// Any startup value, including false, marks the entry selected.
						if (startup != null) {
							entry.setSelected(true);
						}
					} else if (name.equals("BreadcrumbItem")) {
						String id = parser.getAttributeValue(null, "id");
						String title = parser.getAttributeValue(null, "title");
						String criteria = parser.getAttributeValue(null, "search_criteria");
						// A crumb without both id and title is skipped; a missing search_criteria
						// is passed on as null.
						if (id != null && title != null) {
							entry.addItem(id, title, criteria);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("item")) {
						// a closing item tag ends the parsing
						break;
					} else if (parser.getName().equals("Breadcrumb")) {
						// An entry joins the history when its Breadcrumb closes, not when its
						// Bookmark does. A Bookmark without a Breadcrumb child is therefore
						// dropped, and a second Breadcrumb in the same Bookmark appends the same
						// entry again.
						history.appendEntry(entry);
					}
				}
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads one container element whose start tag is the current event. id and parentID come from
	 * its attributes, and child tags then fill the Album until the closing container tag. With a
	 * root, the album is added to it and null is returned; with a null root, the album itself is
	 * returned. Reaching the end of the document first also returns null.
	 */
	private Album parseContainer(XmlPullParser parser, MediaContainer root) throws IOException, XmlPullParserException {
		Album album = new Album();
		album.setUniqueId(parser.getAttributeValue(null, "id"));
		album.setBaseUrl(parser.getAttributeValue(null, "parentID"));
		
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("dc:title")) {
					album.setCategory(parser.nextText());
				} else if (name.equals("dc:creator")) {
					album.setCreator(parser.nextText());
				} else if (name.equals("upnp:class")) {
					String objectClass = parser.nextText();
					album.setObjectClass(objectClass);
				} else if (name.equals("upnp:genre")) {
					album.setGenre(parser.nextText());
				} else if (name.equals("upnp:artist")) {						
					album.setArtist2(parser.nextText());
				} else if (name.equals("upnp:albumArtURI")) {
					// The profileID attribute must be read before nextText, since attributes are
					// only available while the parser sits on the start tag.
					album.setImageUrl(parser.getAttributeValue(null, "dlna:profileID"));
					album.setTitle(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("container")) {
					// applyCoverIcon runs before the album is either added to root or returned, so
					// both callers get it applied; markChanged receives the album's selected flag.
					album.applyCoverIcon();
					if (root != null) {
						root.addEntry(album);
						root.markChanged(album.isSelected());
					} else {
						return album;
					}
					break;
				}
			}
			eventType = parser.next();
		}
		return null;
	}
	
	/**
	 * Reads one item element from its start tag to the matching end tag, building a MediaTrack
	 * from the child tags. Like parseContainer, it adds the track to root and returns null, or
	 * returns the track when root is null. Each branch reads attributes before calling nextText,
	 * because they are only available on the start tag.
	 */
	private MediaTrack parseItem(XmlPullParser parser, MediaContainer root) throws IOException, XmlPullParserException {
		MediaTrack audioItem = new MediaTrack();
		audioItem.setUniqueId(parser.getAttributeValue(null, "id"));
		audioItem.setBaseUrl(parser.getAttributeValue(null, "parentID"));
		
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				
				if (name.equals("dc:title")) {
					audioItem.setCategory(parser.nextText());
				} else if (name.equals("dc:creator")) {
					audioItem.setCreator(parser.nextText());
				} else if (name.equals("dc:date")) {
					audioItem.setReleaseDate(parser.nextText());
				} else if (name.equals("upnp:class")) {
					String objectClass = parser.nextText();
					audioItem.setObjectClass(objectClass);
				} else if (name.equals("upnp:artist")) {
					// Performer is matched case-sensitively and the other roles ignoring case;
					// trackartist and artist also count as performers. Any other role leaves the
					// text unread, and the loop steps over it.
					String role = parser.getAttributeValue(null, "role");
					if (role != null) {
						if (role.equals("Performer")) {
							audioItem.addArtist(parser.nextText());
						} else if (role.equalsIgnoreCase("Conductor")) {
							audioItem.setConductor(parser.nextText());
						} else if (role.equalsIgnoreCase("AlbumArtist")) {
							audioItem.setAlbumArtist2(parser.nextText());
						} else if (role.equalsIgnoreCase("Composer")) {
							audioItem.addComposer(parser.nextText());
						} else if (role.equalsIgnoreCase("trackartist")) {
							audioItem.addArtist(parser.nextText());
						} else if (role.equalsIgnoreCase("artist")) {
							audioItem.addArtist(parser.nextText());
						}
					} else {
						audioItem.addArtist(parser.nextText()); //No role assigned, assume performer
					}
				} else if (name.equals("upnp:author")) {
					// Only a Composer role is used; an author tag without a role, or with any
					// other role, is ignored.
					String role = parser.getAttributeValue(null, "role");
					if (role != null) {
						if (role.equals("Composer")) {
							audioItem.addComposer(parser.nextText());
						}
					}
				} else if (name.equals("upnp:albumArtURI")) {
					audioItem.setImageUrl(parser.getAttributeValue(null, "dlna:profileID"));
					audioItem.setTitle(parser.nextText());
				} else if (name.equals("upnp:album")) {
					audioItem.setAlbum2(parser.nextText());
				} else if (name.equals("upnp:genre")) {
					audioItem.setGenre(parser.nextText());
				} else if (name.equals("upnp:originalTrackNumber")) {
					audioItem.setTrackNumber2(parser.nextText()); 
				} else if (name.equals("bralavio_location")) { 
					audioItem.setLocation(parser.nextText());
				} else if (name.equals("bralavio_description")) {
					audioItem.setDescription(parser.nextText());
				} else if (name.equals("bralavio_bookmark")) {
					audioItem.setSubtitle2(parser.nextText());
				} else if (name.equals("res")) {
					AudioInfo item = new AudioInfo();
					item.setByteRate(parser.getAttributeValue(null, "bitrate"));
					item.setBitDepth(parser.getAttributeValue(null,"bitsPerSample"));
					item.setDuration(parser.getAttributeValue(null, "duration"));
					item.setMimeType(parser.getAttributeValue(null, "protocolInfo"));
					item.setChannels(parser.getAttributeValue(null,"nrAudioChannels"));
					item.setSampleRate(parser.getAttributeValue(null, "sampleFrequency"));
					item.setSize(parser.getAttributeValue(null,"size"));
					// The text content of res is stored as the url, mirroring how
					// createItemElementDetailed writes it.
					item.setUrl(parser.nextText());
					audioItem.addResource(item);
				} else if (name.equals("torleniaID")) {
					String service = parser.getAttributeValue(null, "service");
					String type = parser.getAttributeValue(null, "type");
					audioItem.setSource(new ContentId(service, type, parser.nextText()));
				} else if (name.equals("description")) {
					audioItem.setMediaUrl(parser.nextText());
				} else if (name.equals("largeAlbumArtURI")) {
					audioItem.setDisplayTitle(parser.nextText());
				} else if (name.equals("slogan")) {
					audioItem.setAlbum(parser.nextText());
				} else if (name.equals("torleniaArtist")) {
					audioItem.setYear(parser.nextText());
				} else if (name.equals("torleniaArtistDesc")) {
					audioItem.setTrackNumber(parser.nextText());
				} else if (name.equals("torleniaAlbum")) {
					audioItem.setArtist(parser.nextText());
				} else if (name.equals("torleniaAlbumDesc")) {
					audioItem.setSubtitle(parser.nextText());
				} else if (name.equals("torleniaRelease")) {
					audioItem.setTimestamp(Long.parseLong(parser.nextText()));
				} else if (name.equals("torleniaAudioFormat")) {
					audioItem.setFormat(parser.nextText());
				} else if (name.equals("torleniaAction")) {
					String articleid = parser.getAttributeValue(null, "torleniaID");
					String service = parser.getAttributeValue(null, "service");
					String type = parser.getAttributeValue(null, "type");
					String url = parser.getAttributeValue(null, "url");
					// The torleniaAction attributes rebuild the ContentId, and the element text
					// becomes the request title, matching what createItemElementDetailed writes.
					audioItem.putFilter(new UrlRequest(new ContentId(service,type,articleid), parser.nextText(),url));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("item")) {
					if (root != null) {
						// loadAlbumArt is called only when the track is added to a root; a track
						// returned to a caller with a null root has not had it called.
						audioItem.loadAlbumArt();
						root.markChanged(true);
						root.addTrack(audioItem);
					} else {
						return audioItem;
					}
					break;
				}
			}
			eventType = parser.next();
		}
		
		return null;
	}
	
}
