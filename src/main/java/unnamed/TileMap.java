/*
 * Loads a grid of 16-bit tile values from a binary resource and answers per-cell lookups.
 * loadFromResource checks a magic number and version 3, then reads the tile size and the grid
 * size, and fills the tiles row by row. A missing resource, a wrong header or a read error yields
 * null. Each value packs an index in bits 0–8, a group in bits 9–11 and an attribute in bits
 * 12–15; the ...At methods subtract 1, so a raw 0 becomes -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class TileMap extends Sprite {
    int tileWidth;
    int tileHeight;
    int widthTiles;
    int heightTiles;
    /**
     * Row-major: cell (x, y) sits at x + y * widthTiles.
     */
    short[] tiles;

    public TileMap(int tileWidth, int tileHeight, int width,
                         int height, short[] tiles) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.widthTiles = width;
        this.heightTiles = height;
        this.tiles = tiles;
    }

    public static TileMap loadFromResource(String path) {
        InputStream stream = "".getClass().getResourceAsStream(path);

        if (stream == null) {
            return null;
        }

        try {
            // magic
            if (GameUtils.readInt(stream, 0) != 1112293721) {
                return null;
            }

            // file version
            if (GameUtils.readByte(stream) != 3) {
                return null;
            }

            // Read in file order: tile width, tile height, width, height, then width * height tile
            // values row by row.
            int tileWidth = GameUtils.readShort(stream, 1);
            int tileHeight = GameUtils.readShort(stream, 1);
            int width = GameUtils.readShort(stream, 1);
            int height = GameUtils.readShort(stream, 1);

            // A zero width or height gives an empty tile array rather than a failure.
            int tileCount = width * height;
            short[] tiles = new short[tileCount];

            for (int i = 0; i < tileCount; i++) {
                tiles[i] = (short) GameUtils.readShort(stream, 1);
            }

            return  new TileMap(tileWidth, tileHeight, width, height, tiles);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early null returns for a bad header.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getWidthTiles() {
        return widthTiles;
    }

    public int getHeightTiles() {
        return heightTiles;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * With widthTiles 10, cell (3, 2) reads index 23; any coordinate outside the grid throws
     * instead of wrapping.
     */
    public int tileAt(int x, int y) {
        if (x < 0 || x >= widthTiles || y < 0
                || y >= heightTiles) {
            throw new IndexOutOfBoundsException();
        }
        return tiles[x + y * widthTiles];
    }

    /**
     * For 0x3205, the attribute is 3, the group is 1 and the index is 5.
     */
    public int getAttribute(int value) {
        return (value >> 12) & 0xF;
    }

    public int getIndex(int value) {
        return (value >> 0) & 0x1FF;
    }

    public int getGroup(int value) {
        return (value >> 9) & 0x7;
    }

    /**
     * 0x3205 gives flag 2, and a zero attribute gives -1.
     */
    public int getFlagAt(int tx, int ty) {
        return getAttribute(tileAt(tx, ty)) - 1;
    }

    /**
     * 0x3205 gives 4, and a zero index gives -1.
     */
    public int getIndexAt(int tx, int ty) {
        return getIndex(tileAt(tx, ty)) - 1;
    }
}
