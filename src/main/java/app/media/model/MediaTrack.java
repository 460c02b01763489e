/*
 * Models a playable item that is built either from a list of AudioInfo resources or from a
 * ContentId source. mediaKind, set by setObjectClass, chooses how duration, bitrate, URL and
 * details are derived. hasSource switches several getters to the source path and the
 * comma-separated format string. Resource 0 is the primary one, and the NullSafeList yields null
 * while empty, so getters test resources.get(0) before casting. toDetailMap and getDetails build
 * ordered label maps, and toDidlXml serializes the item as DIDL-Lite through PlaylistXmlManager.
 */
package app.media.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.torlenia.login.TorleniaManager;
import app.torlenia.login.model.ContentId;
import app.client.AppSettings;
import app.util.PlaylistXmlManager;

public class MediaTrack extends MediaItem implements Serializable {
    public MediaTrack() {
        setExpanded(true);
        // The resource list must exist before addResource or any getter that reads resources runs,
        // so the source constructor calls this() first.
        resources = new NullSafeList(this);
    }

    /**
     * Stores the URL through setUrl. getResourceUrlAt reads it back through getUrl.
     */
    private void addDefaultResource() {
        AudioInfo info = new AudioInfo();
        info.setByteRate("");
        info.setBitDepth("16");
        // The resource list is still empty here, so getDuration caches "" as the duration. It
        // keeps returning "" until setDuration replaces it.
        info.setDuration(getDuration());
        info.setMimeType("torlenia:*:*:*;DLNA.ORG_CI=0");
        info.setChannels("2");
        info.setSampleRate("44100");
        info.setSize("");
        info.setUrl(getUrl());
        addResource(info);

    }
    
    public MediaTrack(ContentId source) {
        this();
        // The source must be set before addDefaultResource, because that method's getUrl and
        // getDuration calls depend on hasSource.
        setSource(source);
        addDefaultResource();
        
    }

    protected String genre;
    protected String conductor;
    protected String composer;
    protected String album2;
    protected String albumArtist2;
    protected String artist3;
    protected String releaseDate;
    protected NullSafeList resources;
    protected String trackNumber2;
    /**
     * -1 until setObjectClass assigns a kind: 0 audio, 1 image, 2 video, 3 audio broadcast. The
     * duration, bitrate, sampling and URL getters branch on it.
     */
    protected int mediaKind = -1;

    /**
     * Cache filled by the first getDuration call or by setDuration. Once it is non-null, the
     * resources are not consulted again.
     */
    protected String duration = null;
    private String format;
    private String location;
    private String description;
    private String subtitle2;

    public void setDuration(String duration) {
        if(hasSource()) {
            this.duration = duration;
            // For source tracks the default resource's duration is kept in step. A null resource
            // 0, when the list is empty, is skipped.
            AudioInfo info = (AudioInfo) (getResources().get(0));
            if (info != null) {
                info.setDuration(duration);
            }
        } else {
            this.duration = duration;
        }
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTrackNumber2(String trackNumber2) {
        this.trackNumber2 = trackNumber2;
    }

    /**
     * Repeated calls join names with " | ". Adding "A" and then "B" gives "A | B".
     */
    public void addArtist(String artist3) {
        if (this.artist3 != null)
            this.artist3 = this.artist3 + " | " + artist3;
        else
            this.artist3 = artist3;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    @Override
    public boolean isSourceReady() {
	String uri = getUrl();
	if(uri.startsWith("torlenia://deezer")) {
	    if(uri.endsWith(":flow")) {
		return true;
	    } else if (uri.contains("/track/")) {
		if(uri.contains(":program:")) {
		    return true;
		} else if(uri.contains(":artist:")) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Items without a source are always selectable. Source-backed items need a unique id.
     */
    public boolean isSelectable() {
	return !hasSource() || getUniqueId() != null;
    }

    /**
     * Runs only for images whose title is still null, and stores the chosen resource URL in title.
     */
    public void loadAlbumArt() {
        if (mediaKind == 1 && title == null) {
            // prefer a JPEG_SM resource by mime type, then by URL
            Iterator i = resources.iterator();
            AudioInfo info;
            String meta = "";
            do {
                if(!i.hasNext())
                    break;
                info = (AudioInfo) i.next();
                if(info.getMimeType().contains("JPEG_SM")) {
                    meta = info.getUrl();
                    break;
                }
            } while (true);
            // The URL pass runs only when the mime-type pass found nothing, so a mime-type match
            // wins.
            if (meta.equals("")) {
                i = resources.iterator();
                do {
                    if(!i.hasNext())
                        break;
                    info = (AudioInfo) i.next();
                    if (info.getUrl().contains("JPEG_SM")){
                        meta = info.getUrl();
                        break;
                                        }
                } while (true);
            }
            // title becomes "" when no resource matches, so later calls do nothing because title
            // is no longer null.
            title = meta;
        }
    }

    public String getFormat() {
        return format;
    }
    /**
     * The LinkedHashMap keeps insertion order, which is the order the labels are listed in.
     * toDetailMap returns this map for source tracks that are not audio broadcasts.
     */
    public Map getDetails() {
        Map details = new LinkedHashMap();
        MediaItem.putIfNotEmpty(details, "STREAMING_SERVICE", getStreamingService());
        MediaItem.putIfNotEmpty(details, "TITLE", getCategory());
        MediaItem.putIfNotEmpty(details, "ARTIST", getArtist3());
        MediaItem.putIfNotEmpty(details, "DURATION", getDisplayDuration());
        MediaItem.putIfNotEmpty(details, "ALBUM", getAlbum2());
        MediaItem.putIfNotEmpty(details, "GENRE", getGenre());
        MediaItem.putIfNotEmpty(details, "RELEASE", getFormattedDate());
        MediaItem.putIfNotEmpty(details, "CONDUCTOR", getConductor());
        MediaItem.putIfNotEmpty(details, "COMPOSER", getComposer());
        MediaItem.putIfNotEmpty(details, "ALBUM_ARTIST", getAlbumArtistOrArtist());
        MediaItem.putIfNotEmpty(details, "ORIGINAL_TRACK_NUMBER", getTrackNumber2());
        MediaItem.putIfNotEmpty(details, "DESCRIPTION", getMediaUrl());
        MediaItem.putIfNotEmpty(details, "SOLGAN", getAlbum());
        MediaItem.putIfNotEmpty(details, "ARTIST_INFO", getTrackNumber());
        MediaItem.putIfNotEmpty(details, "ALBUM_INFO", getSubtitle());
        return details;
    }

    public String getAlbum2() {
        return album2;
    }

    public String getAlbumArtist2() {
        return albumArtist2;
    }

    /**
     * Falls back to the accumulated artist string when no album artist is set.
     */
    public String getAlbumArtistOrArtist() {
        return albumArtist2 != null ? albumArtist2 : artist3;
    }

    /**
     * Source tracks return "FLAC" for any FLAC format, "" for none, or the format with ", " turned
     * into " | " (for example, "MP3, 320 kbps" gives "MP3 | 320 kbps"). Other tracks join the
     * format name, bitrate and sampling frequency with " | ", skipping empty parts.
     */
    public String getAudioInfo() {
        if(hasSource()) {
            if ((format != null) && (format.startsWith("FLAC")))
                return "FLAC";
            if(format == null)
                return "";
            return format.replace(", ", " | ");
        }
        String info = getFileFormat();
        if (info.equals(""))
            return "";
        String result = "" + info;
        info = getBitrate();
        if (!info.equals(""))
            result = result + " | " + info;
        info = getSamplingFrequency();
        if (!info.equals(""))
            result = result + " | " + info;
        return result;
    }

    /**
     * Returns "" when there are no resources.
     */
    public String getFirstByteRate() {
        if (resources.get(0) != null)
            return ((AudioInfo) resources.get(0)).getByteRate();
        else
            return "";
    }

    public String getBitrate() {
        if(hasSource()) {
            // For a non-FLAC source format, the second comma-separated part is the bitrate. "MP3,
            // 320 kbps" gives "320 kbps".
            if ((format != null) && !(format.split(", ")[0].equals("FLAC")))
                return format.split(", ")[1];
        }
        // Otherwise only audio (0) and broadcast (3) items report resource 0's bitrate text.
        // Images, video and unset kinds get "".
        if (resources.get(0) != null) {
            if ((mediaKind == 0) || (mediaKind == 3))
                return ((AudioInfo) resources.get(0)).getBitrateText();
        }
        return "";
    }

    public String getComposer() {
        return composer;
    }

    public String getConductor() {
        return conductor;
    }

    /**
     * Source tracks derive the date from the formatted date; other tracks use the stored
     * releaseDate field.
     */
    public String getReleaseDate() {
        if (hasSource())
            return getFormattedDate();
        else
            return releaseDate;
    }

    /**
     * The first computed value is cached, so resources added later do not change the duration.
     * Images use the image duration, and broadcasts use the "99:99:99" sentinel.
     */
    public String getDuration() {
        if (duration != null)
            return duration;
        // Checked in order: an image gets AppSettings.imageDuration, a broadcast gets the
        // sentinel, and any other kind gets resource 0's display duration. With no resources the
        // result is "".
        String xtime = (resources.get(0) != null) && (mediaKind == 1) ?
                        AppSettings.imageDuration : (resources.get(0) != null) && (mediaKind == 3) ? 
                                        "99:99:99" : (resources.get(0) != null) ? ((AudioInfo) resources.get(0)).getDisplayDuration() : "";
        // strip leading zeros and colons, keeping at least the last four characters
        if (!xtime.equals("99:99:99") && (xtime.length() > 4)) {
            int idx = 0;
            // Only the first length-4 characters may be stripped. For "0:03:25" (length 7, e = 3),
            // indices 0 to 2 are '0', ':' and '0', so the result is "3:25". "1:02:03" stops at
            // index 0 and stays unchanged.
            for(int e = xtime.length() - 4; idx < e; idx++) {
                if((xtime.charAt(idx) == '0') || (xtime.charAt(idx) == ':'))
                    continue;
                break;
            }
            if(idx > 0)
                xtime = xtime.substring(idx);

        }
        // The value is cached even when it is "". After this, only setDuration can change it.
        duration = xtime;
        return duration;
    }

    /**
     * Source tracks with a format take its first comma-separated part, for example "FLAC" from
     * "FLAC, 1411 kbps". Otherwise resource 0's format name is used, or "" with no resources.
     */
    public String getFileFormat() {
	if(hasSource() && format != null) {
	    return format.split(", ")[0];
	} else {
	    return resources.get(0) != null ? ((AudioInfo) resources.get(0)).getFormatName() : "";    
	}
    }

    public String getGenre() {
        return genre;
    }

    public String getLocation() {
        return location;
    }

    public void addResource(AudioInfo info) {
        resources.add(info);
    }

    public String getDidlXml() {
        String xml = toDidlXml(false);
        return xml != null ? xml : "";
    }

    public String getTrackNumber2() {
        return trackNumber2;
    }

    /**
     * Builds a DIDL-Lite root holding exactly one item element for this track. includeResources is
     * passed through to PlaylistXmlManager.
     */
    public String toDidlXml(boolean includeResources) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element didlElement = document.createElement("DIDL-Lite");
            // Namespace declarations go through setAttributeNS with the xmlns namespace URI, which
            // DOM requires for xmlns attributes.
            didlElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            didlElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            didlElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            didlElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
            document.appendChild(didlElement);
            Element itemElement = PlaylistXmlManager.createItemElement(document, this, 0, includeResources);
            didlElement.appendChild(itemElement);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Output is UTF-8 with no XML declaration, so the string is a bare DIDL-Lite fragment.
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(new StringWriter());
            transformer.transform(source, result);
            return result.getWriter().toString();
        } catch (Exception e) {
            // Any parser, builder or transformer failure is printed, and the method then returns
            // "".
            e.printStackTrace();
        }
        return "";
    }

    public String getArtist3() {
        return artist3;
    }

    /**
     * Turns the broadcast sentinel "99:99:99" into "" so it is never displayed.
     */
    public String getDisplayDuration() {
        String duration = getDuration();
        return duration.equals("99:99:99") ? "" : duration;
    }

    /**
     * Non-source tracks use getResourceUrlAt(0). For images that means the last resource with a
     * positive size, not necessarily resource 0.
     */
    public String getUrl() {
        if (hasSource()) {
    	return "torlenia://" + source.getPath();
        } else {
        return getResourceUrlAt(0);
        }
    }

    public ArrayList getResources() {
        return resources;
    }

    public String getDidlXmlWithResources() {
        return toDidlXml(true);
    }

    /**
     * Only audio items (kind 0) that have a resource report a sampling rate; every other case
     * returns "".
     */
    public String getSamplingFrequency() {
        return (resources.get(0) != null) && (mediaKind == 0) ? ((AudioInfo) resources.get(0)).getSampleRateText() : "";
    }

    public String getDescription() {
        return description;
    }

    /**
     * Looks up a display label for the source's provider in TorleniaManager.SERVICE_LABELS.
     */
    public String getStreamingService() {
        return (String) TorleniaManager.SERVICE_LABELS.get(source.getProvider());
    }

    /**
     * Audio broadcasts get a short station-style map even when a source is set. Other source
     * tracks reuse getDetails. The rest get the full local map with YEAR, technical fields and
     * URL.
     */
    @Override
    public Map toDetailMap() {

	LinkedHashMap map = new LinkedHashMap();
	if (this.mediaKind == 3) {
	    MediaItem.putIfNotEmpty(map, "TITLE", getCategory());
	    MediaItem.putIfNotEmpty(map, "GENRE", getGenre());
	    MediaItem.putIfNotEmpty(map, "LOCATION", getLocation());
	    MediaItem.putIfNotEmpty(map, "BITRATE", getBitrate());
	    MediaItem.putIfNotEmpty(map, "FORMAT", getFileFormat());
	    MediaItem.putIfNotEmpty(map, "DESCRIPTION", getDescription());
	    
	} else {
	    if (this.hasSource()) {
		return this.getDetails();
	    }
	    MediaItem.putIfNotEmpty(map, "TITLE", getCategory());
	    MediaItem.putIfNotEmpty(map, "ARTIST", getArtist3());
	    MediaItem.putIfNotEmpty(map, "DURATION", getDisplayDuration());
	    MediaItem.putIfNotEmpty(map, "ALBUM", getAlbum2());
	    MediaItem.putIfNotEmpty(map, "GENRE", getGenre());
	    MediaItem.putIfNotEmpty(map, "YEAR", getYear2());
	    MediaItem.putIfNotEmpty(map, "CONDUCTOR", getConductor());
	    MediaItem.putIfNotEmpty(map, "COMPOSER", getComposer());
	    MediaItem.putIfNotEmpty(map, "ALBUM_ARTIST", getAlbumArtistOrArtist());
	    MediaItem.putIfNotEmpty(map, "ORIGINAL_TRACK_NUMBER", getTrackNumber2());
	    MediaItem.putIfNotEmpty(map, "BITRATE", getBitrate());
	    MediaItem.putIfNotEmpty(map, "FORMAT", getFileFormat());
	    MediaItem.putIfNotEmpty(map, "SAMPLING_FREQUENCY", getSamplingFrequency());
	    MediaItem.putIfNotEmpty(map, "URL", getUrl());
	}
	return map;
    }

    public String getSubtitleOrEmpty() {
        return subtitle2 != null ? subtitle2 : "";
    }

    /**
     * A 10-character date such as "2020-05-17" gives "2020". Other lengths are returned unchanged,
     * and null stays null.
     */
    public String getYear2() {
        String release = getReleaseDate();
        if (release != null && release.length() == 10)
            return release.substring(0, 4);
        else
            return release;
    }

    public boolean isAudioItem() {
        return mediaKind == 0;
    }

    /**
     * Same ":flow" test that isSourceReady uses for deezer URLs.
     */
    public boolean isFlow() {
        String url = getUrl();
        return url.startsWith("torlenia://deezer") && 
                        url.endsWith(":flow");
    }

    public boolean isImage() {
        return mediaKind == 1;
    }

    /**
     * Unlike isAudioBroadcast, this also counts source-backed tracks whose source reports radio.
     */
    public boolean isBroadcast() {
	return mediaKind == 3 || (hasSource() && getSource().isRadio());
    }

    public boolean isAudioBroadcast() {
	return mediaKind == 3;
    }

    @Override
    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
        // audioBroadcast must be tested first because it shares the "object.item.audioItem"
        // prefix. A source-backed track becomes audio whatever its class, unless the class is a
        // broadcast. An unmatched class leaves mediaKind as it was.
        if (objectClass.startsWith("object.item.audioItem.audioBroadcast"))
            mediaKind = 3;
        else if (objectClass.startsWith("object.item.audioItem") || hasSource())
            mediaKind = 0;
        else if (objectClass.startsWith("object.item.imageItem"))
            mediaKind = 1;
        else if (objectClass.startsWith("object.item.videoItem"))
            mediaKind = 2;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String toString() {
        return getCategory();
    }

    public void setAlbum2(String album2) {
        this.album2 = album2;
    }

    public void setAlbumArtist2(String artistAlbum2) {
        this.albumArtist2 = artistAlbum2;
        // For source tracks, the album artist also fills the artist when no artist has been added
        // yet.
        if(hasSource() && artist3 == null) 
            artist3 = artistAlbum2;
    }

    /**
     * Overwrites resource 0's byte rate. It does nothing when there are no resources.
     */
    public void setResourceValue(String value) {
        if (resources.get(0) != null) {
            ((AudioInfo) resources.get(0)).setByteRate(value);
        }
    }

    /**
     * Joins multiple composers with " | ", the same way addArtist joins artists.
     */
    public void addComposer(String name) {
        if(composer != null) {
            composer = composer + " | " + name;
        } else {
            composer = name;
        }
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * The index only decides the null check: an empty list gives "". Non-image kinds always read
     * resource 0.
     */
    public String getResourceUrlAt(int index) {
        Object tmp = resources.get(index);
        String uri = "";
        if (tmp != null) {
            if (mediaKind != 1)
                uri = ((AudioInfo) resources.get(0)).getUrl();
            else {
                // images: take the last resource with a positive numeric size
                String jpeg;
                int value = 0;
                int largest = 0;
                // Images use the last resource with a positive numeric size, or resource 0 if
                // there is none. Non-numeric sizes are skipped.
                for (int i = 0; i < resources.size(); i++) {
                    jpeg = ((AudioInfo) resources.get(i)).getSize();
                    try {
                        // Sizes "100", "abc", "0", "50" give 0 at index 0, skip index 1, skip
                        // index 2 because it is not positive, then 3. So resource 3's URL is used.
                        value = Integer.valueOf(jpeg).intValue();
                        if (value > 0)
                            largest = i;
                    } catch (NumberFormatException e) {
                    }
                }
                uri = ((AudioInfo) resources.get(largest)).getUrl();
            }
            // A resource with no URL gives "" instead of null, so callers such as isSourceReady
            // can call string methods on the result.
            if (uri == null)
        	uri = "";
        }

        return uri;
    }
}
