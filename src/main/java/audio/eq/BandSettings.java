/*
 * Holds one equalizer band's frequency, gain, Q and filter type, and converts them to and from
 * integer indices into the frequency table, a half-dB gain scale, the Q table and FilterType
 * ordinals. setFromIndices turns indices into values; the get...Index methods and writeTo turn
 * them back, looking for an exact table match and using a fixed index when none is found.
 */
package audio.eq;

public class BandSettings {

    public static final int[] FREQUENCIES = new int[]
            {20, 21, 22, 24, 25, 26, 28, 29, 31, 33, 34, 36, 38, 41, 43, 45, 48, 50, 53, 56, 59, 63, 66, 70, 74, 78, 82, 87, 92, 97, 102, 108, 114, 120, 127, 134, 142, 150, 158, 167, 176, 186, 196, 207, 219, 231, 244, 258, 272, 287, 303, 320, 338, 357, 377, 398, 421, 444, 469, 495, 523, 552, 583, 615, 650, 686, 725, 765, 808, 853, 901, 951, 1004, 1060, 1120, 1182, 1248, 1318, 1392, 1470, 1552, 1638, 1730, 1827, 1929, 2037, 2150, 2271, 2398, 2532, 2673, 2823, 2980, 3147, 3323, 3509, 3705, 3912, 4130, 4361, 4605, 4862, 5134, 5421, 5724, 6044, 6382, 6739, 7116, 7513, 7933, 8377, 8845, 9339, 9862, 10413, 10995, 11609, 12258, 12944, 13667, 14431, 15238, 16089, 16989, 17938, 18941, 20000};

    public static final double[] Q_VALUES = new double[]{0.3, 0.36, 0.42, 0.5, 0.6, 0.7, 0.85, 1, 1.2, 1.41, 1.69, 2, 2.4, 2.8, 3.4, 4.0, 4.8, 5.7, 6.7, 8};


    private double frequency;
    private double gain;
    private double q;
    private FilterType type;

    public BandSettings() {
    }

    public void setFromIndices(int frequencyIndex, int gainIndex, int qIndex, int typeIndex) {
        // Frequency indices past the end are clamped to the last entry. An out-of-range qIndex or
        // typeIndex is not clamped and throws ArrayIndexOutOfBoundsException.
        this.frequency = FREQUENCIES[Math.min(frequencyIndex, FREQUENCIES.length - 1)];
        // Half-dB steps upward from -12: index 24 gives 0 dB and index 18 gives -3 dB.
        this.gain = -12 + ((gainIndex) * .5);
        this.q = Q_VALUES[qIndex];
        this.type = FilterType.values()[typeIndex];
    }

    public int getFrequencyIndex() {
        // Returned when no entry equals the frequency exactly. For example, 100 yields 66, while
        // 50 matches index 17.
        int result = 66;

        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (frequency == FREQUENCIES[i]) {
                result = i;
                break;
            }
        }

        return result;
    }

    public double getGain() {
        return gain;
    }

    //0.5 for each dBfs increment
    public int getGainIndex() {
        // Reverses the gain decoding, so -3 dB gives (-3 + 12) * 2 = 18. Results outside 0..37
        // fall back to 24.
        int dbfsIndex = (int) ((gain + 12) * 2);
        return dbfsIndex > -1 && dbfsIndex <= 37 ? dbfsIndex : 24;
    }

    public double getQ() {
        return q;
    }

    public int getQIndex() {
        // The fallback 5 is the 0.7 entry. Matching is exact, so a Q of 0.71 is not found and also
        // yields 5.
        int result = 5;

        for (int i = 0; i < Q_VALUES.length; i++) {
            if (q == Q_VALUES[i]) {
                result = i;
                break;
            }
        }

        return result;
    }

    public FilterType getType() {
        return type;
    }

    public int getTypeIndex() {
        // Throws NullPointerException if type was never set, as after the no-argument constructor.
        return type.ordinal();
    }

    public BandSettings(double frequency, double gain, double q, FilterType type) {
        this.frequency = frequency;
        this.gain = gain;
        this.q = q;
        this.type = type;
    }

    /**
     * Writes the settings as indices into params, starting at offset.
     */
    public void writeTo(int[] params, int offset) {
        // The slot order is the same as the parameter order of setFromIndices, so the written
        // indices can be fed straight back.
        params[offset] = getFrequencyIndex();
        params[offset + 1] = getGainIndex();
        params[offset + 2] = getQIndex();
        params[offset + 3] = getTypeIndex();
    }

    public double getFrequency() {
        return frequency;
    }
}
