package de.torratix.rcp.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the Torlenia streaming gateway (any host under torlenia.io) with the JSON replies
 * documented in the app's TorleniaResponse. Content is the media server's library; tracks play on
 * the amplifier as torlenia://&lt;provider&gt;/track/&lt;id&gt;.
 * <ul>
 * <li>/accesstoken?mac=M: {"id": ["torlenia", "accesstoken", M], "token", "time" (expiry, epoch
 * seconds)}; a fresh token per request. Everything else needs Basic auth with M and that token
 * (else 401); the state (logins, playlists) is kept per M.</li>
 * <li>/services: two services, "torlenia" (needs the user and password given at start; listed with
 * action "login" until logged in) and "standin" (open).</li>
 * <li>/&lt;provider&gt;: the service's root list (search entry, albums, all tracks, playlists, and
 * for the first service a logout entry), or its login form while not logged in; every page of a
 * service that needs a login answers with the login form while not logged in.</li>
 * <li>/&lt;provider&gt;/login?username=&amp;password=: checks them; the root list, or the login
 * form again with a message. /&lt;provider&gt;/logout: logs out; the login form.</li>
 * <li>/&lt;provider&gt;/search: the search form (fields q and t = track|album);
 * /&lt;provider&gt;/search/result?q=&amp;t=: the matches (title, artist or album containing q,
 * case ignored).</li>
 * <li>/&lt;provider&gt;/albums, /album/&lt;id&gt; (album header, tracks),
 * /tracks/&lt;page&gt; (all tracks, 50 a page, with pagination total/limit/range),
 * /track/&lt;id&gt;.</li>
 * <li>/&lt;provider&gt;/flow/&lt;page&gt;: the flow (id target "tracks:flow"), all tracks paged as
 * /tracks, with "skip": {"url": /skip, "avialable": the skips left}; /&lt;provider&gt;/skip
 * answers "skip": {"avialable": the skips left} and uses one of them (setSkipLimit a session,
 * default 6).</li>
 * <li>/&lt;provider&gt;/playlists, /playlist/&lt;id&gt;; each track has the actions "Add to
 * playlist" (/forms/add?r=&lt;track&gt;: form playlist_form1, fields p and r) and "Add to new
 * playlist" (/forms/new?r=&lt;track&gt;: form playlist_form2, fields name and r), submitted to
 * /playlist/add?p=&amp;r= and /playlist/create?name=&amp;r=, which answer with a message form
 * (target "back").</li>
 * <li>/register: the registration page the login form links to.</li>
 * </ul>
 */
public final class TorleniaStandIn implements HttpHandler {

    static final String[][] SERVICES = { { "torlenia", "Torlenia Music", "login" }, { "standin", "Stand-in Tunes", "open" } };
    static final int PAGE_SIZE = 50;
    static final String PAGE = "__PAGE__";

    /** What one device (MAC) has: its token, logins and playlists. */
    private static final class Session {
        String token;
        final Map<String, Boolean> loggedIn = new HashMap<String, Boolean>();
        /** Per provider: playlist id to name and track ids. */
        final Map<String, Map<String, Playlist>> playlists = new HashMap<String, Map<String, Playlist>>();
        int playlistCount;
        /** Per provider: skips used. */
        final Map<String, Integer> skips = new HashMap<String, Integer>();
    }

    private static final class Playlist {
        final String name;
        final List<String> tracks = new ArrayList<String>();

        Playlist(String name) {
            this.name = name;
        }
    }

    private final MediaServerStandIn mediaServer;
    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<String> requests = new ArrayList<String>();
    private int skipLimit = 6;

    TorleniaStandIn(MediaServerStandIn mediaServer, String user, String password) {
        this.mediaServer = mediaServer;
        this.user = user;
        this.password = password;
    }

    /** "1"/"0" per service in list order for the device, as the app reports its login states. */
    public synchronized String getLoginStates(String mac) {
        Session session = sessions.get(mac);
        StringBuilder out = new StringBuilder();
        for (String[] service : SERVICES) {
            out.append(session != null && loggedIn(session, service[0]) ? '1' : '0');
        }
        return out.toString();
    }

    /** Names of the device's playlists of the provider. */
    public synchronized List<String> getPlaylistNames(String mac, String provider) {
        List<String> names = new ArrayList<String>();
        Session session = sessions.get(mac);
        if (session != null) {
            for (Playlist playlist : playlists(session, provider).values()) {
                names.add(playlist.name);
            }
        }
        return names;
    }

    /** How many skips a session has per provider. */
    public synchronized void setSkipLimit(int skipLimit) {
        this.skipLimit = skipLimit;
    }

    /** Every request as "path?query", oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = StandInUtil.query(rawQuery);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        String body;
        synchronized (this) {
            requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            if (path.equals("/register")) {
                WebStandIns.reply(exchange, 200, "text/html", "<!DOCTYPE html><html><body><h1>Register with "
                        + "Torlenia</h1></body></html>\n");
                return;
            }
            if (path.equals("/accesstoken")) {
                String mac = query.get("mac");
                if (mac == null || mac.isEmpty()) {
                    status = 400;
                    body = "{\"error\": \"mac expected\"}";
                } else {
                    Session session = sessions.get(mac);
                    if (session == null) {
                        session = new Session();
                        sessions.put(mac, session);
                    }
                    byte[] bytes = new byte[16];
                    random.nextBytes(bytes);
                    StringBuilder token = new StringBuilder();
                    for (byte b : bytes) {
                        token.append(String.format("%02x", b));
                    }
                    session.token = token.toString();
                    body = "{\"id\": [\"torlenia\", \"accesstoken\", " + json(mac) + "], \"token\": "
                            + json(session.token) + ", \"time\": " + (System.currentTimeMillis() / 1000 + 3600) + "}";
                }
            } else {
                Session session = authorised(exchange.getRequestHeaders().getFirst("Authorization"));
                if (session == null) {
                    status = 401;
                    body = "{\"error\": \"unauthorised\"}";
                } else {
                    body = answer(session, base, path, query);
                    if (body == null) {
                        status = 404;
                        body = "{\"error\": \"not found\"}";
                    }
                }
            }
        }
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"torlenia\"");
        }
        WebStandIns.reply(exchange, status, "application/json", body + "\n");
    }

    private Session authorised(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        Session session = sessions.get(decoded.substring(0, colon));
        return session != null && decoded.substring(colon + 1).equals(session.token) ? session : null;
    }

    private String answer(Session session, String base, String path, Map<String, String> query) {
        if (path.equals("/services")) {
            StringBuilder entries = new StringBuilder();
            for (String[] service : SERVICES) {
                String action = loggedIn(session, service[0]) ? "folder" : "login";
                comma(entries).append("{\"id\": ").append(id(service[0], action, "root")).append(", \"title\": ")
                        .append(json(service[1])).append(", \"url\": ").append(json(base + "/" + service[0])).append('}');
            }
            return "{\"id\": [\"torlenia\", \"folder\", \"services\"], \"content\": {\"entries\": [" + entries + "]}}";
        }
        String[] parts = path.substring(1).split("/");
        String[] service = service(parts[0]);
        if (service == null) {
            return null;
        }
        String p = service[0];
        String rest = path.substring(1 + p.length());
        if (rest.equals("/login")) {
            if (user.equals(query.get("username")) && password.equals(query.get("password"))) {
                session.loggedIn.put(p, true);
                return root(session, base, service);
            }
            return loginForm(base, service, "Wrong user name or password.");
        }
        if (rest.equals("/logout")) {
            session.loggedIn.put(p, false);
            return loginForm(base, service, "You are logged out.");
        }
        if (!loggedIn(session, p)) {
            return loginForm(base, service, null);
        }
        String home = base + "/" + p;
        if (rest.isEmpty()) {
            return root(session, base, service);
        }
        if (rest.equals("/search")) {
            return "{\"id\": " + id(p, "search", "form") + ", \"title\": \"Search " + service[1] + "\", \"buttons\": ["
                    + button(p, "submit", "Search", home + "/search/result") + ", "
                    + button(p, "cancel", "Cancel", home) + "], \"fields\": [{\"id\": " + id(p, "field", "q")
                    + ", \"type\": \"text\", \"title\": \"Search for\", \"description\": \"title, artist or album\","
                    + " \"required\": true}, {\"id\": " + id(p, "field", "t") + ", \"type\": \"select\", \"title\":"
                    + " \"In\", \"options\": {\"track\": \"Tracks\", \"album\": \"Albums\"}}]}";
        }
        if (rest.equals("/search/result")) {
            String q = query.get("q");
            if (q == null) {
                return null;
            }
            String needle = q.toLowerCase(Locale.ROOT);
            StringBuilder entries = new StringBuilder();
            if ("album".equals(query.get("t"))) {
                for (AudioLibrary.Entry album : mediaServer.getLibrary().getAlbums()) {
                    if (contains(needle, album.title, album.artist)) {
                        comma(entries).append(albumEntry(home, p, album));
                    }
                }
            } else {
                for (AudioLibrary.Entry track : mediaServer.getLibrary().getAllTracks()) {
                    if (contains(needle, track.title, track.artist, track.album)) {
                        comma(entries).append(trackEntry(home, p, track));
                    }
                }
            }
            return "{\"id\": " + id(p, "folder", "search:" + q) + ", \"title\": " + json("Results for " + q)
                    + ", \"content\": {\"entries\": [" + entries + "]}}";
        }
        if (rest.equals("/albums")) {
            StringBuilder entries = new StringBuilder();
            for (AudioLibrary.Entry album : mediaServer.getLibrary().getAlbums()) {
                comma(entries).append(albumEntry(home, p, album));
            }
            return "{\"id\": " + id(p, "folder", "albums") + ", \"title\": \"Albums\", \"content\": {\"entries\": ["
                    + entries + "]}}";
        }
        if (rest.startsWith("/album/")) {
            AudioLibrary.Entry album = mediaServer.getLibrary().get(rest.substring(7));
            if (album == null || !album.container || album.getTracks().isEmpty()) {
                return null;
            }
            StringBuilder entries = new StringBuilder();
            for (AudioLibrary.Entry track : album.getTracks()) {
                comma(entries).append(trackEntry(home, p, track));
            }
            StringBuilder out = new StringBuilder("{\"id\": ").append(id(p, "album", album.id)).append(", \"title\": ")
                    .append(json(album.title)).append(", \"description\": ")
                    .append(json(album.getTracks().size() + " tracks"));
            long release = release(album.date);
            if (release >= 0) {
                out.append(", \"release\": ").append(release);
            }
            if (album.artist != null) {
                out.append(", \"artist\": {\"title\": ").append(json(album.artist)).append(", \"description\": ")
                        .append(json("Artist of " + album.title)).append('}');
            }
            return out.append(", \"content\": {\"entries\": [").append(entries).append("]}}").toString();
        }
        if (rest.equals("/skip")) {
            int left = skipsLeft(session, p);
            session.skips.put(p, skipLimit - Math.max(0, left - 1));
            return "{\"id\": " + id(p, "skip", "flow") + ", \"skip\": {\"avialable\": " + left + "}}";
        }
        if (rest.startsWith("/tracks/") || rest.startsWith("/flow/")) {
            boolean flow = rest.startsWith("/flow/");
            int page;
            try {
                page = Integer.parseInt(rest.substring(flow ? 6 : 8));
            } catch (NumberFormatException e) {
                return null;
            }
            List<AudioLibrary.Entry> tracks = mediaServer.getLibrary().getAllTracks();
            int from = (page - 1) * PAGE_SIZE;
            if (page < 1 || (from >= tracks.size() && page > 1)) {
                return null;
            }
            StringBuilder entries = new StringBuilder();
            for (int i = from; i < Math.min(from + PAGE_SIZE, tracks.size()); i++) {
                comma(entries).append(trackEntry(home, p, tracks.get(i)));
            }
            return "{\"id\": " + id(p, "folder", flow ? "tracks:flow" : "tracks") + ", \"title\": "
                    + (flow ? "\"Flow\", \"skip\": {\"url\": " + json(home + "/skip") + ", \"avialable\": "
                    + skipsLeft(session, p) + "}" : "\"All tracks\"") + ", \"content\": {\"entries\": ["
                    + entries + "], \"pagination\": {\"total\": " + tracks.size() + ", \"limit\": " + PAGE_SIZE
                    + ", \"range\": {\"url\": " + json(home + (flow ? "/flow/" : "/tracks/") + PAGE)
                    + ", \"replace\": " + json(PAGE) + "}}}}";
        }
        if (rest.startsWith("/track/")) {
            AudioLibrary.Entry track = track(rest.substring(7));
            return track == null ? null : trackEntry(home, p, track);
        }
        if (rest.equals("/playlists")) {
            StringBuilder entries = new StringBuilder();
            for (Map.Entry<String, Playlist> playlist : playlists(session, p).entrySet()) {
                comma(entries).append("{\"id\": ").append(id(p, "playlist", playlist.getKey())).append(", \"title\": ")
                        .append(json(playlist.getValue().name)).append(", \"url\": ")
                        .append(json(home + "/playlist/" + playlist.getKey())).append('}');
            }
            return "{\"id\": " + id(p, "folder", "playlists") + ", \"title\": \"My playlists\", \"content\": {\"entries\": ["
                    + entries + "]}}";
        }
        if (rest.startsWith("/playlist/") && rest.indexOf('/', 10) < 0 && !rest.equals("/playlist/add")
                && !rest.equals("/playlist/create")) {
            String playlistId = rest.substring(10);
            Playlist playlist = playlists(session, p).get(playlistId);
            if (playlist == null) {
                return null;
            }
            StringBuilder entries = new StringBuilder();
            for (String trackId : playlist.tracks) {
                AudioLibrary.Entry track = track(trackId);
                if (track != null) {
                    comma(entries).append(trackEntry(home, p, track));
                }
            }
            return "{\"id\": " + id(p, "playlist", playlistId) + ", \"title\": " + json(playlist.name)
                    + ", \"description\": " + json(playlist.tracks.size() + " tracks") + ", \"content\": {\"entries\": ["
                    + entries + "]}}";
        }
        if (rest.equals("/forms/add") || rest.equals("/forms/new")) {
            AudioLibrary.Entry track = track(query.get("r"));
            if (track == null) {
                return null;
            }
            boolean add = rest.equals("/forms/add");
            StringBuilder out = new StringBuilder("{\"id\": ")
                    .append(id(p, add ? "playlist_form1" : "playlist_form2", add ? "add" : "new"))
                    .append(", \"title\": ").append(json(add ? "Add to playlist" : "Add to new playlist"))
                    .append(", \"type\": ").append(json(track.title)).append(", \"buttons\": [")
                    .append(button(p, "submit", add ? "Add" : "Create", home + (add ? "/playlist/add" : "/playlist/create")))
                    .append(", ").append(button(p, "cancel", "Cancel", home)).append("], \"fields\": [");
            if (add) {
                StringBuilder options = new StringBuilder();
                for (Map.Entry<String, Playlist> playlist : playlists(session, p).entrySet()) {
                    comma(options).append(json(playlist.getKey())).append(": ").append(json(playlist.getValue().name));
                }
                out.append("{\"id\": ").append(id(p, "field", "p")).append(", \"type\": \"select\", \"title\": \"Playlist\","
                        + " \"required\": true, \"options\": {").append(options).append("}}, ");
            } else {
                out.append("{\"id\": ").append(id(p, "field", "name")).append(", \"type\": \"text\", \"title\": \"Name\","
                        + " \"description\": \"name of the new playlist\", \"required\": true}, ");
            }
            out.append("{\"id\": ").append(id(p, "field", "r")).append(", \"type\": \"hidden\", \"value\": ")
                    .append(json(track.id)).append("}]}");
            return out.toString();
        }
        if (rest.equals("/playlist/add") || rest.equals("/playlist/create")) {
            AudioLibrary.Entry track = track(query.get("r"));
            Playlist playlist;
            if (rest.equals("/playlist/add")) {
                playlist = playlists(session, p).get(query.get("p"));
            } else {
                String name = query.get("name");
                playlist = name == null || name.trim().isEmpty() ? null : new Playlist(name.trim());
                if (playlist != null) {
                    playlists(session, p).put("pl" + (++session.playlistCount), playlist);
                }
            }
            if (track == null || playlist == null) {
                return message(p, "Nothing changed: no such track or playlist.", home);
            }
            playlist.tracks.add(track.id);
            return message(p, "\"" + track.title + "\" was added to \"" + playlist.name + "\".", home);
        }
        return null;
    }

    private String root(Session session, String base, String[] service) {
        String p = service[0];
        String home = base + "/" + p;
        StringBuilder entries = new StringBuilder();
        entries.append(folderEntry(p, "search", "search", "Search", home + "/search"));
        entries.append(", ").append(folderEntry(p, "folder", "albums", "Albums", home + "/albums"));
        entries.append(", ").append(folderEntry(p, "folder", "tracks", "All tracks", home + "/tracks/1"));
        entries.append(", ").append(folderEntry(p, "folder", "tracks:flow", "Flow", home + "/flow/1"));
        entries.append(", ").append(folderEntry(p, "folder", "playlists", "My playlists", home + "/playlists"));
        if ("login".equals(service[2])) {
            entries.append(", ").append(folderEntry(p, "logout", "logout", "Log out", home + "/logout"));
        }
        return "{\"id\": " + id(p, "folder", "root") + ", \"title\": " + json(service[1]) + ", \"description\": "
                + json(service[1] + " on the stand-in gateway") + ", \"content\": {\"entries\": [" + entries + "]}}";
    }

    private String loginForm(String base, String[] service, String message) {
        String p = service[0];
        return "{\"id\": " + id(p, "login", "form") + ", \"title\": " + json("Log in to " + service[1])
                + (message == null ? "" : ", \"type\": " + json(message)) + ", \"url\": " + json(base + "/register")
                + ", \"description\": \"Register\", \"buttons\": ["
                + button(p, "submit", "Log in", base + "/" + p + "/login") + ", "
                + button(p, "cancel", "Cancel", base + "/" + p) + "], \"fields\": [{\"id\": " + id(p, "field", "username")
                + ", \"type\": \"text\", \"title\": \"User name\", \"description\": \"user name\", \"required\": true},"
                + " {\"id\": " + id(p, "field", "password") + ", \"type\": \"password\", \"title\": \"Password\","
                + " \"description\": \"password\", \"required\": true}]}";
    }

    private static String message(String p, String text, String home) {
        return "{\"id\": " + id(p, "message", "back") + ", \"title\": \"Playlists\", \"type\": " + json(text)
                + ", \"buttons\": [" + button(p, "submit", "OK", home + "/playlists") + "]}";
    }

    private String albumEntry(String home, String p, AudioLibrary.Entry album) {
        String art = mediaServer.getArtUrl(album);
        return "{\"id\": " + id(p, "album", album.id) + ", \"title\": " + json(album.title) + ", \"url\": "
                + json(home + "/album/" + album.id) + ", \"images\": [{\"url\": " + json(art) + "}]"
                + (album.artist == null ? "" : ", \"artist\": {\"title\": " + json(album.artist) + "}") + "}";
    }

    private String trackEntry(String home, String p, AudioLibrary.Entry track) {
        String art = json(mediaServer.getArtUrl(track));
        StringBuilder out = new StringBuilder("{\"id\": ").append(id(p, "track", track.id)).append(", \"title\": ")
                .append(json(track.title)).append(", \"url\": ").append(json(home + "/track/" + track.id))
                .append(", \"description\": ").append(json(track.album)).append(", \"actions\": [{\"id\": ")
                .append(id(p, "playlist_form1", "add")).append(", \"title\": \"Add to playlist\", \"url\": ")
                .append(json(home + "/forms/add?r=" + track.id)).append("}, {\"id\": ")
                .append(id(p, "playlist_form2", "new")).append(", \"title\": \"Add to new playlist\", \"url\": ")
                .append(json(home + "/forms/new?r=" + track.id)).append("}], \"images\": [{\"url\": ").append(art)
                .append("}, {\"url\": ").append(art).append("}]");
        if (track.byteRate > 0) {
            out.append(", \"streams\": [{\"codec\": {\"name\": ")
                    .append(json(AudioLibrary.extensionOf(track.file).toUpperCase(Locale.ROOT))).append(", \"bitrate\": ")
                    .append(json(Long.toString(Math.round(track.byteRate * 8 / 1000.0)))).append("}}]");
        }
        if (track.durationSeconds >= 0) {
            out.append(", \"duration\": ").append(track.durationSeconds);
        }
        if (track.artist != null) {
            out.append(", \"artist\": {\"title\": ").append(json(track.artist)).append('}');
        }
        return out.append('}').toString();
    }

    private static String folderEntry(String p, String action, String target, String title, String url) {
        return "{\"id\": " + id(p, action, target) + ", \"title\": " + json(title) + ", \"url\": " + json(url) + "}";
    }

    private static String button(String p, String role, String title, String url) {
        return "{\"id\": " + id(p, "button", role) + ", \"title\": " + json(title) + ", \"url\": " + json(url) + "}";
    }

    private int skipsLeft(Session session, String provider) {
        Integer used = session.skips.get(provider);
        return Math.max(0, skipLimit - (used == null ? 0 : used));
    }

    private AudioLibrary.Entry track(String id) {
        AudioLibrary.Entry track = id == null ? null : mediaServer.getLibrary().get(id);
        return track == null || track.container ? null : track;
    }

    private static String[] service(String provider) {
        for (String[] service : SERVICES) {
            if (service[0].equals(provider)) {
                return service;
            }
        }
        return null;
    }

    private static boolean loggedIn(Session session, String provider) {
        String[] service = service(provider);
        return service != null && ("open".equals(service[2]) || Boolean.TRUE.equals(session.loggedIn.get(provider)));
    }

    /** The provider's playlists of the session; a new session starts with "Favourites" holding the first two tracks. */
    private Map<String, Playlist> playlists(Session session, String provider) {
        Map<String, Playlist> playlists = session.playlists.get(provider);
        if (playlists == null) {
            playlists = new LinkedHashMap<String, Playlist>();
            Playlist favourites = new Playlist("Favourites");
            List<AudioLibrary.Entry> tracks = mediaServer.getLibrary().getAllTracks();
            for (int i = 0; i < Math.min(2, tracks.size()); i++) {
                favourites.tracks.add(tracks.get(i).id);
            }
            playlists.put("pl" + (++session.playlistCount), favourites);
            session.playlists.put(provider, playlists);
        }
        return playlists;
    }

    private static boolean contains(String needle, String... fields) {
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /** yyyy-MM-dd (or a leading yyyy) as epoch seconds, -1 when there is no date. */
    private static long release(String date) {
        if (date == null) {
            return -1;
        }
        String text = date.length() == 4 ? date + "-01-01" : date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }

    private static StringBuilder comma(StringBuilder out) {
        if (out.length() > 0) {
            out.append(", ");
        }
        return out;
    }

    private static String id(String provider, String action, String target) {
        return "[" + json(provider) + ", " + json(action) + ", " + json(target) + "]";
    }

    /** A JSON string literal. */
    static String json(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
