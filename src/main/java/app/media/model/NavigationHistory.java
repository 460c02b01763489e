/*
 * Keeps the saved NavigationEntry list, re-sorted by display path after every add, and exposes a
 * shared instance. Each constructor call replaces that instance, so getInstance returns the most
 * recently built history and creates one only when none exists. getCurrentEntry prefers a selected
 * entry; otherwise it copies the entry whose display path is "lastRcpBookmarkPath".
 */
package app.media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NavigationHistory {

    protected List         entries;
    private static NavigationHistory instance;

    public static NavigationHistory getInstance() {
	if (instance == null)
	    instance = new NavigationHistory();
	return instance;
    }

    public NavigationHistory() {
	entries = new ArrayList();
	instance = this;
    }

    public void addEntry(HistoryStack stack, String path) {
	NavigationEntry entry = new NavigationEntry(stack, path);
	entries.add(entry);
	sortEntries();
    }

    public void removeEntry(NavigationEntry entry) {
	entries.remove(entry);
    }

    /**
     * Removes every matching entry through the iterator, because removing from the list inside the
     * loop would throw ConcurrentModificationException.
     */
    public void removeLastRcpEntries() {

	Iterator<NavigationEntry> i = entries.iterator();
	while (i.hasNext()) {
	    NavigationEntry entry = i.next();
	    if (entry.getDisplayPath().equals("lastRcpBookmarkPath"))
		i.remove();
	}
    }
    
    public void clearEntries() {
	entries.clear();
    }

    public void sortEntries() {
	Collections.sort(entries, new PathComparator(this));
    }

    /**
     * Returns the first selected entry in sorted order, or null when nothing is selected and no
     * bookmark entry exists.
     */
    public NavigationEntry getCurrentEntry() {
	NavigationEntry entry = null;
        for(Object i: entries) {
            entry = (NavigationEntry) i;
           	if(entry.isSelected())
           	    break;
           	else
           	    entry = null;
        }
        // no selected entry: fall back to a copy of the last RCP bookmark entry
        if (entry == null) {
            for(Object i: entries) {
        	entry = (NavigationEntry) i;
        	if (entry.getDisplayPath().equals("lastRcpBookmarkPath")){
        	    // The copy carries only the breadcrumb items. Its label and path are "", it is not
        	    // selected, and changing its list leaves the stored entry's list unchanged.
        	    entry = new NavigationEntry(new ArrayList(entry.getItems()));
        	    break;
        	} else
        	    entry = null;
            }
        }
        return entry;
    }

    public void appendEntry(NavigationEntry newEntry) {
	entries.add(newEntry);
	sortEntries();
    }

    public List getEntries() {
	return entries;
    }
}
