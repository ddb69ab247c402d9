package unnamed;

/**
 * Compares a1 with a2; the axis and reverse arguments come from the caller.
 */
public interface Comparer {
    int compare(Object a1, Object a2, int axis, boolean reverse);
}
