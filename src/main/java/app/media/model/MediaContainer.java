/*
 * Represents one browsed list: the parent item it was opened from, its child entries and its
 * paging state. The items list is shared with callers and guarded by synchronizing on the list
 * itself. pageIndex counts pages until moveToPage sets it to -1, which means paging is finished.
 * The changed flag only accumulates, and initial stays true until entries are added. A special
 * "serverlist" mode starts with paging already finished.
 */
package app.media.model;

import java.util.ArrayList;
import java.util.List;

import app.torlenia.login.model.TorleniaForm;
import app.torlenia.login.model.TorleniaService;
import app.localization.Messages;
import app.upnp.control.UpnpController;
import app.bralavio.BralaVioService;

public class MediaContainer {
    /**
     * Every access inside this class locks on this list, but getItems hands out the live list, so
     * callers iterating it need the same lock.
     */
    protected List items = new ArrayList();
    private MediaItem current = null;

    private String listId;
    /**
     * Cleared by addEntry and addEntries but not by addTrack.
     */
    private boolean initial = true;
    private boolean changed;
    private TorleniaForm form;

    private int  pageIndex = 0;
    private int  pageSize  = UpnpController.chunkSize;
    private int  pageCount = 0;


    public MediaContainer() {}


    private void initServerList() {
        MediaItem serverCategory = new Album();
        serverCategory.setCategory(Messages.translate("SERVER_LIST"));
        serverCategory.setUniqueId("serverlist");
        current = serverCategory;
        listId = "serverlist";
        markChanged(true);
        // The server list has pageCount 0, so -1 is stored and isPagingFinished is true from the
        // start.
        moveToPage(-1);
    }


    public boolean moveToPage(int value) {
        // Finishing is sticky: once pageIndex is -1 it stays -1. With pageCount 3, moveToPage(2)
        // keeps paging and moveToPage(3) ends it. With pageCount 0, moveToPage(-1) ends it.
        boolean ok = ((value >= pageCount) || (pageIndex == -1));
        this.pageIndex = ok ? -1 : value;
        return ok;
    }


    public int getPageIndex() {
        return pageIndex;
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }


    public List getExpandedItems() {
        List result = new ArrayList();
        synchronized (items) {
            for(MediaItem ci: (List<MediaItem>)items) {
                if (ci.isExpanded()) {
                    // Each expanded entry must be a MediaTrack, or this cast throws
                    // ClassCastException. getCollapsedItems likewise requires each collapsed entry
                    // to be an Album.
                    result.add((MediaTrack)ci);
                }
            }
        }

        return result;
    }


    public List getItems() {
        return items;
    }


    public String getCurrentUniqueId() {
        // A UPnP MediaServer is browsed from the ContentDirectory root id "0". The two service
        // types are checked first, so they keep their own id.
        if ((current instanceof BralaVioService) || (current instanceof TorleniaService))
            return current.getUniqueId();
        else if (current instanceof MediaServer)
            return "0";
        else
            return current.getUniqueId();
    }


    public String getListId() {
        return listId;
    }


    public int getPageSize() {
        return pageSize;
    }


    public MediaItem getCurrent() {
        return current;
    }


    public int getPageCount() {
        return pageCount;
    }


    public boolean isInitial() {
        return initial;
    }


    public boolean currentHasSource() {
        return getCurrent().hasSource();
    }


    public boolean isPagingFinished() {
        return pageIndex == -1;
    }


    public boolean isServerList() {
        return "serverlist".equals(listId);
    }


    public boolean isChanged() {
        return changed;
    }


    public int getItemCount() {
        return items.size();
    }


    public MediaItem findByCategory(String category) {
        synchronized(items) {
            for (Object ci : items) {
                if (((MediaItem) ci).getCategory().equals(category)) {
                    return (MediaItem) ci;
                }
            }
        }

        return null;
    }


    public List getCollapsedItems() {
        List result = new ArrayList();
        synchronized (items) {
            for(MediaItem ci: (List<MediaItem>)items) {
                if (!ci.isExpanded()) {
                    result.add((Album)ci);
                }
            }
        }

        return result;
    }


    public void addTrack(MediaTrack item) {
        // both checks run before the track is stored; their results are not used here
        item.isAudioBroadcast();
        item.isAudioItem();
        synchronized (items) {
            items.add(item);
        }
    }


    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public MediaContainer(boolean serverList) {
        if (serverList) initServerList();
    }


    public void addEntry(Album ce) {
        synchronized (items) {
            items.add(ce);
        }

        initial = false;
    }


    /**
     * Keeps the form a Torlenia reply opened on this page; the form dialog itself is built from
     * the response.
     */
    public void addForm(TorleniaForm form) {
        this.form = form;
    }


    public void addEntries(List items) {
        synchronized (this.items) {
            this.items.addAll(items);
        }

        initial = false;
    }


    public MediaContainer(MediaItem current, String listId) {
        this.listId = listId;
        this.current = current;
    }


    public void markChanged(boolean value) {
        // OR-assignment makes the flag sticky: markChanged(false) never clears it.
        changed |= value;
    }


    public MediaItem findByUniqueId(String uniqueId) {
        synchronized(items) {
            for (Object ci : items) {
                if (((MediaItem) ci).getUniqueId().equals(uniqueId)) {
                    return (MediaItem) ci;
                }
            }
        }

        return null;
    }


    public int indexOfItem(MediaItem ci) {
        synchronized (items) {
            // Returns -1 when the item is absent; the match is by equals.
            return items.indexOf(ci);
        }
    }


    public String buildPageUrl() {
        // Small results, or a parent without an album artist, use the plain id. Otherwise the page
        // number is derived: pageIndex 100 with pageSize 50 gives 100/50+1 = 3, and the result is
        // the album artist followed by "3".
        if ((pageCount < UpnpController.resultLimit) || (current.getAlbumArtist() == null))
            return getCurrentUniqueId();
        else {
            int realPageIndex = (pageIndex / pageSize) + 1;
            return (current.getAlbumArtist() != null) ? current.getAlbumArtist() + realPageIndex : getCurrentUniqueId() + "?p=" + realPageIndex;
        }
    }

}
