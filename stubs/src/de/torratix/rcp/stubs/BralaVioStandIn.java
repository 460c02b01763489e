package de.torratix.rcp.stubs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the bralaVio internet radio directory (torratix.bralavio.com). Under
 * /setupapp/torratix/asp/BrowseXML/ (path case ignored):
 * <ul>
 * <li>loginXML.asp?token=0: {@code <EncryptedToken>} with a fresh random token (16 hex digits). The
 * key the app decrypts it with is only a placeholder in the app, so the token and the "mac" sent
 * with every page are recorded, not checked.</li>
 * <li>loginXML.asp?mac=…&amp;…: the root list: the folders Favourites (FavXML.asp?), All stations
 * and one per album of the media server.</li>
 * <li>Browse.asp?dir=all|&lt;album id&gt;&amp;mac=…: the stations of a folder, one per track of the
 * media server; the stream URL is the track's URL on the media server.</li>
 * <li>FavXML.asp?mac=…: the favourite stations; FavXML.asp?AddFav=&lt;station id&gt; and
 * ?DelFav=&lt;station id&gt; (each station's Bookmark link: AddFav unless it is a favourite) add or
 * remove one and answer with a list holding one Display item.</li>
 * </ul>
 * Lists give {@code <ItemCount>} (all items of the folder) and the items startitems..enditems
 * (1-based, inclusive; all when absent), each {@code <Item>} starting with {@code <ItemType>}.
 */
public final class BralaVioStandIn implements HttpHandler {

    static final String HOST = "http://torratix.bralavio.com";
    static final String BASE = HOST + "/setupapp/torratix/asp/BrowseXML/";
    static final String FAVOURITES = HOST + "/setupapp/torratix/asp/browsexml/FavXML.asp?";

    private final MediaServerStandIn mediaServer;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> favourites = new LinkedHashSet<String>();
    private final List<String> tokens = new ArrayList<String>();
    private final List<String> macs = new ArrayList<String>();
    private String language;

    BralaVioStandIn(MediaServerStandIn mediaServer) {
        this.mediaServer = mediaServer;
    }

    /** Station ids of the favourites, in the order added. */
    public synchronized List<String> getFavourites() {
        return new ArrayList<String>(favourites);
    }

    /** Tokens handed out by the login, oldest first. */
    public synchronized List<String> getTokens() {
        return Collections.unmodifiableList(new ArrayList<String>(tokens));
    }

    /** The "mac" parameter of every list request, oldest first. */
    public synchronized List<String> getMacs() {
        return Collections.unmodifiableList(new ArrayList<String>(macs));
    }

    /** dlang of the last list request. */
    public synchronized String getLanguage() {
        return language;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        Map<String, String> query = StandInUtil.query(exchange.getRequestURI().getRawQuery());
        String prefix = "/setupapp/torratix/asp/browsexml/";
        if (!path.startsWith(prefix)) {
            WebStandIns.reply(exchange, 404, "text/plain", "not found\n");
            return;
        }
        String page = path.substring(prefix.length());
        String body;
        synchronized (this) {
            if (page.equals("loginxml.asp") && query.containsKey("token")) {
                byte[] bytes = new byte[8];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) {
                    token.append(String.format("%02X", b));
                }
                tokens.add(token.toString());
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EncryptedToken>" + token + "</EncryptedToken>\n";
            } else if (page.equals("favxml.asp") && (query.containsKey("AddFav") || query.containsKey("DelFav"))) {
                boolean add = query.containsKey("AddFav");
                String id = add ? query.get("AddFav") : query.get("DelFav");
                AudioLibrary.Entry track = station(id);
                if (track == null) {
                    body = null;
                } else {
                    if (add) {
                        favourites.add(id);
                    } else {
                        favourites.remove(id);
                    }
                    body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListOfItems><ItemCount>1</ItemCount>"
                            + "<Item><ItemType>Display</ItemType><Display>" + StandInUtil.xml(track.title)
                            + (add ? " added to" : " removed from") + " favourites</Display></Item></ListOfItems>\n";
                }
            } else {
                List<String> items = list(page, query);
                if (items == null) {
                    body = null;
                } else {
                    macs.add(query.get("mac"));
                    language = query.get("dlang");
                    body = page(items, query);
                }
            }
        }
        if (body == null) {
            WebStandIns.reply(exchange, 404, "text/plain", "not found\n");
        } else {
            WebStandIns.reply(exchange, 200, "text/xml", body);
        }
    }

    /** The items of the folder the page names, or null for no such folder. */
    private List<String> list(String page, Map<String, String> query) {
        List<String> items = new ArrayList<String>();
        if (page.equals("loginxml.asp")) {
            items.add(folder("Favourites", FAVOURITES, null));
            items.add(folder("All stations", BASE + "Browse.asp?dir=all", null));
            for (AudioLibrary.Entry album : mediaServer.getLibrary().getAlbums()) {
                items.add(folder(album.title, BASE + "Browse.asp?dir=" + album.id, mediaServer.getArtUrl(album)));
            }
            return items;
        }
        if (page.equals("favxml.asp")) {
            for (String id : favourites) {
                AudioLibrary.Entry track = station(id);
                if (track != null) {
                    items.add(station(track));
                }
            }
            return items;
        }
        if (page.equals("browse.asp")) {
            String dir = query.get("dir");
            List<AudioLibrary.Entry> tracks;
            if ("all".equals(dir)) {
                tracks = mediaServer.getLibrary().getAllTracks();
            } else {
                AudioLibrary.Entry album = dir == null ? null : mediaServer.getLibrary().get(dir);
                if (album == null || !album.container) {
                    return null;
                }
                tracks = album.getTracks();
            }
            for (AudioLibrary.Entry track : tracks) {
                items.add(station(track));
            }
            return items;
        }
        return null;
    }

    private AudioLibrary.Entry station(String id) {
        AudioLibrary.Entry track = id == null ? null : mediaServer.getLibrary().get(id);
        return track == null || track.container ? null : track;
    }

    private static String page(List<String> items, Map<String, String> query) {
        int start = number(query.get("startitems"), 1);
        int end = number(query.get("enditems"), items.size());
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListOfItems><ItemCount>")
                .append(items.size()).append("</ItemCount>");
        for (int i = Math.max(1, start); i <= Math.min(end, items.size()); i++) {
            out.append(items.get(i - 1));
        }
        return out.append("</ListOfItems>\n").toString();
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String folder(String title, String url, String logo) {
        return "<Item><ItemType>Dir</ItemType><Title>" + StandInUtil.xml(title) + "</Title><UrlDir>"
                + StandInUtil.xml(url) + "</UrlDir>" + (logo == null ? "" : "<Logo>" + StandInUtil.xml(logo) + "</Logo>")
                + "</Item>";
    }

    private String station(AudioLibrary.Entry track) {
        String bookmark = FAVOURITES + (favourites.contains(track.id) ? "DelFav=" : "AddFav=") + track.id;
        StringBuilder out = new StringBuilder("<Item><ItemType>Station</ItemType>");
        element(out, "StationId", track.id);
        element(out, "StationName", track.title);
        element(out, "StationUrl", mediaServer.getResUrl(track));
        element(out, "StationDesc", (track.artist == null ? "" : track.artist + " - ") + track.album);
        element(out, "Logo", mediaServer.getArtUrl(track));
        element(out, "StationFormat", track.genre);
        if (track.byteRate > 0) {
            element(out, "StationBandWidth", Math.round(track.byteRate * 8 / 1000.0) + "k");
        }
        element(out, "StationMime", AudioLibrary.extensionOf(track.file));
        element(out, "Bookmark", bookmark);
        return out.append("</Item>").toString();
    }

    private static void element(StringBuilder out, String name, String text) {
        if (text != null) {
            out.append('<').append(name).append('>').append(StandInUtil.xml(text)).append("</").append(name).append('>');
        }
    }
}
