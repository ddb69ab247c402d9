/*
 * Stores two byte coordinates cast from ints, so values outside -128..127 wrap.
 */
package unnamed;

// 字节坐标容器，仅保存两个值（截为byte）
public final class ByteCoord {
    public byte x;
    byte y;

    // 只使用前两个参数，其余参数被忽略
    public ByteCoord(int originX, int originY, int posX, int posY, int width, int[] img) {
        x = (byte) originX;
        y = (byte) originY;
    }
}
