/*
 * One filter band's type, frequency, gain and Q, kept in serializable form. loadParams and
 * toParams copy all four values from and to BandSettings. The shorter constructor makes a peak
 * filter with 0 gain.
 */
package audio.eq;

import java.io.Serializable;

public class FilterBand implements Serializable {
    private FilterType type;
    private double frequency;
    private double gain;
    private double q;

    /**
     * The argument order is frequency, q, gain, which differs from the BandSettings order of
     * frequency, gain, q.
     */
    public FilterBand(int index, double frequency, double q, double gain, FilterType type) {
        this.type = type;
        this.frequency = frequency;
        this.gain = gain;
        this.q = q;
    }

    public void loadParams(BandSettings bandSettings) {
        this.type = bandSettings.getType();
        this.frequency = bandSettings.getFrequency();
        this.gain = bandSettings.getGain();
        this.q = bandSettings.getQ();
    }

    public BandSettings toParams() {
        return new BandSettings(this.frequency, this.gain, this.q, this.type);
    }

    public FilterBand(int index, double frequency, double q) {
        this(index, frequency, q, 0, FilterType.PEAK_FILTER);
    }
}
