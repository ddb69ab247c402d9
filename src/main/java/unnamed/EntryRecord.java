package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * EntryRecord — loads index entries from a binary resource.
 *
 * <p>File layout, in read order: magic {@code 0x42455645}, version (must be 1),
 * entry count, then for every entry three values followed by a name string.
 * Every name is prefixed with {@link Background#getResourcePrefix()}.
 */
public class EntryRecord implements CommandHandler {

    /** First field of every entry. */
    int x;

    /** Second field of every entry. */
    int y;

    /** Third field of every entry. */
    int reserved;

    /** Resource prefix followed by the entry name. */
    String label;

    /**
     * Constructs a single record.
     *
     * @param x  first field
     * @param y second field
     * @param reserved third field
     * @param label name string
     */
    public EntryRecord(int x, int y, int reserved, String label) {
        this.x  = x;
        this.y = y;
        this.reserved = reserved;
        this.label = label;
    }

    /**
     * Loads all entries from the given resource path.
     *
     * <p>Name strings inside the file are relative to a resource prefix
     * returned by {@link Background#getResourcePrefix()}; the prefix is
     * prepended to every name.
     *
     * @param resourcePath absolute resource path
     * @return array of records in file order, or {@code null} on failure
     */
    public static EntryRecord[] loadEntries(String resourcePath) {
        // Guard: null path
        if (resourcePath == null) {
            return null;
        }

        // Guard: resource not found
        InputStream stream = "".getClass().getResourceAsStream(resourcePath);
        // getResourceAsStream gives null for a missing resource; null is then returned without
        // reading anything.
        if (stream == null) {
            return null;
        }

        // Stays null until the entry count is read, and an IOException resets it to null, so
        // callers get either a full array or null, never a partly filled one.
        EntryRecord[] result = null;
        // A return inside this try still runs the finally block, so the stream is closed on a bad
        // magic or version too.
        try {
            // magic — 0x42455645
            if (GameUtils.readInt(stream, 0) != 1111840325) {
                return null; // bad magic
            }

            // version — must be 1
            if (GameUtils.readByte(stream) != 1) {
                return null; // unsupported version
            }

            // entry count
            int count = GameUtils.readShort(stream, 1);
            // One slot per entry, filled in file order by the loop below.
            result     = new EntryRecord[count];

            for (int i = 0; i < count; i++) {
                // field A
                int x  = GameUtils.readShort(stream, 1);

                // field B
                int y = GameUtils.readShort(stream, 1);

                // field C
                int reserved = GameUtils.readShort(stream, 1);

                // name string
                String rawName  = GameUtils.readString(stream, 0);

                // Prepend resource prefix to build the full resource path
                String fullPath = Background.getResourcePrefix() + rawName;

                // The stored label already carries the prefix, e.g. prefix "/a/" and name "b.png"
                // give "/a/b.png".
                result[i] = new EntryRecord(x, y, reserved, fullPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /** Returns the second field of this record. */
    public int getY() {
        return y;
    }

    /** Returns the third field of this record. */
    public int getReserved() {
        return reserved;
    }

    /** Returns the resolved label/key string. */
    public String getLabel() {
        return label;
    }

    /**
     * Records take no script commands; every command name is ignored.
     */
    @Override
    public void handle(ScriptCall request, String command) {
    }
}
