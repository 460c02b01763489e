/*
 * Fills a Playlist from a DIDL browse result and a Torlenia page, then saves it with
 * savePlaylistAuto and checks the output. A name with the translated playlist extension
 * round-trips through loadPlaylist as XML, keeping shuffle, repeat mode, track fields and a
 * track's action. Any other name is written as M3U lines. A file in a folder that doesn't exist
 * makes either format report false. Each test works in a fresh temporary folder.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.localization.Messages;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.media.model.RepeatMode;
import app.torlenia.login.TorleniaParser;
import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.UrlRequest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PlaylistXmlManager files = PlaylistXmlManager.getInstance();
    private Playlist queue;

    /** A queue filled as the app fills it: tracks from a server's browse result and a Torlenia page. */
    @Before
    public void fillQueue() {
        // The locale is set first, because the playlist extension used in the tests comes from
        // Messages.translate.
        Messages.setLocale(Locale.ENGLISH);
        MediaContainer browse = new MediaContainer();
        files.parseDidlLite(browse, "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"5\" parentID=\"4\"><dc:title>So What</dc:title>"
                + "<upnp:artist role=\"Performer\">Miles Davis</upnp:artist>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res duration=\"0:09:22.000\" protocolInfo=\"http-get:*:audio/mpeg:*\">http://127.0.0.1:9000/5.mp3</res>"
                + "</item></DIDL-Lite>");
        MediaContainer page = new MediaContainer(new MediaItem(new ContentId("deezer", "album", "7")), "deezer7");
        // Single quotes are swapped for double quotes before parsing. The track has no url, so its
        // URL is rebuilt from its id, and its action becomes a child of the track.
        TorleniaParser.handleResponse(page, TorleniaResponse.parse(("{'id':['deezer','album','7'],'content':{'entries':["
                + "{'id':['deezer','track','71'],'title':'Da Funk','duration':330,'artist':{'title':'Daft Punk'},"
                + "'actions':[{'id':['deezer','favorite','71'],'title':'Add to favourites',"
                + "'url':'http://127.0.0.1:9000/fav/71'}]}]}}").replace('\'', '"')));
        queue = new Playlist();
        // The browse track comes before the Torlenia track, which fixes the order the assertions
        // check.
        queue.appendTracks(browse.getExpandedItems());
        queue.appendTracks(page.getExpandedItems());
    }

    @Test
    public void queueSurvivesAnXmlPlaylistFile() {
        // Shuffle and repeat mode are changed from their defaults so the round trip shows they are
        // saved.
        queue.setShuffled(true);
        queue.setRepeatMode(RepeatMode.REPEAT_TRACK);
        File file = new File(folder.getRoot(), "Evening." + Messages.translate("TORRATIX_PLAYLIST_EXTENSION"));
        assertTrue(files.savePlaylistAuto(file, queue));

        Playlist loaded = files.loadPlaylist(file, true);
        // The playlist name is the file name without its extension.
        assertEquals("Evening", loaded.getPlaylistName());
        assertTrue(loaded.isShuffled());
        assertEquals(RepeatMode.REPEAT_TRACK, loaded.getRepeatMode());
        List<MediaTrack> tracks = loaded.getTracks();
        assertEquals(2, tracks.size());
        assertEquals("So What", tracks.get(0).getCategory());
        assertEquals("Miles Davis", tracks.get(0).getArtist3());
        assertEquals("http://127.0.0.1:9000/5.mp3", tracks.get(0).getUrl());
        assertEquals("9:22", tracks.get(0).getDuration());
        assertEquals("Da Funk", tracks.get(1).getCategory());
        assertEquals("torlenia://deezer/track/71", tracks.get(1).getUrl());
        assertEquals("5:30", tracks.get(1).getDuration());
        // The action is kept as the track's first child, a UrlRequest whose content id yields
        // "favorite" as its action.
        UrlRequest action = (UrlRequest) tracks.get(1).getChildren().get(0);
        assertEquals("Add to favourites", action.getTitle());
        assertEquals("http://127.0.0.1:9000/fav/71", action.getUrl());
        assertEquals("favorite", action.getContentId().getAction());
    }

    @Test
    public void anyOtherNameIsExportedAsM3u() throws Exception {
        File file = new File(folder.getRoot(), "Evening.m3u");
        assertTrue(files.savePlaylistAuto(file, queue));
        // M3U lines give seconds and "artist - title": 9:22 is 562 s and 5:30 is 330 s, each
        // followed by the track URL.
        assertEquals(Arrays.asList("#EXTM3U",
                "#EXTINF:562,Miles Davis - So What", "http://127.0.0.1:9000/5.mp3",
                "#EXTINF:330,Daft Punk - Da Funk", "torlenia://deezer/track/71"),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedSaveIsReported() {
        // The folder is never created, so neither save can write its file, and both must return
        // false.
        File missingDir = new File(folder.getRoot(), "missing");
        assertFalse(files.savePlaylistAuto(new File(missingDir, "Evening.apl"), queue));
        assertFalse(files.savePlaylistAuto(new File(missingDir, "Evening.m3u"), queue));
    }
}
