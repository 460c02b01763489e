/*
 * Compares two tracks by their getYear2 strings for sorting. The raw Comparator method casts both
 * arguments to MediaTrack and delegates to compareValues.
 */
package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Orders tracks numerically by year, with nulls sorting first and values that aren't integers
 * last.
 */
public class YearComparator implements Comparator {
    /**
     * Two null years, or the same string instance, compare equal, and a null year sorts before any
     * non-null one. Passing anything other than a MediaTrack to compare throws ClassCastException.
     */
    public int compareValues(MediaTrack first, MediaTrack second) {
        String firstValue = first.getYear2();
        String secondValue = second.getYear2();
        if (firstValue == secondValue) {
            return 0;
        } else if (firstValue == null) {
            return -1;
        } else if (secondValue == null) {
            return 1;
        } else {
            int result = 0;

            // If either string fails to parse, both strings go to compareNonIntegers.
            try {
                // For example, "1999" against "2001" gives -2.
                result = Integer.valueOf(firstValue) - Integer.valueOf(secondValue);
            } catch (NumberFormatException ignored) {
                // A year that isn't an integer sorts after the integers, among such years as
                // text: "2001" before "2001-05" before "unknown".
                result = TrackNumberComparator.compareNonIntegers(firstValue, secondValue);
            }

            return result;
        }
    }

    public int compare(Object first, Object second) {
        return this.compareValues((MediaTrack)first, (MediaTrack)second);
    }
}
