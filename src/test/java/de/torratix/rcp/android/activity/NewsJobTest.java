package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.NewsFeedStandIn;
import de.torratix.rcp.stubs.WebStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @After
    public void stop() {
        WebStandIns.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone of 1080 px width
    public void newerItemOpensItsMobilePageAndCloseGoesOnToTheMainScreen() {
        // The date 29991231 is later than any run date, so the item counts as new; no media server
        // is given.
        NewsFeedStandIn feed = WebStandIns.start(WebStandIns.DEFAULT_PORT, "29991231", null, "u", "p").getNews();
        AppHost.confineNetwork();

        Activity news = AppHost.launch().get();

        assertTrue(news instanceof NewsActivity);
        // The mobile page is chosen for this phone-sized screen.
        assertEquals(feed.getMobileUrl(), shadowOf((WebView) news.findViewById(R.id.wv_news)).getLastLoadedUrl());
        news.findViewById(R.id.btn_close).performClick();
        // Closing the news starts the main screen within 5 s.
        assertTrue(AppHost.next(news, 5000).get() instanceof RcpActivity);
    }

    @Test
    public void olderItemGoesStraightToTheMainScreen() {
        // The date 20000101 is earlier than any run date, so the item counts as old.
        NewsFeedStandIn feed = WebStandIns.start(WebStandIns.DEFAULT_PORT, "20000101", null, "u", "p").getNews();
        AppHost.confineNetwork();

        assertTrue(AppHost.launch().get() instanceof RcpActivity);
        // The feed was asked exactly once.
        assertEquals(1, feed.getFeedRequests());
    }
}
