package de.torratix.rcp.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.Action;

/**
 * Stands in for a UPnP media server on the network (MediaServer:1 with ContentDirectory:1) that
 * shares a folder of audio files: SSDP answers and a device description with UDN, friendlyName,
 * modelName and one iconList entry; Browse (BrowseDirectChildren and BrowseMetadata, with
 * StartingIndex/RequestedCount) and Search (criteria of the form
 * {@code (upnp:class = "…" and upnp:artist = "…")} and
 * {@code (upnp:class = "…" and (upnp:artist = "…" or dc:creator = "…"))}, i.e. {@code =}
 * comparisons of upnp:class, upnp:artist and dc:creator joined by and/or with parentheses) answer
 * with DIDL-Lite built from the folder's tree (see AudioLibrary), written with the prefixes dc:,
 * upnp: and dlna: the app's namespace-unaware parser matches. Its HTTP port also serves the audio
 * files (/media/&lt;id&gt;.&lt;ext&gt;, with Range), album art (/art/&lt;container id&gt;.png or the
 * folder's cover.jpg/cover.png/folder.jpg; else a plain square drawn from the album, and not found
 * for a .jpg URL whose cover file is gone) and the icon (/icon.png). Tracks carry the album's
 * common artist as AlbumArtist.
 */
public final class MediaServerStandIn {

    public static final int DEFAULT_PORT = 49152;
    public static final String DEFAULT_UDN = "uuid:5f1c0e55-7a1d-4d2e-9a00-000000000001";
    public static final String DEFAULT_FRIENDLY_NAME = "Stand-in Media Server";
    /** Contains "asset", which makes the app offer its artist searches. */
    public static final String DEFAULT_MODEL_NAME = "Stand-in Asset Library";

    static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final String DIDL_OPEN = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";
    static final int ICON_SIZE = 120;

    private static MediaServerStandIn running;

    private final AudioLibrary library;
    private final StandInDevice device;

    private MediaServerStandIn(AudioLibrary library, int port, String udn, String friendlyName, String modelName) {
        this.library = library;
        device = new StandInDevice(description(udn, friendlyName, modelName), new String[][] {
                { CONTENT_DIRECTORY, CONTENT_DIRECTORY_SCPD } }, port);
        device.getService(CONTENT_DIRECTORY).setActionListener(this::action);
        device.setGetHandler(this::serveGet);
    }

    /** Starts a media server for the folder on the default port with the default names. */
    public static MediaServerStandIn start(File folder) {
        return start(folder, DEFAULT_PORT, DEFAULT_UDN, DEFAULT_FRIENDLY_NAME, DEFAULT_MODEL_NAME);
    }

    /** Starts a media server for the folder; stops the one started before, if any. */
    public static synchronized MediaServerStandIn start(File folder, int port, String udn, String friendlyName,
            String modelName) {
        stop();
        MediaServerStandIn server = new MediaServerStandIn(AudioLibrary.scan(folder), port, udn, friendlyName,
                modelName);
        server.device.startOrFail();
        running = server;
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.device.shutdown();
            running = null;
        }
    }

    /** The media server started last, or null. */
    public static synchronized MediaServerStandIn get() {
        return running;
    }

    public AudioLibrary getLibrary() {
        return library;
    }

    public String getUdn() {
        return device.getUDN();
    }

    public int getPort() {
        return device.getHTTPPort();
    }

    /** Where the description is, e.g. http://127.0.0.1:49152/description.xml */
    public String getDescriptionUrl() {
        return device.getBaseUrl() + "/description.xml";
    }

    /** The URL the track is served under (the res text). */
    public String getResUrl(AudioLibrary.Entry track) {
        return device.getBaseUrl() + "/media/" + track.id + "." + AudioLibrary.extensionOf(track.file);
    }

    /** The album art URL of the track's or container's album. */
    public String getArtUrl(AudioLibrary.Entry entry) {
        AudioLibrary.Entry album = entry.albumContainer();
        File cover = coverFile(album);
        String ext = cover == null ? "png" : AudioLibrary.extensionOf(cover);
        return device.getBaseUrl() + "/art/" + album.id + "." + ext;
    }

    private static String description(String udn, String friendlyName, String modelName) {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + StandInUtil.xml(friendlyName) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer>"
                + "<modelName>" + StandInUtil.xml(modelName) + "</modelName>"
                + "<UDN>" + StandInUtil.xml(udn) + "</UDN>"
                + "<iconList><icon><mimetype>image/png</mimetype><width>" + ICON_SIZE + "</width><height>"
                + ICON_SIZE + "</height><depth>24</depth><url>/icon.png</url></icon></iconList>"
                + "<serviceList><service>"
                + "<serviceType>" + CONTENT_DIRECTORY + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/ContentDirectory/scpd.xml</SCPDURL>"
                + "<controlURL>/ContentDirectory/control</controlURL>"
                + "<eventSubURL>/ContentDirectory/event</eventSubURL>"
                + "</service></serviceList>"
                + "</device></root>";
    }

    // ---------------------------------------------------------------- ContentDirectory

    private boolean action(Action action) {
        String name = action.getName();
        if ("Browse".equals(name)) {
            return browse(action);
        }
        if ("Search".equals(name)) {
            return search(action);
        }
        // Only Browse and Search are answered, and every other action gets 401. A
        // ContentDirectory:1 service must also offer GetSearchCapabilities, GetSortCapabilities
        // and GetSystemUpdateID, which this stub neither lists in its SCPD nor handles, so they
        // get 401 as well.
        action.setStatus(401, "Invalid Action");
        return false;
    }

    private boolean browse(Action action) {
        AudioLibrary.Entry entry = library.get(action.getArgumentValue("ObjectID"));
        if (entry == null) {
            action.setStatus(701, "No such object");
            return false;
        }
        // Filter and SortCriteria are never read, neither here nor in search or answer, so every
        // property is always returned and entries keep the library's order. A ContentDirectory
        // service returns only the properties the Filter names (all of them only for "*") and
        // sorts the result by SortCriteria.
        String flag = action.getArgumentValue("BrowseFlag");
        List<AudioLibrary.Entry> list;
        if ("BrowseDirectChildren".equals(flag)) {
            if (!entry.container) {
                action.setStatus(710, "No such container");
                return false;
            }
            list = entry.children;
        } else if ("BrowseMetadata".equals(flag)) {
            list = new ArrayList<AudioLibrary.Entry>();
            list.add(entry);
        } else {
            action.setStatus(402, "Invalid Args");
            return false;
        }
        return answer(action, list);
    }

    private boolean search(Action action) {
        AudioLibrary.Entry container = library.get(action.getArgumentValue("ContainerID"));
        if (container == null || !container.container) {
            action.setStatus(710, "No such container");
            return false;
        }
        SearchCriteria criteria;
        try {
            // The ContentDirectory standard defines "*" as matching every object, but here word()
            // takes "*" as a property, and expect('=') then fails, so the answer is 708. The
            // standard's other operators, such as contains, derivedfrom, exists and !=, are
            // rejected with 708 in the same way.
            criteria = SearchCriteria.parse(action.getArgumentValue("SearchCriteria"));
        } catch (IllegalArgumentException e) {
            action.setStatus(708, "Unsupported or invalid search criteria");
            return false;
        }
        List<AudioLibrary.Entry> matches = new ArrayList<AudioLibrary.Entry>();
        for (AudioLibrary.Entry entry : library.descendants(container)) {
            if (criteria.matches(entry)) {
                matches.add(entry);
            }
        }
        return answer(action, matches);
    }

    /** Sets Result/NumberReturned/TotalMatches/UpdateID for the page the action asks for. */
    private boolean answer(Action action, List<AudioLibrary.Entry> all) {
        int start;
        int count;
        try {
            start = Integer.parseInt(action.getArgumentValue("StartingIndex").trim());
            count = Integer.parseInt(action.getArgumentValue("RequestedCount").trim());
        } catch (NumberFormatException | NullPointerException e) {
            action.setStatus(402, "Invalid Args");
            return false;
        }
        if (start < 0 || count < 0) {
            action.setStatus(402, "Invalid Args");
            return false;
        }
        int from = Math.min(start, all.size());
        int to = count == 0 ? all.size() : (int) Math.min((long) from + count, all.size());
        List<AudioLibrary.Entry> page = all.subList(from, to);
        action.setArgumentValue("Result", didl(page));
        action.setArgumentValue("NumberReturned", page.size());
        action.setArgumentValue("TotalMatches", all.size());
        // UpdateID is always 1 here. A ContentDirectory service reports an update id that changes
        // whenever the content it covers changes.
        action.setArgumentValue("UpdateID", 1);
        return true;
    }

    /** DIDL-Lite for the entries. */
    String didl(List<AudioLibrary.Entry> entries) {
        StringBuilder out = new StringBuilder(DIDL_OPEN);
        for (AudioLibrary.Entry e : entries) {
            if (e.container) {
                out.append("<container id=\"").append(StandInUtil.xml(e.id)).append("\" parentID=\"")
                        .append(StandInUtil.xml(e.getParentId())).append("\" childCount=\"")
                        .append(e.children.size()).append("\" restricted=\"1\" searchable=\"1\">");
                element(out, "dc:title", e.title);
                element(out, "dc:creator", e.artist);
                element(out, "upnp:artist", e.artist);
                element(out, "upnp:genre", e.genre);
                if (!e.getTracks().isEmpty()) {
                    art(out, e);
                }
                element(out, "upnp:class", e.getUpnpClass());
                out.append("</container>");
            } else {
                out.append("<item id=\"").append(StandInUtil.xml(e.id)).append("\" parentID=\"")
                        .append(StandInUtil.xml(e.getParentId())).append("\" restricted=\"1\">");
                element(out, "dc:title", e.title);
                element(out, "dc:creator", e.artist);
                if (e.artist != null) {
                    out.append("<upnp:artist role=\"Performer\">").append(StandInUtil.xml(e.artist))
                            .append("</upnp:artist>");
                }
                // the album artist: the artist all tracks of the track's folder share
                if (e.albumContainer().artist != null) {
                    out.append("<upnp:artist role=\"AlbumArtist\">")
                            .append(StandInUtil.xml(e.albumContainer().artist)).append("</upnp:artist>");
                }
                element(out, "upnp:album", e.album);
                element(out, "upnp:genre", e.genre);
                if (e.trackNumber > 0) {
                    element(out, "upnp:originalTrackNumber", Integer.toString(e.trackNumber));
                }
                element(out, "dc:date", e.date);
                art(out, e);
                out.append("<res");
                if (e.durationSeconds >= 0) {
                    attribute(out, "duration", StandInUtil.hms(e.durationSeconds));
                }
                attribute(out, "size", Long.toString(e.file.length()));
                if (e.byteRate > 0) {
                    attribute(out, "bitrate", Integer.toString(e.byteRate));
                    attribute(out, "sampleFrequency", Integer.toString(e.sampleRate));
                    attribute(out, "bitsPerSample", Integer.toString(e.bitsPerSample));
                    attribute(out, "nrAudioChannels", Integer.toString(e.channels));
                }
                attribute(out, "protocolInfo", "http-get:*:" + e.mimeType + ":*");
                out.append(">").append(StandInUtil.xml(getResUrl(e))).append("</res>");
                element(out, "upnp:class", e.getUpnpClass());
                out.append("</item>");
            }
        }
        return out.append("</DIDL-Lite>").toString();
    }

    private void art(StringBuilder out, AudioLibrary.Entry entry) {
        String url = getArtUrl(entry);
        String profile = url.endsWith(".png") ? "PNG_TN" : "JPEG_TN";
        out.append("<upnp:albumArtURI dlna:profileID=\"").append(profile).append("\">")
                .append(StandInUtil.xml(url)).append("</upnp:albumArtURI>");
    }

    private static void element(StringBuilder out, String name, String text) {
        if (text != null) {
            out.append('<').append(name).append('>').append(StandInUtil.xml(text)).append("</").append(name)
                    .append('>');
        }
    }

    private static void attribute(StringBuilder out, String name, String value) {
        out.append(' ').append(name).append("=\"").append(StandInUtil.xml(value)).append('"');
    }

    // ---------------------------------------------------------------- HTTP

    private boolean serveGet(HTTPRequest request) throws IOException {
        String path = request.getURI();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.equals("/icon.png")) {
            StandInDevice.serve(request, "image/png", square(device.getFriendlyName(), ICON_SIZE));
            return true;
        }
        if (path.startsWith("/media/")) {
            AudioLibrary.Entry track = library.get(stripExtension(path.substring(7)));
            if (track == null || track.container) {
                return false;
            }
            StandInDevice.serve(request, track.mimeType, track.file);
            return true;
        }
        if (path.startsWith("/art/")) {
            AudioLibrary.Entry album = library.get(stripExtension(path.substring(5)));
            if (album == null || !album.container) {
                return false;
            }
            File cover = coverFile(album);
            if (cover != null) {
                StandInDevice.serve(request, cover.getName().toLowerCase(Locale.ROOT).endsWith(".png")
                        ? "image/png" : "image/jpeg", cover);
            } else if (!path.endsWith(".png")) {
                // the URL named the folder's cover file, which is gone now
                return false;
            } else {
                StandInDevice.serve(request, "image/png", square(album.title + "/" + album.id, 300));
            }
            return true;
        }
        return false;
    }

    private static String stripExtension(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static File coverFile(AudioLibrary.Entry album) {
        for (String name : new String[] { "cover.jpg", "cover.png", "folder.jpg" }) {
            File file = new File(album.file, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** A PNG square whose colours are derived from the text. */
    static byte[] square(String text, int size) throws IOException {
        int hash = text.hashCode();
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xffffff));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(~hash & 0xffffff));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- search criteria

    /**
     * The search criteria the app sends: {@code property = "value"} comparisons of upnp:class,
     * upnp:artist and dc:creator, joined by "and"/"or" with parentheses ("and" binds tighter).
     */
    static final class SearchCriteria {
        private final String text;
        private int pos;

        private SearchCriteria(String text) {
            this.text = text;
        }

        interface Node {
            boolean matches(AudioLibrary.Entry entry);
        }

        private Node node;

        static SearchCriteria parse(String text) {
            if (text == null) {
                throw new IllegalArgumentException("no criteria");
            }
            SearchCriteria criteria = new SearchCriteria(text);
            criteria.node = criteria.or();
            criteria.skipSpace();
            if (criteria.pos != text.length()) {
                throw new IllegalArgumentException("unexpected text at " + criteria.pos);
            }
            return criteria;
        }

        boolean matches(AudioLibrary.Entry entry) {
            return node.matches(entry);
        }

        private Node or() {
            final Node left = and();
            if (keyword("or")) {
                final Node right = or();
                return e -> left.matches(e) || right.matches(e);
            }
            return left;
        }

        private Node and() {
            final Node left = term();
            if (keyword("and")) {
                final Node right = and();
                return e -> left.matches(e) && right.matches(e);
            }
            return left;
        }

        private Node term() {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                Node inner = or();
                skipSpace();
                expect(')');
                return inner;
            }
            final String property = word();
            skipSpace();
            expect('=');
            final String value = quoted();
            if (property.equals("upnp:class")) {
                return e -> value.equals(e.getUpnpClass());
            }
            if (property.equals("upnp:artist") || property.equals("dc:creator")) {
                return e -> value.equals(e.artist);
            }
            throw new IllegalArgumentException("unsupported property " + property);
        }

        private boolean keyword(String keyword) {
            skipSpace();
            int end = pos + keyword.length();
            if (end < text.length() && text.regionMatches(true, pos, keyword, 0, keyword.length())
                    && (Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '(')) {
                pos = end;
                return true;
            }
            return false;
        }

        private String word() {
            skipSpace();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '='
                    && text.charAt(pos) != '(' && text.charAt(pos) != ')') {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("property expected at " + pos);
            }
            return text.substring(start, pos);
        }

        private String quoted() {
            skipSpace();
            expect('"');
            StringBuilder value = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != '"') {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) {
                    c = text.charAt(pos++);
                }
                value.append(c);
            }
            expect('"');
            return value.toString();
        }

        private void expect(char c) {
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + pos);
            }
            pos++;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }

    // ---------------------------------------------------------------- SCPD

    static final String CONTENT_DIRECTORY_SCPD = "<?xml version=\"1.0\"?>\n"
            + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<actionList>"
            + "<action><name>Browse</name><argumentList>"
            + Scpd.in("ObjectID", "A_ARG_TYPE_ObjectID")
            + Scpd.in("BrowseFlag", "A_ARG_TYPE_BrowseFlag")
            + Scpd.in("Filter", "A_ARG_TYPE_Filter")
            + Scpd.in("StartingIndex", "A_ARG_TYPE_Index")
            + Scpd.in("RequestedCount", "A_ARG_TYPE_Count")
            + Scpd.in("SortCriteria", "A_ARG_TYPE_SortCriteria")
            + Scpd.out("Result", "A_ARG_TYPE_Result")
            + Scpd.out("NumberReturned", "A_ARG_TYPE_Count")
            + Scpd.out("TotalMatches", "A_ARG_TYPE_Count")
            + Scpd.out("UpdateID", "A_ARG_TYPE_UpdateID")
            + "</argumentList></action>"
            + "<action><name>Search</name><argumentList>"
            + Scpd.in("ContainerID", "A_ARG_TYPE_ObjectID")
            + Scpd.in("SearchCriteria", "A_ARG_TYPE_SearchCriteria")
            + Scpd.in("Filter", "A_ARG_TYPE_Filter")
            + Scpd.in("StartingIndex", "A_ARG_TYPE_Index")
            + Scpd.in("RequestedCount", "A_ARG_TYPE_Count")
            + Scpd.in("SortCriteria", "A_ARG_TYPE_SortCriteria")
            + Scpd.out("Result", "A_ARG_TYPE_Result")
            + Scpd.out("NumberReturned", "A_ARG_TYPE_Count")
            + Scpd.out("TotalMatches", "A_ARG_TYPE_Count")
            + Scpd.out("UpdateID", "A_ARG_TYPE_UpdateID")
            + "</argumentList></action>"
            + "</actionList>"
            + "<serviceStateTable>"
            + Scpd.variable("A_ARG_TYPE_ObjectID", "string")
            + Scpd.variable("A_ARG_TYPE_Result", "string")
            + Scpd.variable("A_ARG_TYPE_BrowseFlag", "string", "BrowseMetadata", "BrowseDirectChildren")
            + Scpd.variable("A_ARG_TYPE_Filter", "string")
            + Scpd.variable("A_ARG_TYPE_SortCriteria", "string")
            + Scpd.variable("A_ARG_TYPE_SearchCriteria", "string")
            + Scpd.variable("A_ARG_TYPE_Index", "ui4")
            + Scpd.variable("A_ARG_TYPE_Count", "ui4")
            + Scpd.variable("A_ARG_TYPE_UpdateID", "ui4")
            + "</serviceStateTable></scpd>";
}
