package unnamed;

/**
 * Shared name, level, size, depth and tag fields; only height has an accessor here.
 */
public abstract class GameObject {
    protected String name;
    protected int level;
    protected int width;
    protected int height;
    protected int depth;
    protected String tag;

    public int getHeight() {
        return height;
    }
}
