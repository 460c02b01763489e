package de.torratix.rcp.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.WebJobsRun;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AmplifierStandIn;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.TorleniaStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.media.model.MediaItem;
import app.torlenia.login.model.UrlRequest;

@RunWith(RobolectricTestRunner.class)
public class TorleniaJobTest {

    private static final String MAC = "001122334455";

    @After
    public void stop() {
        WebJobsRun.stopStandIns();
    }

    /**
     * Returns the latest dialog and, when a tag is given, types the text into the EditText with
     * that tag; a null tag only fetches the dialog, as for message dialogs.
     */
    private static AlertDialog form(String tag, String text) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        if (tag != null)
            ((EditText) form.getWindow().getDecorView().findViewWithTag(tag)).setText(text);
        return form;
    }

    /**
     * The 2 s idle lets the request and any dialog it opens finish before the next step reads
     * ShadowDialog.
     */
    private static void submit(AlertDialog form) {
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(2000);
    }

    /**
     * Reads the message view of the app's own dialog layout, not the platform's
     * android.R.id.message.
     */
    private static String message(Dialog form) {
        return ((TextView) form.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Both loops share one 15 s deadline; only the URI is asserted, the PLAYING wait just ends,
     * and the closing 1 s idle lets the app take up the new state.
     */
    private static void awaitUri(String uri) {
        long end = System.currentTimeMillis() + 15000;
        while (!uri.equals(AmplifierStandIn.get().getRenderer().getCurrentUri()) && System.currentTimeMillis() < end)
            AppHost.idle(250);
        assertEquals(uri, AmplifierStandIn.get().getRenderer().getCurrentUri());
        while (!"PLAYING".equals(AmplifierStandIn.get().getRenderer().getTransportState())
                && System.currentTimeMillis() < end)
            AppHost.idle(250);
        AppHost.idle(1000);
    }

    @Test
    public void servicesLoginFormsPagingTrackMenuFlowAndSkipLimit() {
        TorleniaStandIn torlenia = WebJobsRun.startStandIns("20000101").getTorlenia();
        torlenia.setSkipLimit(1);
        RcpActivity main = WebJobsRun.launchWithAmplifier();
        AbsListView list = WebJobsRun.library(main);
        WebJobsRun.awaitRows(list, 4, 5000);
        assertEquals(0, WebJobsRun.rowOf(list, "Stand-in Media Server"));
        assertEquals(1, WebJobsRun.rowOf(list, "Torlenia Music"));
        assertEquals(2, WebJobsRun.rowOf(list, "Stand-in Tunes"));

        // the service needs a login: a wrong password is refused, the form links to the registration
        WebJobsRun.tap(list, 1);
        AppHost.idle(2000);
        form("username", "standin");
        submit(form("password", "wrong"));
        // The refused login opens a new message dialog, fetched without filling a field.
        AlertDialog refused = form(null, null);
        assertEquals("Wrong user name or password.", message(refused));
        refused.findViewById(R.id.btn_freetrail).performClick();
        // The registration button starts a VIEW intent, which Robolectric records instead of
        // opening.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertTrue(register.getDataString().endsWith(".torlenia.io/register"));
        WebJobsRun.tap(list, 1);
        AppHost.idle(2000);
        form("username", "standin");
        submit(form("password", "secret"));
        // After the accepted login the root grows to six rows, and the service reports its login
        // state for this client.
        WebJobsRun.awaitRows(list, 6, 5000);
        assertEquals("11", torlenia.getLoginStates(MAC));

        // paging: 166 tracks, 50 a page, the next page comes when the end of the list shows, also
        // with lists not cached
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Caching off makes the second page come from a new request; it is switched back on once
        // the paging is checked.
        prefs.edit().putBoolean("cacheDidlNodes", false).commit();
        WebJobsRun.tap(list, WebJobsRun.rowOf(list, "All tracks"));
        WebJobsRun.awaitRows(list, 50, 5000);
        assertEquals(50, list.getCount());
        // Bringing the last row into view loads the next page: 50 of the 166 tracks, then 100.
        list.setSelection(list.getCount() - 1);
        WebJobsRun.awaitRows(list, 100, 5000);
        assertEquals(100, list.getCount());
        prefs.edit().putBoolean("cacheDidlNodes", true).commit();
        // the two playlist forms from the menu of a track
        LibraryFragment library = (LibraryFragment) main.getSupportFragmentManager().findFragmentByTag("library");
        list.setSelection(0);
        AppHost.idle(500);
        // The first track's menu holds two service entries, the two playlist actions, counted in
        // popupItemMap.
        list.getChildAt(0).findViewById(R.id.item_popmenu_button).performClick();
        assertEquals(2, library.popupItemMap.size());
        MediaItem[] track = {(MediaItem) list.getItemAtPosition(0)};
        // Calls the handler directly with a RoboMenuItem carrying the action id, without the
        // popup; this action asks for the name of a new playlist.
        new PopupMenuHandler(library, track).onMenuItemClick(new RoboMenuItem(R.id.torlenia_action2));
        AppHost.idle(2000);
        submit(form("name", "Road Trip"));
        AlertDialog done = form(null, null);
        assertEquals("\"Long Shadows\" was added to \"Road Trip\".", message(done));
        // The new playlist is stored beside the existing Favourites.
        assertEquals("[Favourites, Road Trip]", torlenia.getPlaylistNames(MAC, "torlenia").toString());
        submit(done);
        // This action offers the existing playlists; OK with the preset choice adds the track to
        // Favourites.
        new PopupMenuHandler(library, track).onMenuItemClick(new RoboMenuItem(R.id.torlenia_action1));
        AppHost.idle(2000);
        submit(form(null, null));
        done = form(null, null);
        assertEquals("\"Long Shadows\" was added to \"Favourites\".", message(done));
        submit(done);
        // the menu of a track with seven links lists the first five
        MediaItem seven = (MediaItem) list.getItemAtPosition(1);
        // Adds five link filters, Link 3 to Link 7; the menu then lists five entries, so the links
        // shown are capped at five.
        for (int i = 3; i <= 7; i++)
            seven.putFilter(new UrlRequest(seven.getSource(), "Link " + i, "/link" + i));
        list.getChildAt(1).findViewById(R.id.item_popmenu_button).performClick();
        assertEquals(5, library.popupItemMap.size());
        // Back leaves "All tracks" for the service's menu, where Search and Flow are.
        main.onBackPressed();

        // the search form
        WebJobsRun.tap(list, WebJobsRun.awaitRow(list, "Search", 5000));
        AppHost.idle(2000);
        // Searching "dawn" gives one row, whose category holds the track title.
        submit(form("q", "dawn"));
        WebJobsRun.awaitRows(list, 1, 5000);
        assertEquals(1, list.getCount());
        assertEquals("Dawn Chorus", ((MediaItem) list.getItemAtPosition(0)).getCategory());
        main.onBackPressed();

        // the flow is loaded onto the amplifier
        WebJobsRun.tap(list, WebJobsRun.awaitRow(list, "Flow", 5000));
        // Tapping Flow loads its first track onto the amplifier's renderer.
        awaitUri("torlenia://torlenia/track/t1");

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("player");
        AppHost.idle(1000);
        View next = main.getSupportFragmentManager().findFragmentByTag("player").getView().findViewById(R.id.skip_forward);
        next.performClick();
        awaitUri("torlenia://torlenia/track/t2");
        // the one skip of the session is used: the next one is refused with the skip-limit dialog
        next.performClick();
        for (int i = 0; i < 60 && !tellsSkipLimit((AlertDialog) ShadowDialog.getLatestDialog()); i++)
            AppHost.idle(250);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tellsSkipLimit(limit));
        // The positive button opens the service's web page, and the renderer stays on the second
        // track.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertEquals("http://dzr.fm/torlenia", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("torlenia://torlenia/track/t2", AmplifierStandIn.get().getRenderer().getCurrentUri());
    }

    /**
     * False when no dialog is shown yet or it has no platform message view; otherwise matches
     * "skip limit" as a substring.
     */
    private static boolean tellsSkipLimit(AlertDialog shown) {
        return shown != null && shown.findViewById(android.R.id.message) != null
                && ((TextView) shown.findViewById(android.R.id.message)).getText().toString().contains("skip limit");
    }
}
