/*
 * Opens an archive from the classpath, checks its 16-byte header and loads an index in which each
 * entry has a name hash, a data offset, a size and one extra int. The stream stays open
 * afterwards, and readEntry pulls entries from it on demand. position records how far into the
 * data area the stream has been read. Entries ahead of position are reached by skipping forward;
 * for entries behind it, the stream is reset or reopened and then skipped past the header and
 * index. After close the index arrays are null, so a later indexed read fails with a
 * NullPointerException. The two static flags are shared by all archives.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Reads resources from the archive file
public final class ResourceArchive {
    // Whether to use the index to find resources
    private static boolean useIndex = true;

    // Whether the InputStream supports reset
    private static boolean resetSupported = true;

    private int entryCount; // The number of resources.
    /**
     * Parallel arrays: slot i of each one describes the same entry, and slots follow the
     * hash-probe order.
     */
    private int[] nameHashes;
    private int[] dataOffsets;
    private int[] dataSizes;
    private int[] entryExtras;
    private String resourcePath;
    private InputStream stream;
    /**
     * Offset from the start of the data area, which begins right after the index.
     */
    private int position;

    private ResourceArchive() {}

    // Opens a new ResourceArchive for the specified archive.
    public static ResourceArchive open(String path) throws IOException {
        // A null path, or a path shorter than two characters, returns null without opening
        // anything.
        if (path == null || path.length() < 2) {
            return null;
        }
        InputStream stream;
        // The lookup goes through String's class, so a name without a leading '/' is resolved
        // under java/lang.
        if ((stream = path.getClass().getResourceAsStream(path)) == null) {
            return null;
        }
        try {
            int signature;
            int version;
            int endian;
            int type;
            int nameHashCount;
            int[] nameHashes;
            int[] dataOffsets;
            int[] dataSizes;
            int[] entryExtras;
            int first = stream.read();
            int second = stream.read();
            // The OR is negative only if either read returned -1 at the end of the stream.
            if ((first | second) < 0) {
                throw new EOFException();
            }
            // The signature is always read big-endian, because the flags byte comes after it.
            signature = (first & 0xff) << 8 | (second & 0xff);
            version = readByte(stream);
            int flags = readByte(stream);
            // Bit 7 selects little-endian ints, the low nibble is the archive type
            endian = (flags & 0x80) >> 7;
            type = (flags & 0xf);
            readInt(stream, endian);
            readInt(stream, endian);
            nameHashCount = readInt(stream, endian);
            // The checks run after the whole header has been read; a mismatch closes the stream
            // and returns null instead of throwing.
            if (signature != 21059) {
                stream.close();
                return null;
            }
            if (type != 1) {
                stream.close();
                return null;
            }
            if (version != 1) {
                stream.close();
                return null;
            }
            // The count is taken from the file, so a negative value throws
            // NegativeArraySizeException, which the catch below handles.
            nameHashes = new int[nameHashCount];
            dataOffsets = new int[nameHashCount];
            dataSizes = new int[nameHashCount];
            entryExtras = new int[nameHashCount];
            // Layout: all name hashes come first, followed by one offset, size and extra triple
            // per entry.
            for (int i2 = 0; i2 < nameHashCount; i2++) {
                nameHashes[i2] = readInt(stream, endian);
            }
            for (int i3 = 0; i3 < nameHashCount; i3++) {
                dataOffsets[i3] = readInt(stream, endian);
                dataSizes[i3] = readInt(stream, endian);
                entryExtras[i3] = readInt(stream, endian);
            }
            ResourceArchive archive = new ResourceArchive();
            archive.entryCount = nameHashCount;
            archive.nameHashes = nameHashes;
            archive.dataOffsets = dataOffsets;
            archive.dataSizes = dataSizes;
            archive.entryExtras = entryExtras;
            archive.resourcePath = path;
            archive.stream = stream;
            archive.position = 0;
            return archive;
        } catch (Exception ex) {
            // Any failure closes the stream before the exception goes to the caller.
            stream.close();
            throw ex;
        }
    }

    // Closes the stream and releases the index.
    public final void close() throws IOException {
        // A null resourcePath marks the archive as closed, so a second close returns at once.
        if (resourcePath == null) {
            return;
        }
        nameHashes = null;
        dataOffsets = null;
        dataSizes = null;
        entryExtras = null;
        resourcePath = null;
        position = 0;
        if (stream != null) {
            stream.close();
        }
        stream = null;
    }

    // Reads the data of the specified resource.
    public final byte[] readEntry(String path) throws IOException {
        return loadBytes(path, useIndex);
    }

    // Loads the bytes of the resource, from the archive stream or directly as a resource.
    private byte[] loadBytes(String path, boolean useIndex) throws IOException {
        if (useIndex) {
            int index = -1;
            // The key is the hash of the upper-cased name. Clearing the sign bit keeps the start
            // slot non-negative: a hash of -5 becomes 2147483643, which gives slot 3 when there
            // are 10 entries. An entryCount of 0 throws ArithmeticException here.
            int hashCode = path.toUpperCase().hashCode();
            int start = (hashCode & 0x7FFFFFFF) % entryCount;
            int current = start;
            // Linear probing through the hash table until we wrap around
            do {
                if (nameHashes[current] == hashCode) {
                    index = current;
                    break;
                }
                current = (current + 1) % entryCount;
            } while (nameHashes[current] == hashCode || current != start);
            if (index == -1) {
                return null;
            }
            int dataOffset = dataOffsets[index];
            int dataSize = dataSizes[index];
            int n;
            // A negative gap means the entry lies behind the stream, which can only move forward,
            // so the stream has to be rewound.
            if ((n = dataOffset - position) < 0) {
                try {
                    ResourceArchive r = this;
                    if (r.resourcePath != null && r.stream != null) {
                        if (resetSupported) {
                            try {
                                r.stream.reset();
                            } catch (IOException e) {
                                // One failed reset turns resets off for every archive, and later
                                // rewinds reopen the resource instead.
                                resetSupported = false;
                                r.stream.close();
                                r.stream = r.resourcePath.getClass().getResourceAsStream(r.resourcePath);
                                if (r.stream == null) {
                                    throw new IOException();
                                }
                            }
                        } else {
                            if (r.stream != null) {
                                r.stream.close();
                                r.stream = null;
                            }
                            r.stream = r.resourcePath.getClass().getResourceAsStream(r.resourcePath);
                            if (r.stream == null) {
                                throw new IOException();
                            }
                        }
                        // Skip the 16-byte header and the 16-byte index entries
                        r.stream.skip(16 + (r.entryCount << 4));
                        r.position = 0;
                    }
                    // After rewinding, position 0 is the start of the data area, so skipping
                    // dataOffset bytes reaches the entry.
                    stream.skip(dataOffset);
                    position = dataOffset;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                // Forward case: with position 100 and offset 160, the stream skips 60 bytes.
                position += n;
                stream.skip(n);
            }
            byte[] buffer = new byte[dataSize];
            // A read may bring fewer bytes than asked, so it repeats until dataSize bytes or the
            // end; an entry that ends early returns null.
            int read = 0;
            while (read < dataSize && (n = stream.read(buffer, read, dataSize - read)) > 0) {
                read += n;
            }
            // position moves by the bytes actually read, even when the entry comes up short.
            position += read;
            if (read != dataSize) {
                return null;
            }
            return buffer;
        }
        InputStream stream;
        // When useIndex is off, the path is loaded as its own classpath resource and read whole.
        if ((stream = path.getClass().getResourceAsStream(path)) == null) {
            return null;
        }
        return Resources.readAll(stream);
    }

    // Reads one byte, failing at the end of the stream
    private static int readByte(InputStream stream) throws IOException {
        int ch;
        if ((ch = stream.read()) < 0) {
            throw new EOFException();
        }
        return ch;
    }

    // Reads a 32-bit int, big-endian when endianness is 0, else little-endian
    private static int readInt(InputStream stream, int endianness) throws IOException {
        int ch1 = stream.read();
        int ch2 = stream.read();
        int ch3 = stream.read();
        int ch4 = stream.read();
        // Any -1 makes the OR negative, so a truncated int throws instead of returning partial
        // bytes.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        if (endianness == 0) {
            // The bytes 01 02 03 04 give 0x01020304 in big-endian order and 0x04030201 in
            // little-endian order.
            return ((ch1 & 0xff) << 24) | ((ch2 & 0xff) << 16) | ((ch3 & 0xff) << 8) | (ch4 & 0xff);
        }
        return (ch1 & 0xff) | ((ch2 & 0xff) << 8) | ((ch3 & 0xff) << 16) | ((ch4 & 0xff) << 24);
    }
}
