/*
 * Unit tests of Playlist's track order on a queue of four tracks named T0 to T3. They cover
 * stepping with nextTrack and previousTrack under each repeat mode, shuffle visiting every track
 * once, shuffle after earlier tracks are discarded, the saved index after a removal, and sorting
 * by track number and date. nextTrack(false) is used as a look-ahead and compared with the
 * nextTrack(true) that follows it.
 */
package app.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

public class PlaylistOrderTest {

    /**
     * A new Playlist for every test, since JUnit creates a new instance for each test method.
     */
    private final Playlist queue = new Playlist();

    @Before
    public void fourTracks() {
        for (int i = 0; i < 4; i++) {
            MediaTrack track = new MediaTrack();
            track.setCategory("T" + i);
            queue.appendTrack(track);
        }
    }

    private String next() {
        // Passing true moves the current position; the helper returns null once nothing follows.
        MediaTrack track = queue.nextTrack(true);
        return track == null ? null : track.getCategory();
    }

    private String previous() {
        // There is no null check, because the tests only call this where a track is returned.
        return queue.previousTrack(true).getCategory();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        queue.selectTrack(3);
        // With no repeat mode, the last track has no follower.
        assertNull(next());
        queue.selectTrack(0);
        // At the first track, previous stays on T0 instead of returning nothing.
        assertEquals("T0", previous());

        queue.setRepeatMode(RepeatMode.REPEAT_PLAYLIST);
        // Repeating the playlist wraps both ways: from T0 back to T3, then from T3 forward to T0.
        assertEquals("T3", previous());
        assertEquals("T0", next());

        // repeat track: the queued follower is the same track, a skip still moves on
        queue.setRepeatMode(RepeatMode.REPEAT_TRACK);
        assertSame(queue.getTrack(0), queue.nextTrack(false));
        assertEquals("T1", next());
        // The skip moved the current index from 0 to 1.
        assertEquals(1, queue.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingFromTheCurrentOne() {
        queue.selectTrack(2);
        queue.setShuffled(true);
        Set<String> played = new HashSet<>();
        played.add("T2");
        for (int i = 0; i < 3; i++) {
            // the follower queued on the renderer is the one moved to, whatever reads the queue
            MediaTrack queued = queue.nextTrack(false);
            // Reading the current track in between must not change the follower.
            queue.getCurrentTrack();
            assertSame(queued, queue.nextTrack(true));
            played.add(queued.getCategory());
        }
        // T2 plus its three followers: all four tracks, each exactly once.
        assertEquals(4, played.size());
        assertNull(next());

        // repeating the playlist starts the same order again
        queue.setRepeatMode(RepeatMode.REPEAT_PLAYLIST);
        // Repeating starts over from T2, the track the shuffle began with.
        assertEquals("T2", next());
    }

    private int followers() {
        // Steps forward until nextTrack returns null, so the queue is left at its last position.
        int count = 0;
        while (next() != null) count++;
        return count;
    }

    @Test
    public void shufflePlaysOnFromASelectedTrackAndAfterEarlierOnesAreDropped() {
        queue.setShuffled(true);
        for (int start = 0; start < 4; start++) {
            queue.selectTrack(start);
            // From each of the four starts, the other three tracks follow.
            assertEquals(3, followers());
        }
        // "remove previous" on T1 leaves T1 to T3, and T1 is followed by both others
        queue.selectTrack(1);
        queue.discardTracksBefore(queue.getTrack(1));
        // Three tracks are left, so T1 has two followers.
        assertEquals(2, followers());
    }

    @Test
    public void aStoppedQueueResumesOnItsTrackAfterAnEarlierOneIsRemoved() {
        queue.selectTrack(2);
        // Removing T0 shifts T2 from index 2 to index 1; syncIndexFromSaved must find it there.
        queue.removeTrack(0);
        queue.syncIndexFromSaved();
        assertEquals("T2", queue.getCurrentTrack().getCategory());
    }

    private String order() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++)
            order.append(queue.getTrack(i).getCategory());
        return order.toString();
    }

    @Test
    public void sortPutsNumbersFirstAndInOrder() {
        String[] numbers = {"2", "B", "1", "A"};
        String[] dates = {"2001-05", "1999", "2001-05-03", "1998-02-01"};
        for (int i = 0; i < 4; i++) {
            queue.getTrack(i).setTrackNumber2(numbers[i]);
            queue.getTrack(i).setReleaseDate(dates[i]);
        }
        queue.sortTracks(SortMode.SORT_ALBUM_TRACK);
        // Track numbers 1 and 2 (T2, T0) come before the letters A and B (T3, T1).
        assertEquals("T2T0T3T1", order());
        // years likewise: 1998, 1999, 2001, then "2001-05"
        queue.sortTracks(SortMode.SORT_ARTIST_ALBUM_TRACK);
        // The two 2001 dates put T2 before T0, the same order as their track numbers 1 and 2.
        assertEquals("T3T1T2T0", order());
    }
}
