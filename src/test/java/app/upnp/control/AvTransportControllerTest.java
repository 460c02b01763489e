/*
 * Checks that AvTransportController.bindDevice returns false for a device that has no AVTransport
 * service. The device is a MediaServer parsed from an in-memory description that lists only
 * ContentDirectory.
 */
package app.upnp.control;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.cybergarage.upnp.Device;
import org.junit.Test;

/** Plain JUnit: the class is loaded fresh here, before any renderer has bound a device through it. */
public class AvTransportControllerTest {

    @Test
    public void bindingADeviceWithoutAvTransportReportsFalse() throws Exception {
        // The description is read from bytes, so no network is involved and the device offers only
        // ContentDirectory.
        Device server = new Device(new ByteArrayInputStream(("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>NAS</friendlyName>"
                + "<UDN>uuid:nas-0001</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/cd.xml</SCPDURL>"
                + "<controlURL>/cd</controlURL></service></serviceList></device></root>").getBytes(StandardCharsets.UTF_8)));
        AvTransportController controller = new AvTransportController();
        // No AVTransport service to bind, so the call reports false.
        assertFalse(controller.bindDevice(server));
    }
}
