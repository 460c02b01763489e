package app.media.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.torlenia.login.model.ContentId;
import app.client.AppSettings;

public class Album extends MediaItem implements Serializable {

    private String genre;
    private String artist2;
    
    public Album() {
        super();
    }

    public Album(String id) {
        super(id);
    }
    
    public Album(ContentId contentId) {
	super(contentId);
    }

    /**
     * When coverMode is 3 or enabled is set, the item is always selected. Its path is the title, or
     * else a fallback: "noCover" for albums and "folderIcon" for others. Level 0 clears the path
     * and the selection. Level 1 keeps only albums. Level 2 keeps albums always, and other items
     * only when they have a title. Any other level changes nothing.
     */
    public void applyCoverIcon() {
	if(AppSettings.coverMode == 3 || AppSettings.enabled) {
	    if (isAlbum()) {
		if (getTitle() != null) {
		    setPath(getTitle());
		} else {
		    setPath("noCover");
		}
	    } else {
		if (getTitle() != null)
		    setPath(getTitle());
		else
		    setPath("folderIcon");
	    }
	    setSelected(true);

	} else {
	    if (AppSettings.coverMode == 0) {
		setPath(null);
		setSelected(false);
	    } else if (AppSettings.coverMode == 1) {
		if (isAlbum()) {
		    if (getTitle() != null) {
			setPath(getTitle());
		    } else {
			setPath("folderIcon");
		    }
		    setSelected(true);

		} else {
		    setPath(null);
		    setSelected(false);
		}
	    } else if (AppSettings.coverMode == 2) {
		if (isAlbum()) {
		    if (getTitle() != null) {
			setPath(getTitle());
		    } else {
			setPath("folderIcon");
		    }
		    setSelected(true);

		} else {
		    if (getTitle() != null) {
			setPath(getTitle());
			setSelected(true);
		    } else {
			setPath(null);
			setSelected(false);
		    }
		}
	    }
	}
    }

    /**
     * LinkedHashMap keeps the insertion order, and that order is the display order of the details.
     */
    public Map getDetails() {
        Map details = new LinkedHashMap();
        MediaItem.putIfNotEmpty(details, "TITLE", getCategory());
        MediaItem.putIfNotEmpty(details, "ARTIST", getArtist2());
        MediaItem.putIfNotEmpty(details, "GENRE", getGenre());
        MediaItem.putIfNotEmpty(details, "DESCRIPTION", getMediaUrl());
        MediaItem.putIfNotEmpty(details, "SOLGAN", getAlbum());
        MediaItem.putIfNotEmpty(details, "RELEASE", getFormattedDate());
        MediaItem.putIfNotEmpty(details, "ALBUM_INFO", getSubtitle());
        MediaItem.putIfNotEmpty(details, "ARTIST_INFO", getTrackNumber());
        return details;
    }
    
    /**
     * Falls back to the creator, then to "", so this never returns null.
     */
    public String getArtist2() {
        String artist = artist2;
        if (artist == null) {
            if (getCreator() != null) artist = getCreator();
            else artist = "";
        }
    	return artist;
    }
    
    public String getGenre() {
        return genre;
    }
    
    /**
     * Sourced albums get the full detail map. Other albums get only title, artist and genre.
     */
    @Override
    public Map toDetailMap() {
	if (this.hasSource()) {
	    return this.getDetails();
	} 
	LinkedHashMap map = new LinkedHashMap();
	MediaItem.putIfNotEmpty(map, "TITLE", this.getCategory());
	MediaItem.putIfNotEmpty(map, "ARTIST", this.getArtist2());
	MediaItem.putIfNotEmpty(map, "GENRE", this.getGenre());
	return map;
    }	

    public void setArtist2(String artist2) {
        this.artist2 = artist2;
    }

	/**
	 * The markup depends on enabled and coverMode. Albums add an artist line, and other items show
	 * only the bold category.
	 */
	public String toString() {
		String artist = getArtist2();
		if (AppSettings.enabled) {
			if (isAlbum()) {
				return "<html><p align=\"center\"><b>" + getCategory() + "</b></p><p align=\"center\">" + artist
						+ "</p></html>";
			} else {
				return "<html><p align=\"center\"><b>" + getCategory() + "</b></p></html>";
			}
		} else {
			if (isAlbum())
			    if (AppSettings.coverMode == 0)
				return "<html><b>" + getCategory() + "</b> - " + artist + "</html>";
			    else
			        return "<html><p><b>" + getCategory() + "</b></p>" + artist + "</html>";
			else
				return "<html><p align=\"center\"><b>" + getCategory() + "</b></p></html>";
		}
	}
    
    public void setGenre(String genre) {
        this.genre = genre;
    }
}
