/*
 * Plain holder of a content id, a title and a URL. The no-argument constructor leaves all three
 * null, and with no setters such an instance stays empty.
 */
package app.torlenia.login.model;

/**
 * A request offered for an entry, e.g. an item of its popup menu: the id of the action, its title
 * and the URL to request.
 */
public class UrlRequest {

	private ContentId contentId;
	private String title;
	private String url;

	public UrlRequest() {
	}

	public UrlRequest(ContentId contentId, String title, String url) {
		this.contentId = contentId;
		this.title = title;
		this.url = url;
	}

	public ContentId getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
