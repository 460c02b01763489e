package app.util;

import java.util.Comparator;

import app.media.model.MediaTrack;

/**
 * Orders tracks numerically by track number, with nulls sorting first.
 */
public class RankComparator implements Comparator {
    public int compareRanks(MediaTrack first, MediaTrack second) {
        String firstValue = first.getTrackNumber2();
        String secondValue = second.getTrackNumber2();
        if (firstValue == secondValue) {
            return 0;
        } else if (firstValue == null) {
            return -1;
        } else if (secondValue == null) {
            return 1;
        } else {
            int result = 0;

            try {
                // If either value isn't an integer, the pair compares as equal. For example, "3"
                // against "12" gives -9.
                result = Integer.valueOf(firstValue) - Integer.valueOf(secondValue);
            } catch (NumberFormatException ignored) {
            }

            return result;
        }
    }

    public int compare(Object first, Object second) {
        return this.compareRanks((MediaTrack)first, (MediaTrack)second);
    }
}
