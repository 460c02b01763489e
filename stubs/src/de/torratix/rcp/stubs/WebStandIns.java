package de.torratix.rcp.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the web hosts the app names, all served by one HTTP server on 127.0.0.1 (port 80
 * by default) that dispatches on the Host header: www.vendor.example and vendor.example (news
 * feed, NewsFeedStandIn), torratix.bralavio.com (internet radio, BralaVioStandIn), any host under
 * torlenia.io (streaming services, TorleniaStandIn) and log.example (log ping, LogPingStandIn).
 * Runs map those names to 127.0.0.1 with a hosts file handed to the JVM (-Djdk.net.hosts.file).
 * Other hosts get 404.
 */
public final class WebStandIns {

    public static final int DEFAULT_PORT = 80;
    public static final String DEFAULT_TORLENIA_USER = "standin";
    public static final String DEFAULT_TORLENIA_PASSWORD = "secret";

    private static WebStandIns running;

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in web");
        t.setDaemon(true);
        return t;
    });
    private final NewsFeedStandIn news;
    private final BralaVioStandIn bralaVio;
    private final TorleniaStandIn torlenia;
    private final LogPingStandIn logPing;

    private WebStandIns(int port, String newsDate, MediaServerStandIn mediaServer, String torleniaUser,
            String torleniaPassword) throws IOException {
        news = new NewsFeedStandIn(newsDate);
        bralaVio = new BralaVioStandIn(mediaServer);
        torlenia = new TorleniaStandIn(mediaServer, torleniaUser, torleniaPassword);
        logPing = new LogPingStandIn();
        server = HttpServer.create(new InetSocketAddress(StandInDevice.loopbackAddress(), port), 50);
        server.setExecutor(threads);
        server.createContext("/", this::dispatch);
    }

    /**
     * Starts the HTTP hosts; stops the ones started before, if any.
     *
     * @param newsDate yyyyMMdd of the news item
     * @param mediaServer whose tracks the radio stations and Torlenia tracks play
     * @param torleniaUser the user (and password) the Torlenia login accepts
     */
    public static synchronized WebStandIns start(int port, String newsDate, MediaServerStandIn mediaServer,
            String torleniaUser, String torleniaPassword) {
        stop();
        try {
            WebStandIns web = new WebStandIns(port, newsDate, mediaServer, torleniaUser, torleniaPassword);
            web.server.start();
            running = web;
            return web;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.threads.shutdownNow();
            running = null;
        }
    }

    /** The HTTP hosts started last, or null. */
    public static synchronized WebStandIns get() {
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public NewsFeedStandIn getNews() {
        return news;
    }

    public BralaVioStandIn getBralaVio() {
        return bralaVio;
    }

    public TorleniaStandIn getTorlenia() {
        return torlenia;
    }

    public LogPingStandIn getLogPing() {
        return logPing;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
            HttpHandler handler = null;
            if (host.equals("www.vendor.example") || host.equals("vendor.example")) {
                handler = news;
            } else if (host.equals("torratix.bralavio.com")) {
                handler = bralaVio;
            } else if (host.endsWith(".torlenia.io")) {
                handler = torlenia;
            } else if (host.equals("log.example")) {
                handler = logPing;
            }
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no such host here: " + host + "\n");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", e + "\n");
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole reply (UTF-8); HEAD gets the headers only. */
    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
