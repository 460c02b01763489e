/*
 * Robolectric test that feeds a fixed station-list XML page to StationListParser and checks how
 * each item type is mapped. Stations and show episodes become MediaTrack objects with a stream
 * resource, a directory becomes an enabled folder keyed by its URL, and a display line becomes a
 * disabled folder. BralaVioService.extractXmlTag is also checked for reading a single tag's text.
 */
package app.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.localization.Messages;
import app.media.model.Album;
import app.media.model.AudioInfo;
import app.media.model.MediaContainer;
import app.media.model.MediaTrack;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationListParserTest {

    /**
     * Five items in order: Previous, Station, ShowEpisode, Dir and Display; the Station item
     * carries every optional field the test reads back.
     */
    private static final String PAGE = "<?xml version=\"1.0\"?><ListOfItems><ItemCount>4</ItemCount>"
            + "<Item><ItemType>Previous</ItemType><UrlPrevious>http://127.0.0.1:9000/back?</UrlPrevious></Item>"
            + "<Item><ItemType>Station</ItemType><StationName>Jazz FM</StationName>"
            + "<StationUrl>http://127.0.0.1:9000/jazz.mp3</StationUrl><Logo>http://127.0.0.1:9000/jazz.png</Logo>"
            + "<StationFormat>Jazz</StationFormat><StationBandWidth>128k</StationBandWidth><StationMime>MP3</StationMime>"
            + "<Bookmark>http://127.0.0.1:9000/fav?AddFav=11</Bookmark></Item>"
            + "<Item><ItemType>ShowEpisode</ItemType><ShowEpisodeName>Morning Show</ShowEpisodeName>"
            + "<ShowEpisodeURL>http://127.0.0.1:9000/show/1.aac</ShowEpisodeURL><ShowMime>AAC</ShowMime></Item>"
            + "<Item><ItemType>Dir</ItemType><Title>Genres</Title><UrlDir>http://127.0.0.1:9000/genres?</UrlDir></Item>"
            + "<Item><ItemType>Display</ItemType><Display>No more stations</Display></Item></ListOfItems>";

    private static AudioInfo stream(MediaContainer page, String name) {
        // Finds the track by its title and returns its first resource, which must be an AudioInfo
        // or the cast throws.
        return (AudioInfo) ((MediaTrack) page.findByCategory(name)).getResources().get(0);
    }

    @Test
    public void stationPageBecomesPlayableTracksAndFolders() {
        // Fixes the locale so texts from Messages come out in English.
        Messages.setLocale(Locale.ENGLISH);
        // as UpnpController.searchBralaVio reads a fetched page
        assertEquals("4", BralaVioService.extractXmlTag(PAGE, "ItemCount"));
        MediaContainer page = new MediaContainer();
        StationListParser.getInstance().parseResponse(page, PAGE);

        MediaTrack station = (MediaTrack) page.findByCategory("Jazz FM");
        assertTrue(station.isAudioBroadcast());
        assertEquals("http://127.0.0.1:9000/jazz.mp3", station.getUrl());
        // The short format name MP3 turns into a full DLNA protocol info string.
        assertEquals("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01", stream(page, "Jazz FM").getMimeType());
        // The bandwidth 128k is given in bits: 128000 / 8 gives the byte rate 16000.
        assertEquals("16000", stream(page, "Jazz FM").getByteRate());
        assertEquals("Jazz", station.getGenre());
        // The logo URL lands in the title field and the bookmark URL in the subtitle, as these two
        // assertions pin down.
        assertEquals("http://127.0.0.1:9000/jazz.png", station.getTitle());
        assertEquals("http://127.0.0.1:9000/fav?AddFav=11", station.getSubtitleOrEmpty());
        assertEquals("http://127.0.0.1:9000/show/1.aac", ((MediaTrack) page.findByCategory("Morning Show")).getUrl());
        assertEquals("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO;", stream(page, "Morning Show").getMimeType());

        List<Album> folders = page.getCollapsedItems();
        // Only the Dir and Display items become collapsed folders; the Previous item is not among
        // them.
        assertEquals(2, folders.size());
        assertEquals("Genres", folders.get(0).getCategory());
        // A folder's unique id is its UrlDir.
        assertEquals("http://127.0.0.1:9000/genres?", folders.get(0).getUniqueId());
        assertTrue(folders.get(0).isEnabled());
        // a Display entry is a label, not a folder to open
        assertEquals("No more stations", folders.get(1).getCategory());
        assertFalse(folders.get(1).isEnabled());
    }
}
