/*
 * Builds default ChannelEqualizer presets: create picks the sub preset when the channel name
 * contains "SUB" and the main preset otherwise. Each preset gets a five-band chain with Q 1 and a
 * separate band chain of second-order filters. When the class loads, its static initializer calls
 * buildChannelMirrors, which builds a read-only map pairing left and right channel names.
 */
package audio.eq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FilterPresets {

    static {
        buildChannelMirrors();
    }

    public static ChannelEqualizer create(String channelName) {
        // The match is case-sensitive and can occur anywhere in the name, so "FRONT_SUB" and
        // "SUB2" both take the sub path. A null name throws NullPointerException.
        boolean isSub = channelName.contains("SUB");
        if (isSub) {
            return createSubChannel(channelName);
        } else
            return createMainChannel(channelName);
    }

    public static ChannelEqualizer createMainChannel(String channelName) {
        // Each of these frequencies, and 102 below, is an entry of BandSettings.FREQUENCIES, so
        // getFrequencyIndex finds them exactly; Q 1 and 0.7 are likewise entries of Q_VALUES.
        double[] freqs = new double[]{50, 196, 725, 3147, 10413};
        ChannelEqualizer channel = new ChannelEqualizer(channelName);
        channel.setFilterChain(new FilterChain(2, freqs, new double[]{1, 1, 1, 1, 1}));

        double[] lowPassFreqs = new double[]{102};
        double[] lowPassFreqsQs = new double[]{0.7};
        double[] lowPassGains = new double[]{-3};
        // Despite the variable names, the main channel's band chain holds a single second-order
        // high-pass at 102 Hz with Q 0.7 and a -3 gain, which encodes to gain index 18.
        FilterType[] lowPassTypes = new FilterType[]{FilterType.HIGH_PASS_2ND};

        FilterChain lowPassChain = new FilterChain(0, lowPassFreqs, lowPassFreqsQs, lowPassGains, lowPassTypes);
        channel.setBandChain(lowPassChain);
        return channel;
    }

    public static ChannelEqualizer createSubChannel(String channelName) {
        ChannelEqualizer eq;
        {
            double[] freqs = new double[]{31, 50, 82, 120, 231};
            eq = new ChannelEqualizer(channelName);
            eq.setFilterChain(new FilterChain(2, freqs, new double[]{1, 1, 1, 1, 1}));
        }

        // Only the sub preset is enabled; main presets keep NamedEqualizer's default of disabled.
        eq.setEnabled(true);

        double[] lowPassFreqs = new double[]{102, 102};
        double[] lowPassFreqsQs = new double[]{0.7, 0.7};
        double[] lowPassGains = new double[]{-3, -3};
        // Two identical second-order low-pass entries, each at 102 Hz with Q 0.7 and -3 gain.
        FilterType[] lowPassTypes = new FilterType[]{FilterType.LOW_PASS_2ND, FilterType.LOW_PASS_2ND};

        FilterChain lowPassChain = new FilterChain(0, lowPassFreqs, lowPassFreqsQs, lowPassGains, lowPassTypes);
        eq.setBandChain(lowPassChain);

        return eq;
    }

    private static Map buildChannelMirrors() {
        HashMap<String, String> source = new HashMap<>();

        source.put("LEFT", "RIGHT");
        source.put("RIGHT", "LEFT");

        source.put("L", "R");
        source.put("R", "L");

        source.put("LS", "RS");
        source.put("RS", "LS");

        source.put("LB", "RB");
        source.put("RB", "LB");

        source.put("LEFT_2", "RIGHT_2");
        source.put("RIGHT_2", "LEFT_2");

        return Collections.unmodifiableMap(source);
    }
}
