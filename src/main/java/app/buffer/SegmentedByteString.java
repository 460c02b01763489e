package app.buffer;

import java.util.Arrays;

/**
 * An immutable sequence of bytes that is represented by an array of byte arrays.
 */
final class SegmentedByteString extends ByteString {
    /**
     * segments[i] is the data array backing the i-th piece; this string never copies those bytes,
     * it reads them in place.
     */
    final transient byte[][] segments;
    /**
     * The first segments.length entries hold cumulative end offsets within this string; the second
     * half holds each piece's start index in its array. Pieces of 3 bytes at pos 2 and 5 bytes at
     * pos 0 give {3, 8, 2, 0}.
     */
    final transient int[] directory;

    /**
     * @param buffer    With head != null.
     * @param byteCount Length of the desired string, greater than 0.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        // No contiguous array is passed up; the methods here read from segments, and the others go
        // through toByteString(), which copies.
        super(null);

        // Walk through the buffer to count how many segments we'll need.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);
        Segment s = buffer.head;
        int remaining = byteCount;
        int segmentCount = 0;
        while (remaining > 0) {
            // Every segment in the range must hold at least one byte; the count in segmentCount
            // depends on this.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            remaining -= s.limit - s.pos;
            segmentCount++;
            s = s.next;
        }

        // Now that we know how long it is, walk through it again to fill in segments and directory.
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        s = buffer.head;
        for (int i = 0, offset = 0; offset < byteCount; i++) {
            segments[i] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more bytes than requested; clamping makes the final
            // directory entry equal byteCount.
            if (offset > byteCount) {
                offset = byteCount;
            }
            directory[i] = offset;
            directory[i + segments.length] = s.pos;

            // Marks the data array as also referenced by this string.
            s.shared = true;
            s = s.next;
        }
    }

    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public ByteString md5() {
        return toByteString().md5();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == size() && rangeEquals(0, that, 0, size());
        }

        return false;
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public int size() {
        // The last cumulative end offset is the length. segments is never empty because byteCount
        // is greater than 0.
        return directory[segments.length - 1];
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Zero means not yet computed, so content that hashes to 0 is rehashed on every call.
        if (result != 0) return result;

        result = 1;
        for (int s = 0, pos = 0, segmentCount = segments.length; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // This is an end index within the array, not a length. For a piece at pos 2 holding 3
            // bytes, it is 5.
            int segmentSize = nextSegmentOffset - pos + segmentPos;
            pos = nextSegmentOffset;

            for (int i = segmentPos; i < segmentSize; i++) {
                // The hash covers the bytes in order, so it does not depend on where the segment
                // boundaries fall.
                result = 31 * result + segment[i];
            }
        }
        hash = result;
        return result;
    }

    @Override
    public ByteString sha256() {
        return toByteString().sha256();
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        for (int s = 0, pos = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            System.arraycopy(segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    /**
     * Returns the index of the segment that contains the byte at {@code pos}.
     */
    private int segmentIndex(int pos) {
        // Searches for pos + 1 among the end offsets. With ends {3, 8}, pos 2 finds index 0, and
        // pos 3 misses with insertion point 1, so ~i gives segment 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public byte getByte(int pos) {
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        // Offset within this string at which the segment starts.
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    void write(Buffer buffer) {
        for (int s = 0, pos = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            int segmentSize = nextSegmentOffset - pos;

            // The buffer gets new segments over the same arrays, marked shared and not owned,
            // instead of copies.
            Segment segment = new Segment(segments[s], segmentPos, segmentPos + segmentSize,
                    true /* shared */, false /* owner */);
            if (buffer.head == null) {
                // The first segment becomes a one-element circular list.
                buffer.head = segment.next = segment.prev = segment;
            } else {
                buffer.head.prev.push(segment);
            }

            pos = nextSegmentOffset;
        }
        // After the loop, pos equals the total length of this string.
        buffer.size += pos;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Rejects a range that starts before 0 or runs past the end. The other string checks its
        // own bounds.
        if (offset < 0 || offset > size() - byteCount) return false;

        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int s_offset = (s == 0 ? 0 : directory[s - 1]);
            int s_limit = directory[s];
            // This simplifies to s_limit - offset: the bytes left in this segment from offset,
            // capped by byteCount.
            int segmentSize = Math.min(byteCount, (s_limit - s_offset) + s_offset - offset);

            int segmentOffset = directory[segments.length + s];
            // Compares against the segment's backing array directly, so no bytes are copied.
            if (!other.rangeEquals(otherOffset, segments[s], segmentOffset + (offset - s_offset),
                    segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Both ranges are bounds-checked before anything is read.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int s_offset = (s == 0 ? 0 : directory[s - 1]);
            int s_limit = directory[s];
            int segmentSize = Math.min(byteCount, (s_limit - s_offset) + s_offset - offset);

            int segmentOffset = directory[segments.length + s];
            if (!Util.arrayRangeEquals(segments[s], segmentOffset + (offset - s_offset),
                    other, otherOffset, segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }
}
