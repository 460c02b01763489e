/*
 * compare casts to MediaTrack and calls compareRanks. compareRanks handles nulls by reference,
 * subtracts the parsed integers, and falls back to compareNonIntegers when either value fails to
 * parse.
 */
package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Orders tracks numerically by track number, with nulls sorting first and values that aren't
 * integers last.
 */
public class TrackNumberComparator implements Comparator {
    public int compareRanks(MediaTrack first, MediaTrack second) {
        String firstValue = first.getTrackNumber2();
        String secondValue = second.getTrackNumber2();
        // Reference equality catches two nulls and the same String instance. Equal text held in
        // different instances still reaches the numeric path and yields 0 there.
        if (firstValue == secondValue) {
            return 0;
        } else if (firstValue == null) {
            return -1;
        } else if (secondValue == null) {
            return 1;
        } else {
            int result = 0;

            try {
                // For example, "3" against "12" gives -9.
                result = Integer.valueOf(firstValue) - Integer.valueOf(secondValue);
            } catch (NumberFormatException ignored) {
                result = compareNonIntegers(firstValue, secondValue);
            }

            return result;
        }
    }

    /**
     * For a pair of which at least one isn't an integer: an integer sorts before a value that
     * isn't one, and two such values compare as text, "12" before "A1" before "B".
     */
    static int compareNonIntegers(String firstValue, String secondValue) {
        // This text order is kept only when neither value parses; otherwise one of the assignments
        // below replaces it.
        int result = firstValue.compareTo(secondValue);
        try {
            Integer.valueOf(firstValue);
            result = -1;
        } catch (NumberFormatException firstIsText) {
        }
        // For "A1" against "12", the first test leaves the text result and this one sets it to 1,
        // putting "12" first.
        try {
            Integer.valueOf(secondValue);
            result = 1;
        } catch (NumberFormatException secondIsText) {
        }
        return result;
    }

    public int compare(Object first, Object second) {
        return this.compareRanks((MediaTrack)first, (MediaTrack)second);
    }
}
