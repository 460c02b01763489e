/*
 * Feeds JSON replies through TorleniaResponse.parse and checks how TorleniaParser turns them into
 * app objects. A content page becomes tracks and folders in a MediaContainer, and a login reply
 * becomes a TorleniaForm with its fields and buttons. The reply helper lets the JSON be written
 * with single quotes.
 */
package app.torlenia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaTrack;
import app.torlenia.login.model.ContentId;
import app.torlenia.login.model.ResponseType;
import app.torlenia.login.model.TorleniaForm;
import app.torlenia.login.model.TorleniaResponse;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorleniaParserTest {

    /**
     * Single quotes become double quotes so the JSON reads easily in Java strings; as a result, no
     * test text may contain an apostrophe.
     */
    private static TorleniaResponse reply(String json) {
        return TorleniaResponse.parse(json.replace('\'', '"'));
    }

    @Test
    public void pageEntriesBecomeFoldersAndTracks() {
        TorleniaResponse response = reply("{'id':['deezer','album','302'],'content':{'entries':["
                + "{'id':['deezer','track','31'],'title':'One More Time','url':'http://127.0.0.1:9000/track/31',"
                + "'duration':320,'artist':{'title':'Daft Punk'},'streams':[{'codec':{'name':'MP3','bitrate':'320'}}],"
                + "'images':[{'url':'s.jpg'},{'url':'m.jpg'},{'url':'l.jpg'}]},"
                + "{'id':['deezer','playlist','90'],'title':'Daft Punk Mix','url':'http://127.0.0.1:9000/playlist/90'}]}}");
        // Both entries count toward the item count, whether they end up as a track or a folder.
        assertEquals(ResponseType.DEFAULT, response.getType());
        assertEquals(2, response.getItemCount());

        // the page of the album the user opened, as UpnpController.fetchTorleniaPage fills it
        MediaContainer page = new MediaContainer(new Album(new ContentId("deezer", "album", "302")), "deezer302");
        // handleResponse sorts each entry into the page: playable entries into the expanded items,
        // the playlist entry into the collapsed items.
        TorleniaParser.handleResponse(page, response);

        List<MediaTrack> tracks = page.getExpandedItems();
        assertEquals(1, tracks.size());
        MediaTrack track = tracks.get(0);
        // The entry title is read back through getCategory.
        assertEquals("One More Time", track.getCategory());
        // The track URL is rebuilt from the three-part id, while the entry's own url is kept as
        // the unique id.
        assertEquals("torlenia://deezer/track/31", track.getUrl());
        assertEquals("http://127.0.0.1:9000/track/31", track.getUniqueId());
        assertEquals("Daft Punk", track.getArtist3());
        // 320 seconds become 5 minutes 20 seconds.
        assertEquals("5:20", track.getDuration());
        // Codec name and bitrate are joined as "name | bitrate kbps".
        assertEquals("MP3 | 320 kbps", track.getFormat());
        // Of the three images, the middle one, m.jpg, is what getTitle returns.
        assertEquals("m.jpg", track.getTitle());

        List<Album> folders = page.getCollapsedItems();
        assertEquals(1, folders.size());
        // The playlist entry becomes a folder carrying its title and url.
        assertEquals("Daft Punk Mix", folders.get(0).getCategory());
        assertEquals("http://127.0.0.1:9000/playlist/90", folders.get(0).getUniqueId());
    }

    @Test
    public void loginFormHasItsFieldsAndSubmitButton() {
        TorleniaResponse response = reply("{'id':['deezer','login','form'],'title':'Log in to Deezer',"
                + "'type':'Please log in','url':'http://127.0.0.1:9000/register','description':'Register','buttons':["
                + "{'id':['deezer','button','submit'],'title':'Log in','url':'http://127.0.0.1:9000/login'},"
                + "{'id':['deezer','button','cancel'],'title':'Cancel','url':''}],'fields':["
                + "{'id':['deezer','field','username'],'type':'text','title':'E-mail','required':true},"
                + "{'id':['deezer','field','password'],'type':'password','title':'Password','required':true}]}");
        // A reply carrying buttons and fields is typed LOGIN.
        assertEquals(ResponseType.LOGIN, response.getType());

        // parseForm maps the reply's title to the form title, its type string to the message, and
        // its url to the register URL.
        TorleniaForm form = TorleniaParser.parseForm(response);
        assertEquals("Log in to Deezer", form.getTitle());
        assertEquals("Please log in", form.getMessage());
        assertEquals("http://127.0.0.1:9000/register", form.getRegisterUrl());
        assertEquals("Log in", form.getSubmitButton().getName());
        // The submit button takes its name from the button title and its value from the button
        // url.
        assertEquals("http://127.0.0.1:9000/login", form.getSubmitButton().getValue());
        // The cancel button counts even though its url is empty.
        assertTrue(form.hasCancelButton());
        // findButton looks up a field by the last two parts of its id; the field's type becomes
        // its kind and its title its name.
        assertEquals("text", form.findButton("field", "username").getKind());
        assertEquals("E-mail", form.findButton("field", "username").getName());
        assertEquals("password", form.findButton("field", "password").getKind());
    }
}
