/*
 * Drives the app under Robolectric as a user would in the library tests. It writes an audio
 * folder, starts the media server and renderer on it, launches the app, then taps rows, tabs,
 * action-bar entries and popup entries and reads back what the lists and the renderer's queue
 * show. Callers begin with startStandIns and launch; launch also keeps the main screen's
 * controller in the static field main. The touch helpers first scroll and lay out the list so the
 * target row exists as a child view, then send one finger's events through the window root while
 * running the main looper between them.
 */
package de.torratix.rcp.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import app.media.model.MediaItem;
import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.browse.LibraryFragment;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.MediaServerStandIn;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

/**
 * The user's part in the library, queue, playlist and bookmark jobs: starting the app on the
 * stand-in media server and renderer, tapping rows, tabs, menu entries and popup entries.
 */
public final class LibraryUser {

    private LibraryUser() {
    }

    /**
     * Writes the stand-in audio folder (with the long folder) and starts server and renderer. The
     * folder goes when the test JVM ends.
     */
    public static File startStandIns() throws IOException {
        // The shutdown hook deletes the folder recursively only when the JVM ends, since the
        // server keeps reading from it for the whole run.
        File audio = Files.createTempDirectory("library-audio").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(audio)));
        StandIns.generateAudio(audio, true);
        MediaServerStandIn.start(audio);
        RendererStandIn.start();
        return audio;
    }

    private static void delete(File file) {
        // Children are deleted depth first so each directory is empty by the time its own delete
        // runs; listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }

    /** The controller of the main screen launch() started, for the system's pause and resume. */
    public static ActivityController<? extends Activity> main;

    /** Starts the app from its launcher and waits until the renderer is selected and the tabs are up. */
    public static RcpActivity launch() {
        AppHost.confineNetwork();
        LibraryUser.main = AppHost.launch();
        Activity main = LibraryUser.main.get();
        // A btn_close view on the first screen means another screen came up before the main one;
        // closing it and waiting up to 5 s for the next activity yields the main screen, whose
        // controller replaces the stored one.
        if (main.findViewById(R.id.btn_close) != null) {
            main.findViewById(R.id.btn_close).performClick();
            LibraryUser.main = AppHost.next(main, 5000);
            main = LibraryUser.main.get();
        }
        AppHost.awaitRenderer(30000);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Four tabs is the network-input tab set; waiting for it keeps the indices 0 to 3 of
        // openTab valid.
        await(() -> tabs.getTabWidget().getTabCount() == 4, 10000);
        AppHost.idle(500);
        return (RcpActivity) main;
    }

    /** Taps the tab as the user does: 0 control, 1 library, 2 playlist, 3 player. */
    public static void openTab(Activity main, int index) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Clicking the tab view goes through the tab widget's own click handling, as a finger's
        // tap does, rather than switching the tab directly.
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        AppHost.idle(300);
    }

    /** Runs the main looper until the condition holds; fails when the time is up. */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        // RendererJobSupport.await keeps idling a little after success; only a timeout is turned
        // into an assertion error here.
        if (!RendererJobSupport.await(condition, timeoutMillis))
            throw new AssertionError("condition not met in " + timeoutMillis + " ms");
    }

    /**
     * Waits until the library tab shows these titles on its page (the folder list, or the album
     * page's track list) and takes taps again (no browse or back step under way).
     */
    public static void awaitLibrary(Activity main, List<String> titles) {
        Fragment library = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("library");
        try {
            // pendingAction is private to LibraryFragment and is read by reflection; a non-null
            // value means a browse or back step is still running, so matching titles alone could
            // belong to a page that is about to change.
            Field pending = LibraryFragment.class.getDeclaredField("pendingAction");
            pending.setAccessible(true);
            long end = System.currentTimeMillis() + 15000;
            // Example: the titles already match but pendingAction is set, so the loop keeps idling
            // in 100 ms steps until it clears.
            while (pending.get(library) != null || !titles.equals(libraryPage(main))) {
                if (System.currentTimeMillis() > end)
                    assertEquals(titles, libraryPage(main));
                AppHost.idle(100);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The titles on the library tab's page: the folder list, or the album page's tracks. */
    public static List<String> libraryPage(Activity main) {
        ViewSwitcher pages = main.findViewById(R.id.library_viewswitcher);
        // Child 1 of the view switcher is the album page; any other child counts as the folder
        // list.
        return titles(main.findViewById(pages.getDisplayedChild() == 1 ? R.id.library_listview_album
                : R.id.library_abslistview));
    }

    /** The row view of the list at the adapter position, scrolled into view. */
    public static View row(AbsListView list, int position) {
        // setSelection scrolls the position into view and layout applies it; the child index is
        // the position minus the first visible position, so position 12 with first visible 10
        // gives child 2.
        list.setSelection(position);
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(View view) {
        // The looper is drained first so posted scroll and adapter work has run; the view is then
        // measured and laid out at its current size and place.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** A finger tap on the row at the position (a confirmed single tap). */
    public static void tap(AbsListView list, int position) {
        float[] at = centre(row(list, position));
        // Down and up at the same point with no hold; the looper then runs 50 ms past the
        // double-tap timeout so a detector waiting for a second tap confirms the single tap.
        gesture(list, new float[][] {at, at}, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** A finger held on the row at the position until it counts as a long press. */
    public static void longPress(AbsListView list, int position) {
        float[] at = centre(row(list, position));
        // The hold lies between down and up and is 100 ms longer than the long-press timeout, so
        // the press counts as long.
        gesture(list, new float[][] {at, at}, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /**
     * Drags the row at from by its drag handle onto the row at to, the finger moving in steps. Both
     * rows must be on screen, away from the list's top and bottom thirds where the list scrolls.
     */
    public static void drag(AbsListView list, int from, int to) {
        // The finger starts on the row's drag handle view and aims at the centre of the target
        // row.
        float[] start = centre(list.getChildAt(from - list.getFirstVisiblePosition()).findViewById(R.id.dslv_drag_handle));
        float[] end = centre(list.getChildAt(to - list.getFirstVisiblePosition()));
        float[][] path = new float[12][];
        for (int i = 0; i < path.length; i++)
            path[i] = new float[] {start[0], start[1] + (end[1] - start[1] + (to > from ? 2 : -2)) * i / (path.length - 1)};
        gesture(list, path, 0);
        animate(500);
    }

    /** A quick sideways swipe across the row at the position. */
    public static void fling(AbsListView list, int position) {
        View row = row(list, position);
        float[] at = centre(row);
        float[][] path = new float[6][];
        for (int i = 0; i < path.length; i++)
            path[i] = new float[] {at[0] - row.getWidth() / 4f + row.getWidth() * 0.12f * i, at[1]};
        gesture(list, path, 0);
        animate(1000);
    }

    /**
     * Lets the list's animations run for the time: they repost themselves at once and read the
     * clock, so the clock moves on between their steps.
     */
    private static void animate(long millis) {
        // The Robolectric clock moves only when advanced here, in 5 ms steps with at most one
        // pending task run per step, so an animation that reposts itself sees time pass between
        // frames; 500 ms makes 100 steps.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, the same frame gesture sends its points in to
        // the root view.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** One finger along the window points: down at the first, moves, up at the last. */
    private static void gesture(View view, float[][] points, long holdMillis) {
        View root = view.getRootView();
        // All events of the gesture share this down time.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (i > 0)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 1 && holdMillis > 0 ? holdMillis : 15));
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            // Dispatched at the root with window coordinates, so the view hierarchy routes the
            // touch to whichever view lies under the point.
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Picks the entry of the action bar's menu (or one of its submenus), as the user does. */
    public static void menu(Activity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        // The entry is looked up first so a missing id fails with its resource name rather than a
        // null item.
        if (item == null)
            throw new AssertionError("no menu entry " + main.getResources().getResourceEntryName(id));
        // Goes through the activity's own menu-selection path, as picking the entry in the action
        // bar does.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Taps the up arrow (navigation button) of the action bar. */
    public static void up(Activity main) {
        // The first ImageButton found in the toolbar is taken as the navigation button.
        find(main.findViewById(R.id.toolbar), android.widget.ImageButton.class).performClick();
    }

    /** Picks the entry with this title in the popup menu shown last. */
    public static void popup(String title) {
        // Robolectric records the popup window the app showed last; its content is searched for
        // the list of entries.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // The click passes no row view and uses the index as both position and id.
                list.performItemClick(null, i, i);
                AppHost.idle(200);
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /** The first view of the type below root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and preorder: the root itself counts first, then each child subtree in
        // order; null when nothing matches.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The titles (display names) of the items the list holds, in order. */
    public static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((MediaItem) list.getAdapter().getItem(i)).getCategory());
        return titles;
    }

    /** The titles of the selected renderer's queue, in order. */
    public static List<String> queue() {
        List<String> titles = new ArrayList<String>();
        // Items of the selected renderer's display state are read as MediaItems in queue order.
        for (Object track : DeviceRegistry.getInstance().getDisplayState().getItems())
            titles.add(((MediaItem) track).getCategory());
        return titles;
    }

    /** The texts of the text views below root, in order, each followed by "|". */
    public static String describeTexts(View root) {
        // A TextView ends the recursion; groups add their children's texts depth first and other
        // views add nothing, so a row with a title and an artist text gives "title|artist|".
        if (root instanceof TextView)
            return ((TextView) root).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.append(describeTexts(((ViewGroup) root).getChildAt(i)));
        return out.toString();
    }

    /** The text of the view with the id inside the row. */
    public static String text(View row, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
