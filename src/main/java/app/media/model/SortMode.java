/*
 * Sort choices, shown through translations keyed by each constant's name.
 */
package app.media.model;

import app.localization.Messages;

public enum SortMode {
    SORT_NONE, SORT_ARTIST_ALBUM_TRACK, SORT_ALBUM_TRACK;


    public String toString() {
        return Messages.translate(name().toString());
    }

}
