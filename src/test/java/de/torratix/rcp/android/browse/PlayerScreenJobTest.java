/*
 * Checks what the player tab shows for the playing track. It queues the second album, presses play
 * and waits until the renderer reports PLAYING. It then checks the title, artist, format line, the
 * next-track line and the options menu entry for the artist's albums. Finally it compares the
 * shown cover with the image read from the track's URL.
 */
package de.torratix.rcp.android.browse;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.model.MediaTrack;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenJobTest {

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    @Test
    public void playerShowsTitleArtistCoverAndFormatOfTheTrack() throws Exception {
        RendererJobSupport.startStandIns();
        RcpActivity main = RendererJobSupport.launch();
        List<MediaTrack> album = RendererJobSupport.queueAlbum(1);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("player");
        main.findViewById(R.id.play).performClick();
        assertTrue(await(() -> RendererStandIn.get().getTransportState().equals("PLAYING"), 10000));

        TextView title = main.findViewById(R.id.title);
        TextView artist = main.findViewById(R.id.artist);
        TextView format = main.findViewById(R.id.formatinfo);
        TextView next = main.findViewById(R.id.next_playlist_item);
        // The next-track line joins the app's string resource to "artist - title" of the second
        // track.
        String nextText = main.getString(R.string.next_track) + ": Aurora Test Ensemble - First Coffee";
        assertTrue(await(() -> next.getText().toString().equals(nextText), 5000));
        assertEquals("Dawn Chorus", title.getText().toString());
        assertEquals("Aurora Test Ensemble", artist.getText().toString());
        // The format line joins codec, bitrate and sample rate with " | ".
        assertEquals("WAV | 352 kbps | 22.0 kHz", format.getText().toString());
        // the track menu offers the artist's albums
        assertTrue(await(() -> {
            // The menu is built after the track is known, so the item may be absent at first and
            // is polled until its title ends with the artist.
            MenuItem albums = shadowOf(main).getOptionsMenu().findItem(R.id.popmenu_search_album);
            return albums != null && albums.getTitle().toString().endsWith(" Aurora Test Ensemble");
        }, 3000));

        // the cover is the album art the media server serves for the track
        Bitmap art;
        // Reads the image at the URL held in the first queued track's getTitle and decodes it for
        // the comparison.
        try (InputStream in = new URL(album.get(0).getTitle()).openStream()) {
            art = BitmapFactory.decodeStream(in);
        }
        ViewFlipper covers = main.findViewById(R.id.album_art_viewflipper);
        assertTrue(await(() -> {
            Drawable shown = ((ImageView) covers.getCurrentView()).getDrawable();
            // Only the pixel at (1,1) is compared, so the shown drawable must be a bitmap whose
            // colour there matches the one read from the server.
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == art.getPixel(1, 1);
        }, 5000));
    }
}
