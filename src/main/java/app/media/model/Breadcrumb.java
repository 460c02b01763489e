/*
 * Immutable holder of one bookmark step whose three fields are each exposed under several getter
 * names: id, unique id and label are the same value, as are title and category, and search
 * criteria and last URL.
 */
package app.media.model;

/**
 * One step of a bookmarked path: the id of the entry (server UDN, container id or page URL), its
 * title, and the search criteria or page URL it was opened with (null when none).
 */
public class Breadcrumb {
    private String id;
    private String title;
    private String url;

    public Breadcrumb(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return id;
    }

    public String getLabel() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return title;
    }

    public String getSearchCriteria() {
        return url;
    }

    public String getLastUrl() {
        return url;
    }
}
