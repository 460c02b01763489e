package de.torratix.rcp.android.activity;

import static de.torratix.rcp.android.LibraryUser.awaitLibrary;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.torratix.rcp.android.LibraryUser;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.StandIns;

/** Job 6: the last library path, kept among the bookmarks when the app was left, reopens at start. */
@RunWith(RobolectricTestRunner.class)
public class LastPathStartTest {

    @After
    public void stopStandIns() {
        StandIns.stopAll();
    }

    @Test
    public void theLastPathReopensAtStart() throws Exception {
        LibraryUser.startStandIns();
        // the bookmarks file as the app wrote it when it was left in Albums > Evening Tones
        File bookmarks = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "bookmarks.xml");
        Files.write(bookmarks.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Torratix-Bookmarks xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" playlistname=\"Test\">\n"
                + "  <Bookmark albumArtURI=\"noCover\" title=\"lastRcpBookmarkPath\">\n"
                + "    <Breadcrumb>\n"
                + "      <BreadcrumbItem id=\"serverlist\" title=\"Servers\"/>\n"
                + "      <BreadcrumbItem id=\"" + MediaServerStandIn.DEFAULT_UDN + "\" title=\"Stand-in Media Server\"/>\n"
                + "      <BreadcrumbItem id=\"c1\" title=\"Albums\"/>\n"
                + "      <BreadcrumbItem id=\"c2\" title=\"Evening Tones\"/>\n"
                + "    </Breadcrumb>\n"
                + "  </Bookmark>\n"
                + "</Torratix-Bookmarks>\n").getBytes(StandardCharsets.UTF_8));

        RcpActivity main = LibraryUser.launch();
        LibraryUser.openTab(main, 1);
        // These are Evening Tones' tracks, so the library has followed the breadcrumb all the way
        // down.
        awaitLibrary(main, Arrays.asList("Long Shadows", "Street Lights", "Last Tram"));
    }
}
