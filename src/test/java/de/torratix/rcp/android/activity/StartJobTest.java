/*
 * Runs a first start of the app against a local media server, renderer and web services, with the
 * news dated today. It checks that the first start ends in RcpActivity with a single news feed
 * request, the light design stored, a call listener registered and a foreground notification. It
 * then waits for the renderer and queues an album. Pausing the main screen must write the
 * bookmarks and the renderer's queue to the external files folder, and the saved queue is loaded
 * back. Quitting from the drawer must finish the activity, stop RcpService and keep the last
 * server's UDN for the next start.
 */
package de.torratix.rcp.android.activity;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.media.model.Playlist;
import app.util.PlaylistXmlManager;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.WebStandIns;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @After
    public void stopStandIns() {
        // WebStandIns is stopped separately because RendererJobSupport.startStandIns did not start
        // it.
        WebStandIns.stop();
        RendererJobSupport.stopStandIns();
    }

    @Test
    public void firstStartLeadsToTheMainScreenAndQuitStopsTheService() throws Exception {
        RendererJobSupport.startStandIns();
        // the news of today is no newer than the first start
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        WebStandIns.start(WebStandIns.DEFAULT_PORT, today, MediaServerStandIn.get(), WebStandIns.DEFAULT_TORLENIA_USER,
                WebStandIns.DEFAULT_TORLENIA_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppHost.confineNetwork();

        // On a first start, launching must end on the main screen itself.
        ActivityController<? extends Activity> screen = AppHost.launch();
        assertTrue(screen.get() instanceof RcpActivity);
        // The news feed is fetched exactly once during the first start.
        assertEquals(1, WebStandIns.get().getNews().getFeedRequests());
        // A first start stores "torratix_light" as the app design.
        assertEquals("torratix_light", prefs.getString("app_design", null));
        // the phone permission was asked for and granted: the service listens to calls
        assertNotNull(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener());
        // The service must have posted a foreground notification by now.
        assertNotNull(shadowOf(AppHost.service.get()).getLastForegroundNotification());
        // The renderer may take up to 30 s to be found, longer than the other waits in these
        // tests.
        assertEquals(RendererStandIn.DEFAULT_FRIENDLY_NAME, AppHost.awaitRenderer(30000));
        RendererJobSupport.queueAlbum(1);

        // leaving the main screen for a while saves the bookmarks and the renderer's queue
        screen.pause();
        // Both files are written in the app's external files folder: the queue under the
        // renderer's UDN without its first five characters, so a UDN "uuid:1234" would give
        // "1234.apl".
        File files = AbsRcpActivity.externalFilesDir;
        File queue = new File(files, RendererStandIn.DEFAULT_UDN.substring(5) + ".apl");
        // Polls for up to 5 s until both the queue file and bookmarks.xml exist.
        assertTrue(await(() -> queue.exists() && new File(files, "bookmarks.xml").exists(), 5000));
        Playlist saved = PlaylistXmlManager.getInstance().loadPlaylistOptions(queue, true, false);
        // The queue saved by the pause must hold three items.
        assertEquals(3, saved.getItemCount());
        // The screen is resumed before quitting, so the drawer tap reaches a running activity.
        screen.resume();

        // quit from the drawer: the server last opened is kept for the next start, the service stops
        RcpActivity main = (RcpActivity) screen.get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer item 5 is the quit entry named in the comment above.
        shadowOf(drawer).performItemClick(5);
        assertTrue(await(main::isFinishing, 5000));
        // The next stopped-service intent recorded for the application must name RcpService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(RcpService.class.getName(), stopped.getComponent().getClassName());
        // The UDN of the server that was open is kept in "startup_server_udn" for the next start.
        assertEquals(MediaServerStandIn.get().getUdn(), prefs.getString("startup_server_udn", null));
    }
}
