package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Orders tracks numerically by year, with nulls sorting first.
 */
public class ValueComparator implements Comparator {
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

            try {
                // If either year isn't an integer, the pair compares as equal. For example, "1999"
                // against "2001" gives -2.
                result = Integer.valueOf(firstValue) - Integer.valueOf(secondValue);
            } catch (NumberFormatException ignored) {
            }

            return result;
        }
    }

    public int compare(Object first, Object second) {
        return this.compareValues((MediaTrack)first, (MediaTrack)second);
    }
}
