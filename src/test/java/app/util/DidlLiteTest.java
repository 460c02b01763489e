/*
 * Parses a ContentDirectory Browse result with PlaylistXmlManager.parseDidlLite and checks how
 * DIDL elements map onto the model. A container becomes an Album in the collapsed items, and each
 * item becomes a MediaTrack in the expanded items. The test also covers how artists are split by
 * role and how a broadcast with no duration is shown.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaTrack;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DidlLiteTest {

    /** The Result of a ContentDirectory Browse, as a server sends it. */
    private static final String BROWSE_RESULT = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
            + "<container id=\"7$1\" parentID=\"7\"><dc:title>Kind of Blue</dc:title>"
            + "<upnp:artist>Miles Davis</upnp:artist><upnp:class>object.container.album.musicAlbum</upnp:class>"
            + "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\">http://127.0.0.1:9000/art/7.jpg</upnp:albumArtURI></container>"
            + "<item id=\"7$1$2\" parentID=\"7$1\"><dc:title>Freddie Freeloader</dc:title>"
            + "<upnp:artist role=\"Performer\">Miles Davis</upnp:artist><upnp:artist>Wynton Kelly</upnp:artist>"
            + "<upnp:artist role=\"AlbumArtist\">Miles Davis Sextet</upnp:artist>"
            + "<upnp:author role=\"Composer\">Miles Davis</upnp:author><upnp:album>Kind of Blue</upnp:album>"
            + "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\">http://127.0.0.1:9000/art/7.jpg</upnp:albumArtURI>"
            + "<res duration=\"0:09:46.000\" protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3\">http://127.0.0.1:9000/t/72.mp3</res>"
            + "<upnp:class>object.item.audioItem.musicTrack</upnp:class></item>"
            + "<item id=\"r1\" parentID=\"7\"><dc:title>Jazz Radio</dc:title>"
            + "<upnp:class>object.item.audioItem.audioBroadcast</upnp:class>"
            + "<res protocolInfo=\"http-get:*:audio/mpeg:*\">http://127.0.0.1:9000/live.mp3</res></item>"
            + "</DIDL-Lite>";

    @Test
    public void browseResultBecomesContainersAndTracks() {
        MediaContainer page = new MediaContainer();
        // parseDidlLite reports success with true, and a Browse result does not mark the page as a
        // server list.
        assertTrue(PlaylistXmlManager.getInstance().parseDidlLite(page, BROWSE_RESULT));
        assertFalse(page.isServerList());

        List<Album> albums = page.getCollapsedItems();
        assertEquals(1, albums.size());
        // The container id becomes the unique id, and its dc:title is read back through
        // getCategory.
        assertEquals("7$1", albums.get(0).getUniqueId());
        assertEquals("Kind of Blue", albums.get(0).getCategory());
        assertEquals("Miles Davis", albums.get(0).getArtist2());
        // The musicAlbum class marks the container as an album, and its albumArtURI is what
        // getTitle returns.
        assertTrue(albums.get(0).isAlbum());
        assertEquals("http://127.0.0.1:9000/art/7.jpg", albums.get(0).getTitle());

        List<MediaTrack> tracks = page.getExpandedItems();
        // Both items land in the expanded items in document order: the music track first, then the
        // broadcast.
        assertEquals(2, tracks.size());
        MediaTrack track = tracks.get(0);
        assertEquals("Freddie Freeloader", track.getCategory());
        // an artist without role counts as performer; album artist and composer have their own fields
        assertEquals("Miles Davis | Wynton Kelly", track.getArtist3());
        // The AlbumArtist role goes to getAlbumArtist2, and the Composer role of upnp:author goes
        // to getComposer.
        assertEquals("Miles Davis Sextet", track.getAlbumArtist2());
        assertEquals("Miles Davis", track.getComposer());
        assertEquals("Kind of Blue", track.getAlbum2());
        // The res duration "0:09:46.000" shows as "9:46": a zero hour and the fraction are
        // dropped.
        assertEquals("9:46", track.getDuration());
        assertEquals("http://127.0.0.1:9000/t/72.mp3", track.getUrl());
        assertEquals("http://127.0.0.1:9000/art/7.jpg", track.getTitle());

        MediaTrack radio = tracks.get(1);
        // The audioBroadcast class marks the item as a broadcast, and having no duration attribute
        // leaves its display duration empty.
        assertTrue(radio.isAudioBroadcast());
        assertEquals("", radio.getDisplayDuration());
        assertEquals("http://127.0.0.1:9000/live.mp3", radio.getUrl());
    }
}
