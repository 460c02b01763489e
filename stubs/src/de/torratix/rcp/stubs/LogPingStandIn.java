package de.torratix.rcp.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the vendor's log host (log.example): /temp/logs/log.php?mac=…&amp;log=… records
 * each ping it gets (MAC without colons, log state) and answers "OK".
 */
public final class LogPingStandIn implements HttpHandler {

    /** One ping as it came in. */
    public static final class Ping {
        public final String mac;
        public final String log;
        public final long time;

        Ping(String mac, String log, long time) {
            this.mac = mac;
            this.log = log;
            this.time = time;
        }

        @Override
        public String toString() {
            return "mac=" + mac + " log=" + log;
        }
    }

    private final List<Ping> pings = new ArrayList<Ping>();

    /** The pings recorded, oldest first. */
    public synchronized List<Ping> getPings() {
        return Collections.unmodifiableList(new ArrayList<Ping>(pings));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/temp/logs/log.php")) {
            WebStandIns.reply(exchange, 404, "text/plain", "not found\n");
            return;
        }
        Map<String, String> query = StandInUtil.query(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("mac") || !query.containsKey("log")) {
            WebStandIns.reply(exchange, 400, "text/plain", "mac and log expected\n");
            return;
        }
        synchronized (this) {
            pings.add(new Ping(query.get("mac"), query.get("log"), System.currentTimeMillis()));
        }
        WebStandIns.reply(exchange, 200, "text/plain", "OK\n");
    }
}
