/*
 * Wraps one MediaItem with a saved position, which starts at 0, for the browse history. The id,
 * URL and title accessors return "", null or "no Title" when no item is set, as after the
 * no-argument constructor.
 */
package app.media.model;

import app.client.AppSettings;

public class HistoryEntry {
    private MediaItem item;
    private int position;

    public HistoryEntry(MediaItem item) {
	this.item = item;
	position = 0;
    }

    public HistoryEntry() {
    }

    public MediaItem getItem() {
	return item;
    }

    public String getId() {
	return item != null ? item.getUniqueId() : "";
    }

    public int getPosition() {
	return position;
    }

    public String getUrl() {
	return item != null ? item.getLastUrl() : null;
    }

    /**
     * Titles shorter than AppSettings.historyLimit pass through; longer ones are cut and get
     * "...". For example, a limit of 10 and a 12-character title keep min(10, 9) = 9 characters
     * plus "...".
     */
    public String getShortTitle() {
	String title = item.getCategory();
        if (title.length() < AppSettings.historyLimit)
            return title;
        else
            return title.substring(0, Math.min(AppSettings.historyLimit,
                            title.length() - 3)) + "...";
    }

    public String getTitle() {
	return item != null ? item.getCategory() : "no Title";
    }

    public void setPosition(int position) {
	this.position = position;
    }

    public void setTitle(String title) {
    }
}
