package app.media.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.client.AppSettings;
import app.localization.Messages;
import app.util.AlbumComparator;
import app.util.TrackNumberComparator;
import app.util.AlbumArtistComparator;
import app.util.YearComparator;

/**
 * An ordered track list with a current and a saved position, an optional shuffle order and a
 * repeat mode. It keeps its own tracks list instead of the inherited items. Navigation works in
 * shuffle space when shuffled: the current index is mapped to its position in shuffleOrder,
 * stepped, then mapped back to a track index. Each edit adjusts currentIndex so it keeps pointing
 * at the same track. Most edits end in trimTracks, which caps the length at AppSettings.maxItems
 * and rebuilds the shuffle order.
 */
public class Playlist extends MediaContainer {
    /**
     * A permutation of the track indices 0..n-1 as Integers; it must be rebuilt whenever the track
     * count changes.
     */
    private ArrayList  shuffleOrder  = new ArrayList();
    private int        currentIndex  = -1;
    /**
     * Last selected index, restored by syncIndexFromSaved.
     */
    private int        savedIndex    = -1;
    private boolean    shuffled      = false;
    protected List     tracks        = new ArrayList();
    private RepeatMode repeatMode    = RepeatMode.REPEAT_OFF;


    private void trimTracks() {
        synchronized (tracks) {
            // Tracks are dropped from the end: with maxItems 3, five tracks lose indices 4 and 3.
            while (tracks.size() > AppSettings.maxItems)
                tracks.remove(tracks.size() - 1);
        }
        // The shuffle order is rebuilt even when shuffle is off, so it already matches the list
        // when shuffle is turned on.
        reshuffle();
    }


    private int shuffledIndexAt(int index) {
        // An out-of-range position gives -1, which getTrack turns into null.
        return (index > -1) && (index < shuffleOrder.size()) ? (Integer) shuffleOrder.get(index) : -1;
    }


    private int findShuffledPosition(int currentIndex) {
        int size = shuffleOrder.size();
        for (int ndx = 0; ndx < size; ndx++) {
            if (currentIndex == (Integer)shuffleOrder.get(ndx)) {
                currentIndex = ndx;
                break;
            }
        }

        // For order [2,0,1] and track 0 this returns position 1. A track index absent from the
        // order, including -1, comes back unchanged.
        return currentIndex;
    }


    public RepeatMode cycleRepeatMode() {
        int ndx = repeatMode.ordinal() + 1;
        int count = RepeatMode.values().length;
        // Steps through the constants in declaration order and wraps around: OFF, PLAYLIST, TRACK,
        // then OFF again.
        this.repeatMode = RepeatMode.values()[ndx % count];
        return this.repeatMode;
    }


    public void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
    }


    public int appendTrack(MediaTrack item) {
        tracks.add(item);
        trimTracks();
        return tracks.size() - 1;
    }


    public void appendTracks(List items) {
        synchronized (tracks) {
            tracks.addAll(items);
        }
        trimTracks();
    }


    public void setPlaylistName(String name) {
        this.getCurrent().setCategory(name);
    }


    public List getItems() {
        // Copies the tracks under the lock, so callers can iterate without holding it.
        List list = new ArrayList();
        synchronized (tracks) {
            for (MediaTrack item: (List<MediaTrack>)tracks)
                list.add(item);
        }

        return list;
    }


    public void selectTrack(int index) {
        if (index == -3) {
            // -3 selects a random index in [0, size); an empty list gives 0.
            savedIndex = currentIndex = (int)(Math.random() * tracks.size());
        } else { currentIndex = index; savedIndex = index; }
        // The shuffle order is built anew with the selected track first.
        if (shuffled) reshuffle();
    }


    public int getItemCount() {
        return tracks.size();
    }


    public void clearTracks() {
        synchronized(tracks) {
            tracks.clear();
            shuffleOrder.clear();
        }

        // Both positions reset to "nothing selected".
        currentIndex = -1;
        savedIndex = -1;
    }


    public List getTracks() {
        return tracks;
    }


    public String getPlaylistName() {
        return this.getCurrent().getCategory();
    }


    public RepeatMode getRepeatMode() {
        return repeatMode;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }


    public MediaTrack getCurrentTrack() {
        return getTrack(currentIndex);
    }


    public boolean isShuffled() {
        return shuffled;
    }


    public int getTrackCount() {
        return tracks.size();
    }


    public void reshuffle() {
        int entry;
        shuffleOrder.clear();
        int swapIndex = -1;
        int trackCount = tracks.size();
        List list = new ArrayList();
        // Indices 0..n-1 are shuffled, then the current track is swapped to the front. With
        // current 0, [3,1,0,2] becomes [0,1,3,2], so shuffled play goes on from the playing track.
        for (int ndx = 0; ndx < trackCount; ndx++) list.add(ndx);
        Collections.shuffle(list);
        for (int ndx = 0; ndx < trackCount; ndx++) {
            entry = (Integer) list.get(ndx);
            shuffleOrder.add(entry);
            if (entry == currentIndex) swapIndex = ndx;
        }

        if (swapIndex != -1) Collections.swap(shuffleOrder, 0, swapIndex);
    }


    public void syncIndexFromSaved() {
        // With nothing saved, the first track is chosen when the list is not empty.
        savedIndex = (savedIndex == -1) ? (tracks.size() > 0 ? 0 : -1) : savedIndex;
        selectTrack(savedIndex);
    }


    public void insertTrack(MediaTrack item, int pos) {
        // -1 or a position past the end appends.
        pos = (pos > tracks.size()) || (pos == -1) ? tracks.size() : pos;
        synchronized (tracks) {
            tracks.add(pos, item);
        }
        // Inserting at or before the current track shifts it: with current 2, an insert at 2 moves
        // it to 3.
        if (pos <= currentIndex) currentIndex++;

        trimTracks();
    }


    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
        if (shuffled) reshuffle();
    }


    public void addTracksAndShuffle(List items) {
        synchronized(tracks) {
            tracks.addAll(items);
        }
        reshuffle();
    }


    public Playlist() {
        // The parent item is a plain MediaItem whose category holds the playlist name; the list id
        // is empty.
        super(new MediaItem("de.torratix.playlist"), "");
        setPlaylistName(Messages.translate("NEW_PLAYLIST"));

    }


    public List getExpandedItems() {
        return tracks;
    }


    public MediaTrack getTrack(int index) {
        return (index > -1) && (index < tracks.size()) ? (MediaTrack)tracks.get(index) : null;
    }


    public void resetWithName(String name) {
        clearTracks();
        setPlaylistName(name);
    }


    public boolean removeTrack(int index) {
        // The caller is told to stop when the current track or the one after it is removed.
        boolean stop = (index == currentIndex) || (index == currentIndex + 1);
        synchronized(tracks) {
            tracks.remove(index);
        }
        if (index < currentIndex) currentIndex--;
        else if (index == currentIndex) currentIndex = -1;
        if (index < savedIndex) savedIndex--;

        if (shuffled) reshuffle();

        return stop;
    }


    public MediaTrack previousTrack(boolean save) {
        int tmpIndex = currentIndex;
        if (shuffled) {
            tmpIndex = findShuffledPosition(tmpIndex);
        }

        if (repeatMode == RepeatMode.REPEAT_PLAYLIST) {
            tmpIndex--;
            // REPEAT_PLAYLIST wraps from the first position to the last; other modes stay at
            // position 0.
            if (tmpIndex <= -1) tmpIndex = tracks.size() - 1;
        } else {
            tmpIndex--;
            if (tmpIndex <= -1) tmpIndex = 0;
        }

        if (tmpIndex == -2) return null;
        if (shuffled) tmpIndex = shuffledIndexAt(tmpIndex);

        MediaTrack item = getTrack(tmpIndex);
        if ((item != null) && (save)) {
            currentIndex = tmpIndex;
            savedIndex = tmpIndex;
        }

        return item;
    }


    public MediaTrack nextTrack(boolean save) {
        int tmpIndex = currentIndex;
        if (shuffled) {
            tmpIndex = findShuffledPosition(tmpIndex);
        }

        if (repeatMode == RepeatMode.REPEAT_PLAYLIST) {
            tmpIndex++;
            if (tmpIndex >= tracks.size()) tmpIndex = 0;
        } else if ((repeatMode != RepeatMode.REPEAT_TRACK) || save) {
            tmpIndex++;
            if (tmpIndex >= tracks.size()) tmpIndex = -2;
        }

        if (tmpIndex == -2) return null;
        if (shuffled) tmpIndex = shuffledIndexAt(tmpIndex);

        MediaTrack item = getTrack(tmpIndex);
        if ((item != null) && (save)) {
            currentIndex = tmpIndex;
            savedIndex = tmpIndex;
        }

        return item;
    }


    public int insertTracks(List items, int pos) {
        pos = (pos > tracks.size()) || (pos == -1) ? tracks.size() : pos;
        synchronized (tracks) {
            tracks.addAll(pos, items);
        }
        // The current index moves by the number of tracks inserted at or before it.
        if (pos <= currentIndex) currentIndex = currentIndex + items.size();

        trimTracks();
        return pos;
    }


    public void discardTracksBefore(app.media.model.MediaTrack item) {
        MediaTrack currentTrack = getCurrentTrack();
        synchronized (tracks) {
            int newIndex = tracks.indexOf(item);
            // Nothing is removed when the item is first or absent.
            if (newIndex < 1) return;
            tracks.subList(0, newIndex).clear();
        }
        if (currentTrack != null) {
            // The current track is found again by value, since its index moved down by newIndex.
            currentIndex = tracks.indexOf(currentTrack);
            savedIndex = currentIndex;
        }
        if (shuffled) reshuffle();
    }


    public boolean moveTracks(int[] sourceRange, int destPos) {
        // The caller is told to stop when the destination, or any moved index, is the current
        // track or the one after it.
        boolean stop = (destPos == currentIndex) || (destPos == currentIndex + 1);
        for (int ndx = 0; ndx < sourceRange.length; ndx++) {
            if ((sourceRange[ndx] == currentIndex) || (sourceRange[ndx] == currentIndex + 1)) {
                stop = true;
                break;
            }
        }

        MediaTrack markedTrack = getCurrentTrack();
        for (int ndx = 0; ndx < sourceRange.length; ndx++) {
            // sourceRange is taken to be ascending. Moving up, each item goes to destPos+ndx and
            // its old slot has moved one down. Moving down, the earlier removals shift sources
            // left by ndx. [A,B,C,D], range [0,1], dest 3 ends as [C,A,B,D].
            if (destPos < sourceRange[ndx]) {
                MediaTrack ti = (MediaTrack)tracks.get(sourceRange[ndx]);
                tracks.add(destPos + ndx, ti);
                tracks.remove(sourceRange[ndx] + 1);
            } else {
                MediaTrack ti = (MediaTrack)tracks.get(sourceRange[ndx] - ndx);
                tracks.add(destPos, ti);
                tracks.remove(sourceRange[ndx] - ndx);
            }
        }
        // Reselecting by value restores currentIndex and savedIndex and, when shuffled, rebuilds
        // the order.
        if (markedTrack != null) selectTrack(tracks.indexOf(markedTrack));

        return stop;
    }


    public void sortTracks(SortMode mode) {
        MediaTrack currentTrack = getCurrentTrack();
        sortList(tracks, mode);
        // trimTracks also rebuilds the shuffle order after the reorder.
        trimTracks();
        if (currentTrack != null) selectTrack(tracks.indexOf(currentTrack));
    }


    public static void sortList(List tracks, SortMode mode) {
        if (mode == SortMode.SORT_NONE) return;
        // Collections.sort is stable, so the last sort is the primary key and earlier ones only
        // break its ties. For SORT_ARTIST_ALBUM_TRACK, AlbumArtistComparator decides first and
        // TrackNumberComparator last.
        Collections.sort(tracks, new TrackNumberComparator());
        if (mode == SortMode.SORT_ARTIST_ALBUM_TRACK) {
            Collections.sort(tracks, new AlbumComparator());
            Collections.sort(tracks, new YearComparator());
            Collections.sort(tracks, new AlbumArtistComparator());
        } else Collections.sort(tracks, new AlbumComparator());
    }

}
