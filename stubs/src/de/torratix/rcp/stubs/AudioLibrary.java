/*
 * Builds an in-memory tree of a folder's audio files, registering every entry in byId in scan
 * order so that ids, getAllTracks() and getAlbums() all follow tree order. WAV files add format
 * and INFO tags. Each non-root folder then takes the album, artist, genre and date that all of its
 * direct tracks share.
 */
package de.torratix.rcp.stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the music collection behind a media server: the tree of a folder of audio files
 * given at start. Folders become containers, audio files become tracks. WAV files are read for
 * their format (sample rate, channels, bits, duration) and their RIFF INFO tags (INAM title, IART
 * artist, IPRD album, ITRK track number, IGNR genre, ICRD date); other audio files give only a
 * title from the file name. Ids: "0" for the folder itself, "c1", "c2", … for sub-folders and
 * "t1", "t2", … for files, numbered in tree order (folders before files, each by name).
 */
public final class AudioLibrary {

    static final String[][] AUDIO_TYPES = { { "wav", "audio/wav" }, { "mp3", "audio/mpeg" },
            { "flac", "audio/flac" }, { "ogg", "audio/ogg" }, { "m4a", "audio/mp4" } };

    /** A container (folder) or a track (file) of the library. */
    public static final class Entry {
        final String id;
        final Entry parent;
        final File file;
        final boolean container;
        final List<Entry> children = new ArrayList<Entry>();
        String title;
        String artist;
        String album;
        String genre;
        String date;
        int trackNumber;
        String mimeType;
        int sampleRate;
        int channels;
        int bitsPerSample;
        int byteRate;
        long durationSeconds = -1;

        Entry(String id, Entry parent, File file, boolean container) {
            this.id = id;
            this.parent = parent;
            this.file = file;
            this.container = container;
        }

        public String getId() {
            return id;
        }

        public String getParentId() {
            return parent == null ? "-1" : parent.id;
        }

        public boolean isContainer() {
            return container;
        }

        public File getFile() {
            return file;
        }

        public String getTitle() {
            return title;
        }

        /** The track's artist; for a container the artist all its tracks share, else null. */
        public String getArtist() {
            return artist;
        }

        public String getAlbum() {
            return album;
        }

        public String getGenre() {
            return genre;
        }

        public String getDate() {
            return date;
        }

        public int getTrackNumber() {
            return trackNumber;
        }

        public String getMimeType() {
            return mimeType;
        }

        /** Seconds, -1 when unknown. */
        public long getDurationSeconds() {
            return durationSeconds;
        }

        public List<Entry> getChildren() {
            return Collections.unmodifiableList(children);
        }

        /** Tracks directly in this container. */
        public List<Entry> getTracks() {
            List<Entry> tracks = new ArrayList<Entry>();
            for (Entry child : children) {
                if (!child.container) {
                    tracks.add(child);
                }
            }
            return tracks;
        }

        /** The UPnP class the media server gives this entry. */
        public String getUpnpClass() {
            if (!container) {
                return "object.item.audioItem.musicTrack";
            }
            if (parent == null) {
                return "object.container.storageFolder";
            }
            return getTracks().isEmpty() ? "object.container.storageFolder"
                    : "object.container.album.musicAlbum";
        }

        /** The container holding this track, or the container itself. */
        Entry albumContainer() {
            return container ? this : parent;
        }
    }

    private final File folder;
    private final Map<String, Entry> byId = new LinkedHashMap<String, Entry>();
    private final Entry root;
    private int containerCount;
    private int trackCount;

    private AudioLibrary(File folder) {
        this.folder = folder;
        root = new Entry("0", null, folder, true);
        root.title = folder.getName();
        byId.put(root.id, root);
        scanFolder(root);
    }

    /** Reads the tree of the folder. */
    public static AudioLibrary scan(File folder) {
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("not a folder: " + folder);
        }
        return new AudioLibrary(folder);
    }

    public File getFolder() {
        return folder;
    }

    public Entry getRoot() {
        return root;
    }

    /** The entry with this id, or null. */
    public Entry get(String id) {
        return byId.get(id);
    }

    /** All tracks in tree order. */
    public List<Entry> getAllTracks() {
        List<Entry> tracks = new ArrayList<Entry>();
        for (Entry entry : byId.values()) {
            if (!entry.container) {
                tracks.add(entry);
            }
        }
        return tracks;
    }

    /** All containers that hold tracks directly, in tree order. */
    public List<Entry> getAlbums() {
        List<Entry> albums = new ArrayList<Entry>();
        for (Entry entry : byId.values()) {
            if (entry.container && !entry.getTracks().isEmpty()) {
                albums.add(entry);
            }
        }
        return albums;
    }

    /** All entries below the container, depth first, in tree order. */
    public List<Entry> descendants(Entry container) {
        List<Entry> result = new ArrayList<Entry>();
        for (Entry child : container.children) {
            result.add(child);
            if (child.container) {
                result.addAll(descendants(child));
            }
        }
        return result;
    }

    /**
     * The type comes only from the file extension, so a file's content is never checked; a text
     * file named x.mp3 is listed as audio/mpeg.
     */
    static String mimeTypeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String[] type : AUDIO_TYPES) {
            if (name.endsWith("." + type[0])) {
                return type[1];
            }
        }
        return null;
    }

    static String extensionOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private void scanFolder(Entry container) {
        File[] files = container.file.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        List<File> folders = new ArrayList<File>();
        List<File> audio = new ArrayList<File>();
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                folders.add(file);
            } else if (mimeTypeOf(file) != null) {
                audio.add(file);
            }
        }
        for (File sub : folders) {
            Entry child = new Entry("c" + (++containerCount), container, sub, true);
            child.title = sub.getName();
            byId.put(child.id, child);
            container.children.add(child);
            scanFolder(child);
        }
        for (File file : audio) {
            Entry track = new Entry("t" + (++trackCount), container, file, false);
            readTrack(track);
            byId.put(track.id, track);
            container.children.add(track);
        }
        // A container takes the album, artist, genre and date all its own tracks agree on.
        List<Entry> tracks = container.getTracks();
        if (!tracks.isEmpty() && container.parent != null) {
            String album = common(tracks, 0);
            if (album != null) {
                container.title = album;
            }
            container.artist = common(tracks, 1);
            container.genre = common(tracks, 2);
            container.date = common(tracks, 3);
        }
        for (Entry track : tracks) {
            if (track.album == null) {
                track.album = container.title;
            }
        }
    }

    private static String common(List<Entry> tracks, int field) {
        String value = null;
        for (Entry track : tracks) {
            String v = field == 0 ? track.album : field == 1 ? track.artist : field == 2 ? track.genre : track.date;
            if (v == null || (value != null && !value.equals(v))) {
                return null;
            }
            value = v;
        }
        return value;
    }

    private static void readTrack(Entry track) {
        String name = track.file.getName();
        track.mimeType = mimeTypeOf(track.file);
        track.title = name.substring(0, name.lastIndexOf('.'));
        // Tags are read only from WAV files, so tracks in other formats carry just the title from
        // their file name and the album from their folder.
        if ("audio/wav".equals(track.mimeType)) {
            try {
                readWav(track);
            } catch (IOException e) {
                // unreadable header: the file is still listed, with what the name gives
            }
        }
    }

    /** Reads the fmt, data and LIST/INFO chunks of a RIFF/WAVE file. */
    private static void readWav(Entry track) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(track.file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(ascii(id))) {
                return;
            }
            in.skipBytes(4);
            in.readFully(id);
            if (!"WAVE".equals(ascii(id))) {
                return;
            }
            long dataSize = -1;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                long start = in.getFilePointer();
                String chunk = ascii(id);
                if ("fmt ".equals(chunk)) {
                    in.skipBytes(2);
                    track.channels = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                    track.sampleRate = Integer.reverseBytes(in.readInt());
                    track.byteRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(2);
                    track.bitsPerSample = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                } else if ("data".equals(chunk)) {
                    dataSize = size;
                } else if ("LIST".equals(chunk) && size >= 4) {
                    byte[] list = new byte[(int) size];
                    in.readFully(list);
                    readInfo(track, list);
                }
                in.seek(start + size + (size & 1));
            }
            if (dataSize >= 0 && track.byteRate > 0) {
                // Duration is the data size divided by the byte rate and rounded, so 1,764,000
                // bytes at 176,400 bytes/s give 10 s; without a data or fmt chunk it stays at -1.
                track.durationSeconds = Math.round((double) dataSize / track.byteRate);
            }
        }
    }

    private static void readInfo(Entry track, byte[] list) {
        if (!"INFO".equals(new String(list, 0, 4, StandardCharsets.US_ASCII))) {
            return;
        }
        int pos = 4;
        while (pos + 8 <= list.length) {
            String key = new String(list, pos, 4, StandardCharsets.US_ASCII);
            int size = (list[pos + 4] & 0xff) | (list[pos + 5] & 0xff) << 8 | (list[pos + 6] & 0xff) << 16
                    | (list[pos + 7] & 0xff) << 24;
            int start = pos + 8;
            if (size < 0 || start + size > list.length) {
                return;
            }
            int end = start;
            while (end < start + size && list[end] != 0) {
                end++;
            }
            String value = new String(list, start, end - start, StandardCharsets.UTF_8).trim();
            if (!value.isEmpty()) {
                if ("INAM".equals(key)) {
                    track.title = value;
                } else if ("IART".equals(key)) {
                    track.artist = value;
                } else if ("IPRD".equals(key)) {
                    track.album = value;
                } else if ("IGNR".equals(key)) {
                    track.genre = value;
                } else if ("ICRD".equals(key)) {
                    track.date = value;
                } else if ("ITRK".equals(key)) {
                    try {
                        track.trackNumber = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // not a number: no track number
                    }
                }
            }
            pos = start + size + (size & 1);
        }
    }

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
