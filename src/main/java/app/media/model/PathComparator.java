/*
 * Orders navigation entries by display path with String.compareTo, which is case-sensitive.
 */
package app.media.model;

import java.util.Comparator;

class PathComparator implements Comparator<NavigationEntry> {
    public int compare(NavigationEntry a, NavigationEntry b) {
        return a.getDisplayPath().compareTo(b.getDisplayPath());
    }

    PathComparator(NavigationHistory history) {
    }
}
