/*
 * Holds one saved navigation path: a label, a path string, a selected flag and a list of
 * Breadcrumb items. The stack constructor adds one breadcrumb per HistoryEntry, in stack order,
 * from its id, title and URL. It takes the label from the top entry's item, so the stack must hold
 * at least one entry with an item.
 */
package app.media.model;

import java.util.ArrayList;
import java.util.List;

import app.client.AppSettings;

public class NavigationEntry {
    private String label     = "";
    private String path      = "";

    private boolean selected = false;

    private List items;

    public NavigationEntry() {
	items = new ArrayList();
    }
    
    /**
     * Copies the given list, so adding to this entry's items does not change the caller's list.
     */
    public NavigationEntry(List items) {
        this.items = new ArrayList(items);
    }

    public NavigationEntry(HistoryStack stack, String path) {
	this.items = new ArrayList();
	for(HistoryEntry entry : stack) {
	    items.add(new Breadcrumb(entry.getId(), entry.getTitle(), entry.getUrl()));
	}
	this.label = stack.top().getItem().getTitle();
	this.path  = path;
    }
    
    public void addItem(String id, String title, String url) {
	Breadcrumb item = new Breadcrumb(id, title, url);
	items.add(item);
    }

    public void setPath(String path) {
	this.path = path;
    }
    
    /**
     * Label of the second breadcrumb, or "" when there are fewer than two.
     */
    public String getSecondLabel() {
	List items = getItems();
	return items.size() > 1 ? ((Breadcrumb) items.get(1)).getLabel() : "";
    }

    /**
     * Same cut as HistoryEntry's short title. With a limit of 10, a 15-character path keeps
     * min(10, 12) = 10 characters plus "...".
     */
    public String getDisplayPath() {
        if (path.length() < AppSettings.historyLimit)
            return path;
        else
            return path.substring(0, Math.min(AppSettings.historyLimit,
                            path.length() - 3)) + "...";
    }
    
    public String getPath() {
	return path != null ? path : "";
    }
    public boolean isSelected() {
	return selected;
    }
    public String toString() {
	return getDisplayPath();
    }

    public List getItems() {
        return items;
    }

    public String getLabel() {
	return label != null ? label : "";
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
