package de.torratix.rcp.stubs;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the vendor's web site (www.vendor.example, vendor.example): the news feed
 * /newsfeed/newsfeed.xml with one item dated as given at start, whose default (tablet) and mobile
 * pages it also serves, and a home page at /.
 */
public final class NewsFeedStandIn implements HttpHandler {

    private final String date;
    private final AtomicInteger feedRequests = new AtomicInteger();

    /**
     * @param date yyyyMMdd
     */
    NewsFeedStandIn(String date) {
        if (!date.matches("\\d{8}")) {
            throw new IllegalArgumentException("news date must be yyyyMMdd: " + date);
        }
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /** The page the app opens on a tablet (the item's default). */
    public String getDefaultUrl() {
        return "http://www.vendor.example/newsfeed/news_" + date + ".html";
    }

    /** The page the app opens on a phone (the item's mobile). */
    public String getMobileUrl() {
        return "http://www.vendor.example/newsfeed/news_" + date + "_mobile.html";
    }

    /** How often the feed was fetched. */
    public int getFeedRequests() {
        return feedRequests.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/newsfeed/newsfeed.xml")) {
            feedRequests.incrementAndGet();
            WebStandIns.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<newsfeed><item><date>" + date + "</date><default>" + getDefaultUrl() + "</default><mobile>"
                    + getMobileUrl() + "</mobile></item></newsfeed>\n");
        } else if (path.equals("/newsfeed/news_" + date + ".html")) {
            WebStandIns.reply(exchange, 200, "text/html", page("News of " + date));
        } else if (path.equals("/newsfeed/news_" + date + "_mobile.html")) {
            WebStandIns.reply(exchange, 200, "text/html", page("News of " + date + " (mobile)"));
        } else if (path.equals("/")) {
            WebStandIns.reply(exchange, 200, "text/html", page("Stand-in vendor site"));
        } else {
            WebStandIns.reply(exchange, 404, "text/plain", "not found\n");
        }
    }

    private static String page(String title) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>\n";
    }
}
