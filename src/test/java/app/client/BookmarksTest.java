/*
 * Robolectric test that round-trips bookmarks. A navigation path is pushed onto a HistoryStack,
 * stored under a name in NavigationHistory, written to a temporary folder with
 * AppSettings.saveBookmarks and read back with loadBookmarks. The test then checks the restored
 * crumbs, the sort order of the entries and which entry counts as current.
 */
package app.client;

import static org.junit.Assert.assertEquals;

import app.localization.Messages;
import app.media.model.Album;
import app.media.model.Breadcrumb;
import app.media.model.HistoryEntry;
import app.media.model.HistoryStack;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;
import java.util.List;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The lastUrl given here is what later shows up as the crumb's search criteria.
     */
    private static MediaItem item(String id, String title, String lastUrl) {
        MediaItem item = new Album();
        item.setUniqueId(id);
        item.setCategory(title);
        item.setLastUrl(lastUrl);
        return item;
    }

    private static void assertCrumb(String id, String title, String criteria, Object crumb) {
        assertEquals(id, ((Breadcrumb) crumb).getId());
        assertEquals(title, ((Breadcrumb) crumb).getTitle());
        assertEquals(criteria, ((Breadcrumb) crumb).getSearchCriteria());
    }

    @Test
    public void bookmarksComeBackFromTheBookmarkFile() {
        Messages.setLocale(Locale.ENGLISH);
        // The quotes and the ampersand check that the criteria come back from the file unchanged.
        String search = "(upnp:class = \"object.container.album.musicAlbum\" and upnp:artist = \"Miles & Gil\")";
        // the path as UpnpController pushes it while browsing: server list, server, folder, search
        HistoryStack stack = new HistoryStack();
        // A MediaContainer built with true supplies the server-list entry, which is restored as
        // the crumb with id serverlist and title Servers.
        stack.push(new HistoryEntry(new MediaContainer(true).getCurrent()));
        stack.push(new HistoryEntry(item("uuid:server-1", "NAS", null)));
        stack.push(new HistoryEntry(item("12$34", "Jazz", null)));
        stack.push(new HistoryEntry(item("5f1c", "Albums by", search)));

        NavigationHistory history = new NavigationHistory();
        history.addEntry(stack, "Miles");
        ((NavigationEntry) history.getEntries().get(0)).setSelected(true);
        AppSettings.setStorageDir(folder.getRoot());
        // Only the stack is passed, yet two entries come back: the named one and one saved as the
        // last path.
        AppSettings.saveBookmarks(stack);

        history.clearEntries();
        // loadBookmarks takes no argument, yet its result is read back through history, whose
        // entries were just cleared.
        AppSettings.loadBookmarks();
        List<NavigationEntry> entries = history.getEntries();
        assertEquals(2, entries.size());
        // sorted by path, case-sensitively
        NavigationEntry miles = entries.get(0);
        NavigationEntry lastPath = entries.get(1);
        assertEquals("Miles", miles.getPath());
        // The case-sensitive order puts "Miles" first because 'M' (77) sorts before 'l' (108).
        assertEquals("lastRcpBookmarkPath", lastPath.getPath());
        List<?> crumbs = miles.getItems();
        assertEquals(4, crumbs.size());
        assertCrumb("serverlist", "Servers", null, crumbs.get(0));
        assertCrumb("uuid:server-1", "NAS", null, crumbs.get(1));
        assertCrumb("12$34", "Jazz", null, crumbs.get(2));
        assertCrumb("5f1c", "Albums by", search, crumbs.get(3));
        assertEquals(4, lastPath.getItems().size());

        // the startup bookmark names the server opened first; without one the last path does
        assertEquals(miles, history.getCurrentEntry());
        miles.setSelected(false);
        // Once no entry is selected, the last path is current, and its second label is the id of
        // the server crumb.
        assertEquals("uuid:server-1", history.getCurrentEntry().getSecondLabel());

        // a crumb added to an entry takes its id and title as the crumbs built from the stack do
        NavigationEntry added = new NavigationEntry();
        added.addItem("uuid:server-1", "NAS", null);
        assertCrumb("uuid:server-1", "NAS", null, added.getItems().get(0));
    }
}
