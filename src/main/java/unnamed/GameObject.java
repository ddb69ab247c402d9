package unnamed;

/**
 * Shared id, name, kind, price, depth and text fields; only kind has an accessor here.
 */
public abstract class GameObject {
    protected String name;
    protected int price;
    protected int id;
    protected int kind;
    protected int depth;
    protected String text;

    public int getKind() {
        return kind;
    }
}
