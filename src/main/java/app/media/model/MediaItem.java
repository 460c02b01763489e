/*
 * Base model for any browsable entry: a set of metadata strings, UI flags (enabled, selected,
 * expanded) and an optional ContentId source. Several predicates derive their answer from that
 * source, and the children list holds UrlRequest filters keyed by URL. toDetailMap builds an
 * ordered key/value view, skipping empty values, and subclasses override it to show their own
 * details.
 */
package app.media.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.UrlRequest;

public class MediaItem {
    protected String uniqueId;
    protected String baseUrl;
    protected String creator;
    protected String title;
    protected String displayTitle;
    protected String imageUrl;
    private String lastUrl = null;
    protected String label;
    /**
     * Long.MIN_VALUE means no date; getFormattedDate then returns null.
     */
    protected Long timestamp = Long.MIN_VALUE;
    protected String path;
    protected String mediaUrl;
    protected ContentId source;
    protected String album;
    protected String artist;
    protected String subtitle;
    protected String year;
    protected String trackNumber;
    protected String albumArtist;
    /**
     * Holds UrlRequest filters added through putFilter; getChildren returns this live list.
     */
    private List children = new ArrayList<>();
    protected String info;
    protected String comment;
    protected boolean enabled  = true;
    protected boolean selected = false;
    protected boolean expanded = false;
    protected String objectClass = "";
    protected String category = "";


    public MediaItem() {}


    public boolean isEnabled() {
        return enabled;
    }


    public boolean hasInfo() {
        // Text of three characters or fewer does not count as info.
        return (info != null) && (info.length() > 3);
    }


    public boolean isEmptySource() {
        if (source == null) return true;
        // A missing source counts as empty; otherwise ContentId.isCollection decides.
        return source.isCollection();
    }


    public boolean isSorting() {
        return source != null && source.getAction().equals("sorting");
    }


    public boolean isAlbum() {
        // The default objectClass "" matches neither test; a UPnP class such as
        // "object.container.album.musicAlbum" matches the first.
        return (objectClass.contains("musicAlbum") || objectClass.endsWith("torlenia.album"));
    }


    public boolean hasLastUrl() {
        return lastUrl != null;
    }


    public boolean isSelected() {
        return selected;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public boolean isSourceReady() {
        if (hasSource()) {
            return getSource().isFlow();
        }

        return false;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public ContentId getSource() {
        return source;
    }


    public String getSubtitle() {
        return this.subtitle;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setTitle(String title) {
        this.title = title;
        // Setting the title also overwrites path, so a different path must be set after the title.
        setPath(title);
    }


    public void setCreator(String creator) {
        this.creator = creator;
    }


    public String getTitle() {
        return title;
    }


    public Map toDetailMap() {
        LinkedHashMap map = new LinkedHashMap();
        // The "TITLE" entry is taken from the category, not from title. A null creator becomes "",
        // so putIfNotEmpty leaves it out.
        putIfNotEmpty(map, "TITLE", getCategory());
        putIfNotEmpty(map, "CREATOR", getCreator() != null ? getCreator() : "");
        return map;
    }


    public String getCreator() {
        return creator;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }


    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }


    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }


    public String getPath() {
        return path;
    }


    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public String getComment() {
        return (comment == null) ? "" : comment;
    }


    public String getInfo() {
        return info;
    }


    public String getMediaUrl() {
        return mediaUrl;
    }


    public String getUniqueId() {
        return uniqueId;
    }


    public String getDisplayTitle() {
        // Falls back to the raw title when no display title was set.
        return this.displayTitle == null ? this.title : this.displayTitle;
    }


    public String getBaseUrl() {
        return baseUrl;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public Long getTimestamp() {
        return timestamp;
    }


    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }


    public String getFormattedDate() {
        // The timestamp is in seconds, so it is scaled to milliseconds for Date; 86400 gives
        // "02.01.1970" when the default time zone is UTC.
        if (timestamp == Long.MIN_VALUE) return null;
        final java.text.DateFormat df = new java.text.SimpleDateFormat("dd.MM.yyyy");
        return df.format(new Date(timestamp * 1000L));
    }


    public String toString() {
        return label;
    }


    public String getLastUrl() {
        return lastUrl;
    }


    public String getAlbum() {
        return album;
    }


    public String getCategory() {
        return category;
    }


    public String getObjectClass() {
        return objectClass;
    }


    public boolean hasSource() {
        return source != null;
    }


    public boolean hasSourceAndMediaUrl() {
        return (source != null) && (mediaUrl != null);
    }


    protected static void putIfNotEmpty(Map map, String key, String value) {
        // Null and empty values are skipped, so a detail map holds only filled keys, in insertion
        // order.
        if ((value != null) && (value.length() > 0))
            map.put(key, value);
    }


    public String getArtist() {
        return artist;
    }


    public void setYear(String year) {
        this.year = year;
    }


    public String getYear() {
        return year;
    }


    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }


    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }


    public String getTrackNumber() {
        return trackNumber;
    }


    public String getAlbumArtist() {
        return albumArtist;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public void setInfo(String info) {
        this.info = info;
    }


    public void setArtist(String artist) {
        this.artist = artist;
    }


    public void putFilter(UrlRequest filter) {
        // A filter with the same URL replaces the older one; the replacement goes to the end of
        // the list.
        for (UrlRequest value:(List<UrlRequest>)children) {
            if (value.getUrl().equals(filter.getUrl())) {
                children.remove(value);
                // Leaving the loop right after the removal keeps the for-each from going on over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
        children.add(filter);
    }


    public void setSource(ContentId source) {
        this.source = source;
    }


    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    public MediaItem(ContentId item) {
        this();
        setSource(item);
    }


    public MediaItem(String objectClass) {
        this();
        this.objectClass = objectClass;
    }


    public List getChildren() {
        return children;
    }


    public void setAlbum(String album) {
        this.album = album;
    }

}
