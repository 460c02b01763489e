/*
 * Sorts MediaTrack objects by getAlbumArtist2 through compareStrings, which compare calls after
 * casting both arguments.
 */
package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Raw Comparator over MediaTrack. Anything else causes a ClassCastException.
 */
public class AlbumArtistComparator implements Comparator {
    public int compareStrings(MediaTrack first, MediaTrack second) {
        // For "abba" against "ABBA" the result is 0, so a stable sort keeps such tracks in their
        // input order.
        String firstValue = first.getAlbumArtist2();
        String secondValue = second.getAlbumArtist2();
        // Case-insensitive album-artist order. Nulls sort first, and two nulls are equal.
        return firstValue == secondValue ? 0 : (firstValue == null ? -1 : (secondValue == null ? 1 : firstValue.compareToIgnoreCase(secondValue)));
    }

    public int compare(Object first, Object second) {
        return this.compareStrings((MediaTrack)first, (MediaTrack)second);
    }
}
