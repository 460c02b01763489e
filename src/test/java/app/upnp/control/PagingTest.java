/*
 * Runs a local HTTP media server and checks how a long server list is read in chunks. The server
 * is announced to UpnpController with a synthetic SSDP search reply, and its root is opened with
 * openItem. The server answers at most 150 items per Browse and can be told to fail one chunk. The
 * second half builds Torlenia lists page by page, the way fetchTorleniaPage keeps them, and checks
 * buildPageUrl and isPagingFinished after each reply.
 */
package app.upnp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.torlenia.login.TorleniaParser;
import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.TorleniaResponse;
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

@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    /**
     * The same UDN appears in the description, in the search reply's USN and in the openItem call,
     * so the controller can match all three.
     */
    private static final String UDN = "uuid:nas-0001";

    private static void reply(HttpExchange x, String body) throws IOException {
        reply(x, 200, body);
    }

    /**
     * Sends a fixed-length body as UTF-8 XML with the given status and closes the exchange, which
     * completes the HTTP reply.
     */
    private static void reply(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /**
     * Returns the first number inside the named element of the SOAP body; the argument must be
     * present, because group fails when nothing was found.
     */
    private static int arg(String soap, String name) {
        Matcher m = Pattern.compile("<" + name + ">(\\d+)<").matcher(soap);
        m.find();
        return Integer.parseInt(m.group(1));
    }

    /**
     * A media server on 127.0.0.1 whose root holds {@code total} tracks and answers at most 150 a Browse,
     * found as a search reply announces it; its root is opened as the app opens a server. The Browse
     * that starts at {@code failingStart} fails.
     */
    private static MediaContainer browseServerRoot(int total, int failingStart) throws IOException {
        // Port 0 lets the system pick a free port, which the search reply then reports.
        HttpServer nas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nas.createContext("/desc.xml", x -> reply(x, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>NAS</friendlyName>"
                + "<modelName>NAS</modelName><UDN>" + UDN + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType><SCPDURL>/cd.xml</SCPDURL>"
                + "<controlURL>/cd</controlURL></service></serviceList></device></root>"));
        StringBuilder args = new StringBuilder();
        // Each "Name:dir" pair becomes an argument entry, for example "StartingIndex:in" gives a
        // name of StartingIndex with direction in.
        for (String a : "StartingIndex:in RequestedCount:in Result:out NumberReturned:out TotalMatches:out".split(" "))
            args.append("<argument><name>").append(a.replace(":", "</name><direction>")).append("</direction></argument>");
        nas.createContext("/cd.xml", x -> reply(x, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList><action>"
                + "<name>Browse</name><argumentList>" + args + "</argumentList></action></actionList></scpd>"));
        nas.createContext("/cd", x -> {
            String soap = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int start = arg(soap, "StartingIndex");
            // The chunk starting at failingStart gets a SOAP fault with status 500 instead of
            // items; -1 never matches, so no chunk fails.
            if (start == failingStart) {
                reply(x, 500, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                        + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault></s:Body></s:Envelope>");
                return;
            }
            // A chunk is capped at 150 items and at the total. With total 301 and start 300, a
            // request for 200 gives end = min(301, 300 + 150) = 301, so one item.
            int end = Math.min(total, start + Math.min(150, arg(soap, "RequestedCount")));
            StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
            for (int i = start; i < end; i++)
                didl.append("<item id=\"").append(i).append("\"><dc:title>Track ").append(i).append("</dc:title></item>");
            // The DIDL is escaped into Result, and NumberReturned and TotalMatches let the client
            // tell how many chunks remain.
            reply(x, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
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
            // Feeding the reply straight into searchResponseReceived makes the client fetch
            // /desc.xml without any multicast search.
            controller.getUpnpClient().searchResponseReceived(new SSDPPacket(answer, answer.length));
            // The server stops in finally once openItem returns, so every chunk the assertions
            // count must have been fetched within openItem.
            return controller.openItem(controller.createRootList(1), UDN, 1, null);
        } finally {
            nas.stop(0);
        }
    }

    @Test
    public void longServerListsArriveInChunks() throws IOException {
        // 300 items take two chunks: 0–149 and 150–299.
        MediaContainer list = browseServerRoot(300, -1);
        assertEquals(300, list.getItemCount());
        assertEquals("Track 299", ((MediaItem) list.getItems().get(299)).getCategory());
        assertTrue(list.isPagingFinished());
    }

    @Test
    public void theLastChunkIsFetchedToo() throws IOException {
        // 301 items need a third Browse that returns just one item.
        assertEquals(301, browseServerRoot(301, -1).getItemCount());
    }

    @Test
    public void theChunksAfterAFailedOneStillArrive() throws IOException {
        // With 500 items and the chunk at 150 failing, chunks 0–149, 300–449 and 450–499 arrive,
        // giving 150 + 150 + 50 = 350 items. The last of them, at index 349, is Track 499.
        MediaContainer list = browseServerRoot(500, 150);
        assertEquals(350, list.getItemCount());
        assertEquals("Track 499", ((MediaItem) list.getItems().get(349)).getCategory());
    }

    /** A Torlenia list after {@code pagesRead} replies, kept as UpnpController.fetchTorleniaPage keeps it. */
    private static MediaContainer torleniaList(int total, int pagesRead) {
        MediaItem opened = new Album(new ContentId("deezer", "playlist", "90"));
        opened.setUniqueId("http://127.0.0.1:9000/playlist/90");
        MediaContainer list = new MediaContainer(opened, opened.getUniqueId());
        for (int i = 0; i < pagesRead; i++) {
            // The index before the reply is read, because moving to it plus the page limit is what
            // advances the list.
            int position = list.getPageIndex();
            // Each reply carries only pagination: a total, a limit of 20, and a range URL whose
            // PAGE placeholder is replaced.
            TorleniaResponse reply = TorleniaResponse.parse("{\"id\":[\"deezer\",\"playlist\",\"90\"],\"content\":{"
                    + "\"pagination\":{\"total\":" + total + ",\"limit\":20,\"range\":"
                    + "{\"url\":\"http://127.0.0.1:9000/playlist/90?page=PAGE\",\"replace\":\"PAGE\"}}}}");
            list.setPageCount(reply.getItemCount());
            list.setPageSize(reply.getPageLimit());
            // Count and size are set before moving, and the parser runs last, following the order
            // of fetchTorleniaPage.
            list.moveToPage(position + reply.getPageLimit());
            TorleniaParser.handleResponse(list, reply);
        }
        return list;
    }

    @Test
    public void torleniaListsPageByTheirRangeUrl() {
        // With no reply read, the page URL is the list's unique id itself.
        assertEquals("http://127.0.0.1:9000/playlist/90", torleniaList(40, 0).buildPageUrl());
        MediaContainer list = torleniaList(40, 1);
        assertFalse(list.isPagingFinished());
        // After one reply the index is 20, and the URL asks for page 2.
        assertEquals("http://127.0.0.1:9000/playlist/90?page=2", list.buildPageUrl());
        // After two replies the index is 40, which equals the total of 40, so paging is finished.
        assertTrue(torleniaList(40, 2).isPagingFinished());
    }

    @Test
    public void aLastPageOfOneItemIsStillRead() {
        // With 41 items, index 40 still leaves one item, so page 3 is built, and only the third
        // reply finishes the list.
        MediaContainer list = torleniaList(41, 2);
        assertFalse(list.isPagingFinished());
        assertEquals("http://127.0.0.1:9000/playlist/90?page=3", list.buildPageUrl());
        assertTrue(torleniaList(41, 3).isPagingFinished());
    }
}
