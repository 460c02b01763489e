/*
 * Checks, under Robolectric with the app's MainApplication, that the presets FilterPresets.create
 * builds for two channel names encode to fixed integer arrays. encode writes one band's parameters
 * through toParams().writeTo into a fresh array at offset 0, and each result is compared with the
 * expected indices.
 */
package audio.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import de.torratix.rcp.android.MainApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterPresetsTest {

    private static int[] encode(FilterChain chain, int band) {
        // Sized for the four values each expected array holds; writeTo starts filling at offset 0.
        int[] params = new int[4];
        chain.getBands().get(band).toParams().writeTo(params, 0);
        return params;
    }

    @Test
    public void presetsEncodeAsTheAmplifierIndices() {
        // Fails at once if Robolectric did not load the app's own MainApplication as the
        // application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        ChannelEqualizer main = FilterPresets.create("LEFT");
        // 50 Hz, 0 dB, Q 1, peak
        assertArrayEquals(new int[]{17, 24, 7, 0}, encode(main.getFilterChain(), 0));
        // 102 Hz, -3 dB, Q 0.7, 2nd-order high pass
        assertArrayEquals(new int[]{30, 18, 5, 4}, encode(main.getBandChain(), 0));

        ChannelEqualizer sub = FilterPresets.create("SUB_1");
        assertTrue(sub.isEnabled());
        assertArrayEquals(new int[]{30, 18, 5, 3}, encode(sub.getBandChain(), 1));
    }
}
