package app.upnp.control;

import static org.junit.Assert.assertEquals;

import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paging a long folder when one of its chunks fails on the server. */
@RunWith(RobolectricTestRunner.class)
public class FailedChunkTest {

    private static final String UDN = "uuid:nas-0002";

    private static void reply(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    private static int arg(String soap, String name) {
        Matcher m = Pattern.compile("<" + name + ">(\\d+)<").matcher(soap);
        m.find();
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void theChunksAfterAFailedOneStillArrive() throws IOException {
        int total = 500;
        HttpServer nas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nas.createContext("/desc.xml", x -> reply(x, 200, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>NAS</friendlyName>"
                + "<modelName>NAS</modelName><UDN>" + UDN + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType><SCPDURL>/cd.xml</SCPDURL>"
                + "<controlURL>/cd</controlURL></service></serviceList></device></root>"));
        StringBuilder args = new StringBuilder();
        for (String a : "StartingIndex:in RequestedCount:in Result:out NumberReturned:out TotalMatches:out".split(" "))
            args.append("<argument><name>").append(a.replace(":", "</name><direction>")).append("</direction></argument>");
        nas.createContext("/cd.xml", x -> reply(x, 200, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>"
                + "<action><name>Browse</name><argumentList>" + args + "</argumentList></action></actionList></scpd>"));
        nas.createContext("/cd", x -> {
            String soap = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int start = arg(soap, "StartingIndex");
            if (start == 150) {
                // the server fails this one chunk
                reply(x, 500, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                        + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault></s:Body></s:Envelope>");
                return;
            }
            int end = Math.min(total, start + Math.min(150, arg(soap, "RequestedCount")));
            StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
            for (int i = start; i < end; i++)
                didl.append("<item id=\"").append(i).append("\"><dc:title>Track ").append(i).append("</dc:title></item>");
            reply(x, 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                    + didl.append("</DIDL-Lite>").toString().replace("<", "&lt;").replace(">", "&gt;")
                    + "</Result><NumberReturned>" + (end - start) + "</NumberReturned><TotalMatches>" + total
                    + "</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>");
        });
        nas.start();
        try {
            UpnpController controller = new UpnpController();
            byte[] answer = ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + nas.getAddress().getPort()
                    + "/desc.xml\r\nST: upnp:rootdevice\r\nUSN: " + UDN + "::upnp:rootdevice\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1);
            controller.getUpnpClient().searchResponseReceived(new SSDPPacket(answer, answer.length));
            MediaContainer list = controller.openItem(controller.createRootList(1), UDN, 1, null);

            assertEquals(350, list.getItemCount());
            assertEquals("Track 499", ((MediaItem) list.getItems().get(349)).getCategory());
        } finally {
            nas.stop(0);
        }
    }
}
