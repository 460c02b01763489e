package app.upnp.control;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;

/**
 * The first search stops waiting early only when its target is present; without a default
 * renderer the target is any of the vendor's amplifiers, the devices the registry makes
 * AmplifierRenderers of.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTargetTest {

    @After
    public void stopStandIns() {
        AmplifierStandIn.stop();
        RendererStandIn.stop();
    }

    @Test
    public void withoutDefaultRendererOnlyAnAmplifierIsTheTarget() {
        AppHost.confineNetwork();
        MediaControlPoint.setTargetUdn("");
        MediaControlPoint client = UpnpController.getInstance().getUpnpClient();
        RendererStandIn.start();
        client.start();
        client.search();
        assertTrue(await(() -> client.getRendererList().size() == 1, 15000));
        assertFalse(client.isTargetPresent());

        AmplifierStandIn.start();
        // Once the amplifier appears as the second renderer, the target counts as present.
        assertTrue(await(() -> client.getRendererList().size() == 2, 15000));
        assertTrue(client.isTargetPresent());
    }
}
