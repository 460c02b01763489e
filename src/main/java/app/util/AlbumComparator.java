/*
 * Orders MediaTrack objects by getAlbum2; compare casts both arguments and delegates to
 * compareNames.
 */
package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Raw Comparator. Anything other than a MediaTrack causes a ClassCastException.
 */
public class AlbumComparator implements Comparator {
    public int compareNames(MediaTrack first, MediaTrack second) {
        // Here "Zebra" sorts after "apple", whereas case-sensitive String.compareTo would put it
        // first.
        String firstValue = first.getAlbum2();
        String secondValue = second.getAlbum2();
        // Case-insensitive album order. Nulls sort first, and two nulls are equal.
        return firstValue == secondValue ? 0 : (firstValue == null ? -1 : (secondValue == null ? 1 : firstValue.compareToIgnoreCase(secondValue)));
    }

    public int compare(Object first, Object second) {
        return this.compareNames((MediaTrack)first, (MediaTrack)second);
    }
}
