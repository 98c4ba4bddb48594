package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Lightweight custom resource archive reader.
// File format: [4 bytes total size][4 bytes directory size][4 bytes entry count]
//              [directory table] [entry data]
public final class ResourceArchive {
    private int totalSize;        // total file size
    private int indexSize;        // directory table size
    private int count;            // number of entries
    private int[] offsets;        // data offsets
    private short[] lengths;      // data lengths
    private byte[][] keys;        // resource names (without trailing \r)
    private byte[] data;          // entry data
    private static byte[] headerMarkerA = {10, 11, 12, 33};
    private static byte[] headerMarkerB = {10, 11, 12, 46};

    // Read archive from jar resource; decompress on-demand.
    public ResourceArchive(String resPath) {
        try {
            InputStream stream = getClass().getResourceAsStream(resPath);
            if (stream != null) {
                try {
                    byte[] buf = new byte[4];
                    readFully(stream, buf);
                    totalSize = GameCanvas.readInt32(buf);
                    readFully(stream, buf);
                    indexSize = GameCanvas.readInt32(buf);
                    readFully(stream, buf);
                    count = GameCanvas.readInt32(buf);
                    // The directory table is read whole before any entry data, so parseIndex sees
                    // exactly indexSize bytes.
                    byte[] idxBuf = new byte[indexSize];
                    readFully(stream, idxBuf);
                    parseIndex(idxBuf);
                    // Entry data length is the total size minus the index and the three 4-byte
                    // header fields, e.g. 1000 total with a 100-byte index gives 888.
                    data = new byte[(totalSize - indexSize) - 12];
                    readFully(stream, data);
                } catch (IOException e) {
                    // Ignore
                }
            }
            // Reached even when the resource is missing; the resulting exception is swallowed by
            // the outer catch.
            stream.close();
        } catch (Exception e) {
            // Ignore
        }
    }

    // Reads until the buffer is full or the stream ends.
    private static void readFully(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
    }

    /**
     * After release every lookup method fails, since findIndex walks offsets.length.
     */
    public final void release() {
        keys = null;
        lengths = null;
        offsets = null;
        data = null;
        // Frees the archive buffers so the heap can be reclaimed on small-memory devices.
        System.gc();
    }

    // Load image by name. Returns null if not found.
    public final Image loadImage(String name) {
        Image img = null;
        int idx = findIndex(name);
        if (idx == -1) {
            return null;
        }
        try {
            img = Image.createImage(data, offsets[idx], lengths[idx]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    // Load UTF-8 string from archive entry.
    public final String loadString(String name) {
        int idx = findIndex(name);
        if (idx == -1) {
            return null;
        }
        return decodeUtf8(data, offsets[idx], lengths[idx]);
    }

    // Get raw bytes for an entry (decompressed if flagged).
    public final byte[] getBytes(String name) {
        int idx = findIndex(name);
        // An unknown name gives index -1 here and the array access throws; unlike loadImage and
        // loadString there is no -1 check.
        byte[] res = new byte[lengths[idx]];
        System.arraycopy(data, offsets[idx], res, 0, res.length);
        int flag;
        ByteArrayInputStream in = new ByteArrayInputStream(res);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] header = new byte[4];
            in.read(header);
            flag = 0;
            // Compares header bytes 0 to 2 with the shared marker prefix; any mismatch means the
            // entry is stored raw.
            for (int i = 2; i >= 0; i--) {
                if (header[i] != headerMarkerA[i]) {
                    flag = 1;
                }
            }
            // With a matching prefix, byte 3 picks the kind: marker A means compressed, marker B
            // sets flag 2, anything else is raw.
            if (flag == 0 && header[3] != headerMarkerA[3]) {
                if (header[3] == headerMarkerB[3]) {
                    flag = 2;
                } else {
                    flag = 1;
                }
            }
            // Only flag 0 decompresses; flags 1 and 2 return the raw copy, header bytes included.
            if (flag == 0) {
                decompress(in, out, 0);
                res = out.toByteArray();
            }
        } catch (Exception e) {
            // Ignore
        }
        // On an exception during decompression, res is still the raw copy of the entry.
        return res;
    }

    // Decompress a compressed buffer from input stream to output stream.
    private static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int flag) {
        int result = 0;
        int pos = 0;
        int cachedFlags = 0;
        int matchPos = 0;
        int matchLen = 0;
        // The 4096-slot ring is indexed with & 0xfff; the spare 17 bytes are never reached through
        // that mask.
        byte[] dict = new byte[4113];
        int totalWritten = 0;
        // Writes start at ring position 4078, which is 4096 - 18, so early matches can point at
        // the zero-filled area before it.
        int ringPos = 4078;
        int state = 0;    // 1=literal written, 2=copying a match
        int copied = 0;
        while (true) {
            if (state == 2) {
                // Read from dictionary match
                if (copied <= matchLen) {
                    // Copies matchLen + 1 bytes in total, because copied runs from 0 up to
                    // and including matchLen.
                    byte val = dict[(matchPos + copied) & 0xfff];
                    dict[ringPos++] = val;
                    output.write(val);
                    ringPos &= 0xfff;
                    copied++;
                    totalWritten++;
                    continue;
                }
            }
            // Use cached flags or read new flags
            cachedFlags >>>= 1;
            // The 0xff00 sentinel keeps bit 8 set for eight shifts, so a new flag byte is read
            // after every eight decisions.
            if ((cachedFlags & 0x100) == 0) {
                if ((result = input.read()) == -1) {
                    break;
                }
                cachedFlags = result | 0xff00;
            }
            // --- Read next decision control bit ---
            if ((cachedFlags & 1) == 1) {
                // Literal byte
                if ((result = input.read()) == -1) {
                    break;
                }
                dict[ringPos++] = (byte) result;
                ringPos &= 0xfff;
                output.write((byte) result);
                totalWritten++;
                state = 1;
            } else {
                // Dictionary match reference
                if ((result = input.read()) != -1 &&
                        (pos = input.read()) != -1) {
                    // A 12-bit ring position: the low byte plus the high nibble of the second
                    // byte, e.g. 0x34 and 0xA5 give 0xA34.
                    matchPos = result | (pos & 0xf0) << 4;
                    // The low nibble stores length minus 2, so nibble 0xF gives 17, which copies
                    // 18 bytes.
                    matchLen = (pos & 0xf) + 2;
                    copied = 0;
                    state = 2;
                    continue;
                }
                break;
            }
        }
        // Returns -1 when nothing was written; getBytes ignores the result either way.
        if (totalWritten == 0) return -1;
        return totalWritten;
    }

    // Find resource by name in index. Returns -1 if not found.
    public final int findIndex(String name) {
        // The first byte of the trimmed name is skipped in the comparison, so a stored key omits
        // it, such as a leading '/'.
        byte[] nameBytes = name.trim().getBytes();
        for (int i = 0; i < offsets.length; i++) {
            boolean match = false;
            // Lengths must match exactly, so a name that is only a prefix of a key never matches.
            if (nameBytes.length - 1 == keys[i].length) {
                match = true;
                for (int j = 1; j < nameBytes.length; j++) {
                    if (nameBytes[j] != keys[i][j - 1]) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    // Parse directory table: extract resource names and lengths,
    // compute cumulative data offsets.
    private void parseIndex(byte[] dirData) {
        keys = new byte[count][];
        offsets = new int[count];
        lengths = new short[count];
        int offset = 0;
        int mark1 = 0;
        int mark2 = 0;
        for (int i = 0; i < dirData.length; i++) {
            // Entries are separated by byte 13; the last byte of the table also closes an entry,
            // so the final one needs no separator.
            if (dirData[i] == 13 || i == dirData.length - 1) {
                // Segments of 4 bytes or fewer are skipped without advancing offset, so they merge
                // into the next segment.
                if (i - offset - 4 > 0) {
                    // The 4-byte big-endian length is cast to short, so entries of 32768 bytes or
                    // more come out negative or truncated.
                    lengths[mark1] = (short)
                            ((dirData[offset] << 24) |
                             (dirData[offset + 1] << 16) |
                             (dirData[offset + 2] << 8) |
                             (dirData[offset + 3] & 0xff));
                    // Offsets are cumulative in directory order, so entry data must be stored in
                    // the same order as the index.
                    offsets[mark1] = mark2;
                    mark2 += lengths[mark1];
                    // When the last entry ends on the final byte and not on 13, that byte is kept
                    // in its key.
                    keys[mark1] = new byte[(i - offset) - 4 + (dirData[i] == 13 ? 0 : 1)];
                    for (int j = 0; j < keys[mark1].length; j++) {
                        keys[mark1][j] = dirData[offset + 4 + j];
                    }
                    offset = i + 1;
                    mark1++;
                }
            }
        }
    }

    // Decode UTF-8 byte array into String.
    private static String decodeUtf8(byte[] data, int offset, int length) {
        // Two chars per byte is more than enough, since every UTF-8 sequence decodes to at most
        // one char.
        char[] result = new char[length << 1];
        int pos = 0;
        int idx = 0;
        while (pos < length) {
            try {
                if ((data[pos + offset] & 0x80) == 0) {
                    // 1-byte char (ASCII)
                    result[idx++] = (char) data[pos + offset];
                    pos++;
                    continue;
                }
                // A lead byte with bit 5 set is taken as 3 bytes; 4-byte sequences are not
                // handled.
                if ((data[pos + offset] & 0x20) != 0) {
                    // 3-byte char
                    result[idx] = (char) (
                            (((data[pos + offset] & 0xf) << 12) +
                             (((data[pos + 1 + offset] & 0x3f) << 6)) +
                             (data[pos + 2 + offset] & 0x3f)));
                    pos += 3;
                } else {
                    // 2-byte char
                    result[idx] = (char) (
                            (((data[pos + offset] & 0x1f) << 6) +
                             (data[pos + 1 + offset] & 0x3f)));
                    pos += 2;
                }
            } catch (Exception e) {
                // Ignore
                continue;
            }
            idx++;
        }
        // Drops the first decoded char, which is expected to be a leading marker such as a BOM,
        // and takes the remaining idx - 1 chars, since idx counts every decoded char.
        return new String(result, 1, idx - 1);
    }
}
