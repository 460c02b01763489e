package app.media.model;

/**
 * Metadata holder for one media entry, with a back-reference to its parent MediaTrack.
 */
public class MediaItem2 {
    private String album;
    private String artist;
    private String genre;
    protected String id;
    private String imageUrl;
    private MediaTrack parent;
    private String title;
    private String url;

    /**
     * The id is set only here. Every other field stays null until its setter is called.
     */
    public MediaItem2(String id) {
        this.id = id;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Returns null until setParent has been called.
     */
    public MediaTrack getParent() {
        return this.parent;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setUrl(String url, String extra) {
        this.url = url;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setParent(MediaTrack parent) {
        this.parent = parent;
    }

    public void setImageUrl(String imageUrl, String extra) {
        this.imageUrl = imageUrl;
    }

    public void touch(String value) {
    }
}
