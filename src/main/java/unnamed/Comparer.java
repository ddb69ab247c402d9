package unnamed;

/**
 * Compares a1 with a2; the direction and flag arguments come from the caller.
 */
public interface Comparer {
    int compare(Object a1, Object a2, int direction, boolean data);
}
