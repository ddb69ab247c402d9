package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class TileMap extends Sprite {
    int originX;
    int originY;
    int width2;
    int height2;
    short[] tiles;

    public TileMap(int originX, int originY, int width,
                         int height, short[] tiles) {
        this.originX = originX;
        this.originY = originY;
        this.width2 = width;
        this.height2 = height;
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

            // Read in file order: origin x, origin y, width, height, then width * height tile
            // values row by row.
            int unitX = GameUtils.readShort(stream, 1);
            int unitY = GameUtils.readShort(stream, 1);
            int width = GameUtils.readShort(stream, 1);
            int height = GameUtils.readShort(stream, 1);

            // E.g. a 20 x 15 map has 300 tile values.
            int tileCount = width * height;
            short[] tiles = new short[tileCount];

            for (int i = 0; i < tileCount; i++) {
                tiles[i] = (short) GameUtils.readShort(stream, 1);
            }

            return  new TileMap(unitX, unitY, width, height, tiles);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public int getWidth2() {
        return width2;
    }

    public int getHeight2() {
        return height2;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int tileAt(int x, int y) {
        if (x < 0 || x >= width2 || y < 0
                || y >= height2) {
            // Out-of-range coordinates throw instead of wrapping or clamping.
            throw new IndexOutOfBoundsException();
        }
        // Row-major: with width 20, tile (3, 2) is at index 3 + 2 * 20 = 43.
        return tiles[x + y * width2];
    }

    /**
     * Tile bits: 0-8 index, 9-11 group, 12-15 attribute. E.g. 0x3205 gives attribute 3, group 1,
     * index 5. The masks drop the sign bits the short tile value brings.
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

    public int getFlagAt(int tx, int ty) {
        // A stored attribute of 0 gives -1.
        return getAttribute(tileAt(tx, ty)) - 1;
    }

    public int getIndexAt(int tx, int ty) {
        // A stored index of 0 gives -1.
        return getIndex(tileAt(tx, ty)) - 1;
    }
}
