/*
 * An ordered, serializable list of FilterBands built from parallel arrays, one band per element of
 * freqs, numbered from 1. getBands returns the live list, so changes made through it change the
 * chain.
 */
package audio.eq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterChain implements Serializable {
    private List<FilterBand> bands = new ArrayList<>();

    public FilterChain(int instance) {
    }

    public List<FilterBand> getBands() {
        return bands;
    }

    public FilterChain(int instance, double[] freqs, double[] Qs) {
        this(instance);
        // Qs must be at least as long as freqs, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < freqs.length; i++)
            bands.add(new FilterBand(i + 1, freqs[i], Qs[i]));
    }

    public FilterChain(int instance, double[] freqs, double[] qs, double[] gains, FilterType[] types) {
        this(instance);
        for (int i = 0; i < freqs.length; i++)
            bands.add(new FilterBand(i + 1, freqs[i], qs[i], gains[i], types[i]));
    }
}
