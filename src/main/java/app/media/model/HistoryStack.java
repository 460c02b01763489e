/*
 * Keeps HistoryEntry objects as a browse stack, with every operation guarded by a private lock.
 * current holds the entry last removed by pop, or the top left by truncateToRoot.
 */
package app.media.model;

import java.util.ArrayList;

public class HistoryStack extends ArrayList<HistoryEntry> {
    private HistoryEntry current;
    private final Object lock = new Object();

    public HistoryStack() {
	current = new HistoryEntry();
    }

    public void push(HistoryEntry entry) {
	synchronized (lock) {
	    // A push with the same id as current re-adds that stored object, so its saved position
	    // comes back after a pop.
	    if (current.getId().equals(entry.getId()))
		add(current);
	    else
		add(entry);
	}
    }

    public HistoryEntry pop() {
	synchronized (lock) {
	    HistoryEntry entry = null;
	    // Needs two entries: it removes the top, keeps it as current and returns the new top.
	    // Otherwise it returns null.
	    if (size() > 1) {
		int index = size() - 1;
		current = get(index);
		remove(index);
		entry = get(index - 1);
	    }
	    return entry;
	}
    }

    public HistoryEntry top() {
	synchronized (lock) {
	    return size() > 0 ? get(size() - 1) : null;
	}
    }

    public HistoryEntry previous() {
	synchronized (lock) {
	    return size() > 1 ? get(size() - 2) : null;
	}
    }

    public void truncateToRoot() {
	synchronized (lock) {
	    int idx = -1;
	    for (int i = 0; i < size(); i++) {
		if (get(i).getItem().hasLastUrl()) {
		    idx = i;
		    break;
		}
	    }
	    // If the first item with a last URL is at index 0, or no item has one, nothing is removed.
	    if (idx > 0) {
		subList(idx, size()).clear();
		current = get(size() - 1);
	    }
	}
    }
}
