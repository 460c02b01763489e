/*
 * Helpers that act as the phone's user in Robolectric tests: taps sent as touch events, drawer and
 * tab picks, dialog waits, and Settings opened and closed with the lifecycle steps the system
 * would run. Every step ends by idling the app through AppHost.idle so the app's posted work and
 * replies can run before the test reads the screen. playAlbum builds on tab and tap. openSettings
 * must come before closeSettings on the same controller, because the first pauses and stops the
 * main screen and the second restarts and resumes it.
 */
package de.torratix.rcp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.widget.Toolbar;

import app.media.model.MediaContainer;
import app.media.model.MediaServer;
import app.upnp.control.UpnpController;

import de.torratix.rcp.stubs.AppHost;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the user of the phone does in the tests of issue #10: taps, the drawer, the library. */
public final class UserSteps {

    /**
     * Only static helpers; never instantiated.
     */
    private UserSteps() {
    }

    /**
     * Taps the row of the list at its centre, once the list shows it, as a user waits for it: a
     * media server that answers the search late first shows as the "no media server" row.
     */
    public static void tap(AbsListView list, int position) {
        // The child index is the adapter position minus the first visible position, so position 5
        // with row 3 at the top is child 2; the condition also refuses the placeholder server row,
        // and RendererJobSupport.await is handed a limit of 15000.
        RendererJobSupport.await(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null
                && !(list.getItemAtPosition(position) instanceof MediaServer
                        && "NO_SERVER_FOUND".equals(((MediaServer) list.getItemAtPosition(position)).getServerUdn())), 15000);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The centre is in the list's coordinates, because the row's left and top are offsets
        // inside the list.
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
    }

    /** Taps the view twice in quick succession at its centre. */
    public static void doubleTap(View view) {
        // Both touches land on the view's own centre, since the event goes to the view itself and
        // not to a parent.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        // The second tap's event times lie 100 ms after the first's, although both are dispatched
        // at once.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 100);
        // Gives the app 500 ms to react to the pair of taps.
        AppHost.idle(500);
    }

    private static void touch(View view, float x, float y, long after) {
        // Down and up share the down time t, and after shifts the whole gesture later in event
        // time.
        long t = SystemClock.uptimeMillis() + after;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 30 ms after the down event, which makes a short press rather
        // than a long one.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks the row of the navigation drawer (0 rescan … 5 quit). */
    public static void drawer(Activity main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The child index, position and id are all given as row, so this relies on the drawer
        // showing from its first row without scrolling.
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        AppHost.idle(200);
    }

    /** Opens the tab, once the main screen has its tabs. */
    public static void tab(Activity main, String tag) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tabs may not exist yet, so the switch is retried up to 50 times, 100 ms apart (about
        // 5 s), until the current tag matches.
        for (int i = 0; i < 50 && !tag.equals(tabs.getCurrentTabTag()); i++) {
            tabs.setCurrentTabByTag(tag);
            AppHost.idle(100);
        }
        // Lets the tab's content settle before the caller looks at it.
        AppHost.idle(400);
    }

    /** The dialog shown last, waiting up to the given time for one. */
    public static Dialog awaitDialog(long timeoutMillis) {
        // The deadline is in wall-clock time, so the number of polls depends on how long each idle
        // takes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end)
            AppHost.idle(100);
        // Returns null when no dialog was shown before the deadline.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the media server's Albums folder in the library tab, the album of the given row, and
     * adds it to the queue with "add to playlist and play" of the action bar's menu.
     */
    public static void playAlbum(Activity main, int albumRow) {
        tab(main, "library");
        AbsListView list = main.findViewById(R.id.library_abslistview);
        // Row 0 is the server, the next row 0 is the Albums folder, and albumRow then picks the
        // album inside it.
        for (int row : new int[]{0, 0, albumRow}) {
            // The current container is remembered so the wait below can tell when the tap has
            // opened a new one.
            MediaContainer before = UpnpController.getInstance().getCurrentItem();
            tap(list, row);
            // Waits up to 50 × 100 ms until the current container is a different object and its
            // paging has finished, so the next tap sees the full list.
            for (int i = 0; i < 50 && (UpnpController.getInstance().getCurrentItem() == before
                    || !UpnpController.getInstance().getCurrentItem().isPagingFinished()); i++)
                AppHost.idle(100);
            AppHost.idle(300);
        }
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.popmenu_add_to_playlist_and_play, 0);
    }

    /** Opens Settings from the drawer; the main screen goes to the background. */
    public static PreferenceActivity openSettings(ActivityController<? extends Activity> main) {
        // Row 2 of the drawer opens Settings.
        drawer(main.get(), 2);
        // Takes the next activity the main screen started, within 2000 ms.
        PreferenceActivity settings = (PreferenceActivity) AppHost.next(main.get(), 2000).get();
        // Robolectric does not move the caller through its lifecycle when another activity starts,
        // so the test pauses and stops it itself.
        main.pause().stop();
        return settings;
    }

    /** Leaves Settings with Back: the main screen gets the result and comes to the front again. */
    public static void closeSettings(ActivityController<? extends Activity> main, PreferenceActivity settings) {
        // Back ends Settings, which is what sets the result code and intent read below.
        settings.onBackPressed();
        // The restart comes first and the result arrives before resume, matching the system's
        // order of onRestart, onActivityResult and onResume.
        main.restart();
        // The settings' own intent identifies which started request this result answers.
        shadowOf(main.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        main.resume();
        // Gives the main screen time to act on the result.
        AppHost.idle(500);
    }
}
