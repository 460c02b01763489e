/*
 * A NamedEqualizer that carries a second FilterChain, the band chain, next to the inherited filter
 * chain; FilterPresets fills both. The static block builds two string arrays as locals only:
 * labels for the first entries of the BandSettings Q and frequency tables.
 */
package audio.eq;

public class ChannelEqualizer extends NamedEqualizer {
    private FilterChain bandChain;

    public ChannelEqualizer(String channelName) {
        super(channelName);
    }

    public void setBandChain(FilterChain bandChain) {
        this.bandChain = bandChain;
    }

    public FilterChain getBandChain() {
        return this.bandChain;
    }

    static {
        String[] sValues = {"0.3", "0.36", "0.42", "0.5", "0.6", "0.7", "0.85", "1.0", "1.2", "1.41", "1.69", "2.0"};
        String[] values = {"20 Hz", "21 Hz", "22 Hz", "24 Hz", "25 Hz", "26 Hz", "28 Hz", "29 Hz", "31 Hz", "33 Hz", "34 Hz", "36 Hz", "38 Hz", "41 Hz", "43 Hz", "45 Hz", "48 Hz", "50 Hz", "53 Hz", "56 Hz", "59 Hz", "63 Hz", "66 Hz", "70 Hz", "74 Hz", "78 Hz", "82 Hz", "87 Hz", "92 Hz", "97 Hz", "102 Hz", "108 Hz", "114 Hz", "120 Hz", "127 Hz", "134 Hz", "142 Hz", "150 Hz", "158 Hz", "167 Hz", "176 Hz", "186 Hz", "196 Hz", "207 Hz", "219 Hz", "231 Hz", "244 Hz", "258 Hz", "272 Hz", "287 Hz", "303 Hz"};
    }

}
